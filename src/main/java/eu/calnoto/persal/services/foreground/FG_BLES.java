/*
 * Keeps a GATT link open for each address read from the devices table and turns each tag's traffic
 * into app actions. onStartCommand goes foreground and calls connect for every stored address.
 * connect records the client in gatts, and gattCallback then keeps connected up to date, discovers
 * services and switches on button notifications. Notifications and battery read replies both end
 * in handOn. The static gatts and connected collections are shared with immediateAlert, getbattery
 * and connect_status, which callers use without a service instance, and onDestroy closes every
 * client and empties both so that a later start reconnects from scratch.
 */
package eu.calnoto.persal.services.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.R;
import eu.calnoto.persal.actions.actions;
import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.Logs;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Foreground service that keeps every stored tag connected over GATT and hands each notification
 * of a tag to actions.SendCLICKFrmService. The screens reach the connected tags through the static
 * members.
 */
public class FG_BLES extends Service {
    /**
     * Id of the channel that onStartCommand creates and posts the ongoing notification on.
     */
    private static final String CHANNEL = "FG_BLES";
    /**
     * Service and characteristic on the tag that carry button presses; onServicesDiscovered looks
     * them up and returns quietly when the tag lacks them.
     */
    private static final UUID BUTTON_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID BUTTON_PRESS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor on the button characteristic that receives ENABLE_NOTIFICATION_VALUE;
     * setCharacteristicNotification alone only routes notifications locally, and the tag starts
     * sending once this descriptor is written.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * immediateAlert writes a single level byte to this characteristic.
     */
    private static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /**
     * getbattery reads this characteristic, and the reply arrives in onCharacteristicRead.
     */
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /** The GATT client opened for each address; it reconnects by itself while it stays open. */
    private static final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /** The addresses whose tag is connected now. */
    private static final Set<String> connected = ConcurrentHashMap.newKeySet();

    /**
     * Instance state reached through the binder; unlike gatts and connected it is lost when the
     * service object is recreated.
     */
    private boolean man_down_status;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the connected and disconnected states change the set; connecting and
            // disconnecting states are ignored. Discovery starts on each connect because the
            // characteristic lookups used later find nothing until onServicesDiscovered has run.
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logs.i("Connected " + address);
                connected.add(address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logs.i("Disconnected " + address);
                // The client stays open in gatts, so with autoConnect it reconnects on its own and
                // connect keeps skipping this address.
                connected.remove(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is not checked: a failed discovery finds no button characteristic and
            // returns here.
            BluetoothGattCharacteristic button = characteristic(gatt, BUTTON_SERVICE, BUTTON_PRESS);
            if (button == null) {
                return;
            }
            gatt.setCharacteristicNotification(button, true);
            BluetoothGattDescriptor config = button.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                // A tag without this descriptor keeps local notification routing only and sends
                // nothing.
                gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handOn(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // Battery replies requested by getbattery take the same path as button notifications,
            // so SendCLICKFrmService receives them together with the battery characteristic.
            handOn(gatt, characteristic);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the action filters before onStartCommand connects any tag; onDestroy undoes this
        // with actions.unreg.
        actions.SetFilters();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = getString(R.string.app_fg_bles_services_name);
        // Creating a channel that already exists is allowed, so this can run on every start
        // command; the channel must exist before startForeground posts the notification on it.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.servicesbles)
                .setContentTitle(title)
                .setGroup(Appwhite.GROUP_KEY2)
                .setOngoing(true)
                .build();
        startForeground(Appwhite.FOREGROUND_ID_BLES, notification);

        // Each start command walks the whole devices table; connect skips addresses already in
        // gatts, so a repeated start only adds tags stored since.
        try (Cursor devices = Devices.AllDevices()) {
            int column = devices.getColumnIndex(Appwhite.ADDRESS);
            while (devices.moveToNext()) {
                connect(devices.getString(column));
            }
        }
        // Asks the system to recreate the service after it is killed, which runs this method again
        // and reconnects every stored tag.
        return START_STICKY;
    }

    /** Opens a GATT client to the tag unless one is open already. */
    public void connect(String address) {
        // Keeps one client per address; without this check a second start would open a duplicate
        // connection to the same tag.
        if (gatts.containsKey(address)) {
            return;
        }
        Logs.i("Connecting " + address);
        BluetoothManager bluetoothManager = getSystemService(BluetoothManager.class);
        // With autoConnect set to true the stack connects whenever the tag comes into range
        // instead of giving up after one attempt.
        gatts.put(address, bluetoothManager.getAdapter().getRemoteDevice(address).connectGatt(this, true, gattCallback));
    }

    public static boolean connect_status(String address) {
        // True only between the connected and disconnected callbacks; an address can be in gatts
        // and still report false here.
        return connected.contains(address);
    }

    /** Writes the Immediate Alert level (0 none, 2 high) to the tag, when it is connected. */
    public static void immediateAlert(String address, int level) {
        // Either lookup can miss: a tag that is not connected, or one whose services are not yet
        // discovered, ends at the log line without a write. The level goes out as one byte without
        // a response, so delivery is not confirmed.
        BluetoothGatt gatt = connect_status(address) ? gatts.get(address) : null;
        BluetoothGattCharacteristic alert = gatt == null ? null : characteristic(gatt, IMMEDIATE_ALERT_SERVICE, ALERT_LEVEL);
        if (alert == null) {
            Logs.d("No immediate alert on " + address);
            return;
        }
        gatt.writeCharacteristic(alert, new byte[]{(byte) level}, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /** Asks each connected tag for its battery level; the answers come back through onCharacteristicRead. */
    public static void getbattery() {
        // Iterating the concurrent set is weakly consistent, so tags that connect or drop during
        // the loop may or may not be asked.
        for (String address : connected) {
            BluetoothGatt gatt = gatts.get(address);
            // Null until services are discovered, so a tag that has only just connected is skipped
            // this round.
            BluetoothGattCharacteristic battery = characteristic(gatt, BATTERY_SERVICE, BATTERY_LEVEL);
            if (battery != null) {
                gatt.readCharacteristic(battery);
            }
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService gattService = gatt.getService(service);
        // Null when the tag lacks either the service or the characteristic, so callers make one
        // check for both.
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    private static void handOn(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            // The address comes from the client, so the handler knows which tag sent the value; on
            // interruption the value is dropped and only logged.
            actions.SendCLICKFrmService(gatt.getDevice().getAddress(), characteristic);
        } catch (InterruptedException e) {
            Logs.e(e.toString());
        }
    }

    public boolean isMan_down_status() {
        return man_down_status;
    }

    public void setMan_down_status(boolean man_down_status) {
        this.man_down_status = man_down_status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BackgroundBluetoothLEBinder();
    }

    @Override
    public void onDestroy() {
        // Undoes the setup from onCreate before closing each client.
        actions.unreg();
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        // Both collections are static and outlive this object: a stale entry in gatts would make
        // connect skip that address on the next start, and a stale entry in connected would make
        // connect_status report true.
        gatts.clear();
        connected.clear();
        super.onDestroy();
    }

    /**
     * onBind returns this binder, so a bound component can reach the instance and its
     * man_down_status.
     */
    public class BackgroundBluetoothLEBinder extends Binder {
        public FG_BLES service() {
            return FG_BLES.this;
        }
    }
}
