/*
 * Reacts to boot broadcasts by setting the app context and logging each one, and starts the app's
 * services only after a normal or locked (direct boot) boot completion.
 */
package eu.calnoto.persal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import eu.calnoto.persal.Appwhite
import eu.calnoto.persal.database.Logs

class BootCompleetReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Appwhite.setContextApp(context)
        Logs.i("BootCompleet")
        // With a null intent both action checks are false, so the services are not started.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED || intent?.action == Intent.ACTION_LOCKED_BOOT_COMPLETED)
        {
            Logs.i("BootCompleetReceiver onReceive ACTION_BOOT_COMPLETED ACTION_LOCKED_BOOT_COMPLETED" + "start bles")
            Appwhite.context = context
            Appwhite.startservices()
        }
    }
}
