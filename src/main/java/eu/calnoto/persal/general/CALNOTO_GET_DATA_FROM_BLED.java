/*
 * Toggles the alert state of a Bluetooth device through the FG_BLES service. requestbattery saves
 * the address and binds to the service. When the binding arrives, the connection connects the
 * service to that address. It then sends either no alert or high alert depending on the service's
 * man-down flag, flips that flag, and unbinds. The address field is read only inside the callback,
 * so a later request made before an earlier binding completes changes which device the earlier
 * toggle reaches.
 */
package eu.calnoto.persal.general;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.Logs;
import eu.calnoto.persal.services.foreground.FG_BLES;

public class CALNOTO_GET_DATA_FROM_BLED {

    /**
     * Evaluated at construction, so Appwhite.context must already be set when an instance is
     * created.
     */
    private final String TAG = Appwhite.context.getClass().toString();
    private Context context;
    private String address;

    public CALNOTO_GET_DATA_FROM_BLED(Context context) {
        this.context = context;
    }

    public void requestbattery(BluetoothGatt gatt, String address) {
        this.address = address;
        context.bindService(new Intent(context, FG_BLES.class), serviceConnection, Context.BIND_AUTO_CREATE);


    }


    private FG_BLES service;


    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type leaves service unset and the connection bound.
            if (binder instanceof FG_BLES.BackgroundBluetoothLEBinder) {
                service = ((FG_BLES.BackgroundBluetoothLEBinder) binder).service();
                service.connect(address);

                // Toggle the alert level on the device
                if (service.isMan_down_status()) {
                    FG_BLES.immediateAlert(address, NO_ALERT);
                    service.setMan_down_status(false);
                } else {
                    FG_BLES.immediateAlert(address, HIGH_ALERT);
                    service.setMan_down_status(true);
                }
                // Unbound after each toggle, so that the next request binds and toggles again.
                context.unbindService(this);


            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.i("onServiceDisconnected()");
        }
    };
    /**
     * Alert levels passed to FG_BLES.immediateAlert for the two sides of the toggle.
     */
    private static final int NO_ALERT = 0x00;
    private static final int HIGH_ALERT = 0x02;

}
