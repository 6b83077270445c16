/*
 * Plays the phone's side around the app. It wipes the app's static state between tests, grants
 * permissions, reads what the app started or sent, pumps the main looper, starts the BLE service
 * and brings a tag into range. A tag comes up in order: the device is inserted, startService runs,
 * then connectTag takes the first GATT client opened to that address. connectTag loads that client
 * with discoverable button, alert and battery services and then reports the connection. Static
 * fields are reached by reflection by name, so renaming them in the app breaks these tests with
 * NoSuchFieldException.
 */
package eu.calnoto.persal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.telephony.SmsManager;

import eu.calnoto.persal.actions.actions;
import eu.calnoto.persal.database.Database;
import eu.calnoto.persal.services.foreground.FG_BLES;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The phone's side of the tests: a fresh process, permissions, and a tag in Bluetooth range. */
final class Phone {
    /**
     * The Bluetooth address used as the tag throughout, both as the device key in the database and
     * as the GATT target.
     */
    static final String TAG = "AA:BB:CC:DD:EE:01";
    /**
     * connectTag builds the tag's services from these UUIDs, and the tests look the button
     * characteristic up by them.
     */
    static final UUID BUTTON_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID BUTTON_PRESS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Static fields outlive a Robolectric test; a phone starts each process with them empty. */
    static void newProcess() throws Exception {
        // The helper is closed before the field is nulled, so the previous test's open database
        // connection is released rather than left behind.
        SQLiteOpenHelper helper = (SQLiteOpenHelper) staticField(Database.class, "instance");
        if (helper != null) {
            helper.close();
        }
        setStatic(Database.class, "instance", null);
        setStatic(actions.class, "clickReceiver", null);
        ((Map<?, ?>) staticField(FG_BLES.class, "gatts")).clear();
        ((Set<?>) staticField(FG_BLES.class, "connected")).clear();
        Appwhite.lastlocation = null;
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(SecTool.reqepers);
    }

    /** The classes of the activities started since the last call. */
    static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // a later call sees only newer starts.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // An intent without a component, such as an implicit one, is recorded by its action
            // instead.
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    /** The last SMS that the app sent, or null. */
    static ShadowSmsManager.TextMultipartParams lastSms() {
        // Only the multipart record of the default subscription's SmsManager is read, so null
        // means no multipart SMS was sent.
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams();
    }

    static void idle() {
        // Runs every task already due on the main looper, such as posted runnables and broadcast
        // deliveries, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        // Unlike idle, this also advances the main looper's clock by the duration and runs what
        // falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts the BLE service as Android does. */
    static ServiceController<FG_BLES> startService() {
        // Calls create and then onStartCommand with flags 0 and start id 1, the order Android uses
        // for a started service.
        return Robolectric.buildService(FG_BLES.class).create().startCommand(0, 1);
    }

    /** The GATT client that the app opened to the tag. */
    static BluetoothGatt gatt(String address) {
        BluetoothDevice device = app().getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address);
        // get(0) throws IndexOutOfBoundsException until the app has opened a GATT client to this
        // address, which is why the tests insert the device and start the service first.
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /** The tag, with its button, alert and battery services, comes in range and connects. */
    static BluetoothGatt connectTag(String address) {
        BluetoothGatt gatt = gatt(address);
        BluetoothGattService button = new BluetoothGattService(BUTTON_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The button press arrives as a notification, so this characteristic only notifies.
        button.addCharacteristic(new BluetoothGattCharacteristic(BUTTON_PRESS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothGattService alert = new BluetoothGattService(ALERT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        alert.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // The byte that a read of the battery level returns.
        level.setValue(new byte[]{87});
        battery.addCharacteristic(level);
        // The services are made discoverable before the connection is reported, so any discovery
        // after the connect finds all three.
        shadowOf(gatt).addDiscoverableService(button);
        shadowOf(gatt).addDiscoverableService(alert);
        shadowOf(gatt).addDiscoverableService(battery);
        // Reports the connection through the app's GATT callback.
        shadowOf(gatt).notifyConnection(address);
        return gatt;
    }

    private static Object staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) works only for static fields, and getDeclaredField finds only fields declared
        // on owner itself, not inherited ones.
        return field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
