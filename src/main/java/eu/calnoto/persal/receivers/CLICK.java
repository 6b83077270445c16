/*
 * Handles a click broadcast by keeping the device awake and raising an alarm for the device in the
 * "address" extra. It reads that device's "cbsms" and "cbtel" settings and acts on each that reads
 * true. The SMS goes first, then the phone call.
 */
package eu.calnoto.persal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.Devices;

public class CLICK  extends BroadcastReceiver {


    public final String TAG = CLICK.class.toString();
    public static final String NAME = "CLICK SEND";


    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager powerManager;
        try {
            powerManager = (PowerManager) Appwhite.getContextApp().getSystemService(Context.POWER_SERVICE);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(128, "myapp:wskelock");
        // 10 * 60 * 1000 is 600,000 ms, ten minutes; the lock is not released in this method, so
        // it lasts until that timeout.
        wakeLock.acquire(10 * 60 * 1000L); // 10 mnutes

        String address = intent.getStringExtra("address");

        try {
            // Boolean.valueOf(String) is true only for "true" in any case; null or other text
            // gives false and skips the SMS.
            if (Boolean.valueOf(Devices.cbxx(Appwhite.getContextApp(), address, "cbsms"))) {
                try {
                    SEND_SMS.Send(address);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        try {
            if (Boolean.valueOf(Devices.cbxx(Appwhite.getContextApp(), address, "cbtel"))) {
                // Runs after the SMS step has started, and does not depend on whether the SMS step
                // sends anything.
                CALL_PHONE.Call(address);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
