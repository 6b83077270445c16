/*
 * Receiver that sets the double-click man-down flag for the device named in the "address" extra
 * and records an event about it.
 */
package eu.calnoto.persal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.calnoto.persal.database.Events;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;

public class CALNOTO_MAN_DOWN_DBCLICK extends BroadcastReceiver {

    public final String TAG = CALNOTO_MAN_DOWN_DBCLICK.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {

        String address = intent.getStringExtra("address");

        try {
            JCTPref.setManDownDbclick(context, address, true);
          } catch (Exception e) {
            Logs.e(e.getLocalizedMessage());
        }

             finally {
            // In finally, so the event is recorded even when setting the flag throws.
            Events.insert(context , TAG, address,  " Status man down dblclick "  );
        }
    }

}
