/*
 * Checks the BLE foreground service end to end with a simulated tag. setUp resets the process,
 * grants permissions and registers the tag address as a device. Each test then starts the service,
 * connects the tag through Phone and drives it by GATT callbacks, broadcasts or a bound request.
 * The checks read Robolectric's records of foreground notifications, registered receivers,
 * outgoing calls, SMS and GATT writes.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.telecom.TelecomManager;

import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.general.CALNOTO_GET_DATA_FROM_BLED;
import eu.calnoto.persal.receivers.BootCompleetReceiver;
import eu.calnoto.persal.receivers.CLICK;
import eu.calnoto.persal.services.foreground.FG_BLES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.grantAll();
        // Registering the tag before any service starts is what lets Phone.connectTag find a GATT
        // client for it in these tests.
        Devices.insert("iTAG", Phone.TAG);
    }

    private static ShadowTelecomManager telecom() {
        return shadowOf(Phone.app().getSystemService(TelecomManager.class));
    }

    private static boolean clickReceiverRegistered() {
        // True when any receiver registered for the click action is a CLICK, so the same check
        // shows registration on start and removal on destroy.
        return shadowOf(Phone.app()).getReceiversForIntent(new Intent(Appwhite.filter_click)).stream().anyMatch(r -> r instanceof CLICK);
    }

    @Test
    public void aButtonPressOfAConnectedTagPlacesTheCallAlarm() {
        JCTPref.toDB("telnumber", "112", Phone.TAG);
        JCTPref.toDB("cbtel", true, Phone.TAG);
        JCTPref.toDB("cbsms", false, Phone.TAG);
        ServiceController<FG_BLES> service = Phone.startService();
        assertEquals((int) Appwhite.FOREGROUND_ID_BLES, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(clickReceiverRegistered());

        BluetoothGatt gatt = Phone.connectTag(Phone.TAG);
        assertTrue(FG_BLES.connect_status(Phone.TAG));
        // The press is fed straight into the app's GATT callback as a change of the button
        // characteristic, holding the byte 1.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                gatt.getService(Phone.BUTTON_SERVICE).getCharacteristic(Phone.BUTTON_PRESS), new byte[]{1});
        // cbtel is on, so the call goes to the stored number; cbsms is off, so no SMS follows.
        assertEquals("tel:112", telecom().getOnlyOutgoingCall().address.toString());
        assertNull(Phone.lastSms());

        shadowOf(gatt).notifyDisconnection(Phone.TAG);
        assertFalse(FG_BLES.connect_status(Phone.TAG));
        // After the disconnect an alert write must not reach the GATT. The latest written bytes
        // stay null because nothing was written to it in this test.
        FG_BLES.immediateAlert(Phone.TAG, 2);
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        service.destroy();
        assertFalse(clickReceiverRegistered());
    }

    @Test
    public void bootStartsTheService() {
        // The receiver is called directly with an unrelated action, which must start nothing.
        new BootCompleetReceiver().onReceive(Phone.app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the service start only shows after
        // idling.
        Phone.idle();
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void requestbatteryTogglesTheAlertThroughTheBoundService() {
        ServiceController<FG_BLES> service = Phone.startService();
        BluetoothGatt gatt = Phone.connectTag(Phone.TAG);
        // Makes bindService hand the running service's binder to the request, in place of a real
        // bind.
        shadowOf(Phone.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Phone.app(), FG_BLES.class), service.get().onBind(null));
        CALNOTO_GET_DATA_FROM_BLED request = new CALNOTO_GET_DATA_FROM_BLED(Phone.app());

        request.requestbattery(gatt, Phone.TAG);
        // The bind result arrives on the main looper, so the write and the status are checked only
        // after idling.
        Phone.idle();
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(service.get().isMan_down_status());
        // No connection is left bound, so each request unbinds when it is done.
        assertTrue(shadowOf(Phone.app()).getBoundServiceConnections().isEmpty());
        // A second request toggles back: the byte 0 is written and the status clears.
        request.requestbattery(gatt, Phone.TAG);
        Phone.idle();
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(service.get().isMan_down_status());
    }
}
