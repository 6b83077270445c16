/*
 * Drives the options activity through Robolectric for one tag address. Each test resets the
 * process state and grants permissions, then seeds preferences or a connected tag through Phone.
 * It opens the activity with the address as an intent extra and checks the views, the stored
 * preferences, the GATT writes or the log. Preferences go through JCTPref, keyed by the same
 * address the activity receives. So values stored before opening show in the views, and values
 * saved on pause show again in a second activity.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.services.foreground.FG_BLES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void setUp() throws Exception {
        // The process reset must run before any test touches the database or the BLE service,
        // because their static state would otherwise carry over from the previous test.
        Phone.newProcess();
        Phone.grantAll();
    }

    private static ActivityController<Options2026Activity> open(String address) {
        Intent intent = new Intent(Phone.app(), Options2026Activity.class).putExtra("address", address);
        // setup() takes the activity through create, start and resume, so the views already show
        // the stored values when a test reads them.
        return Robolectric.buildActivity(Options2026Activity.class, intent).setup();
    }

    private static String time(Options2026Activity options, int id) {
        TimePicker picker = options.findViewById(id);
        // Hour and minute are joined without padding, so 8:00 reads "8:0". The saved silent times
        // use the same form, which is why the stored end time is compared as "7:0".
        return picker.getHour() + ":" + picker.getMinute();
    }

    @Test
    public void showsTheStoredValuesAndTheDefaultSilentTimes() {
        JCTPref.toDB("smsnumber", "0612345678", Phone.TAG);
        JCTPref.toDB("mapurl", "https://maps.example/?q=", Phone.TAG);
        JCTPref.toDB("cbsms", true, Phone.TAG);
        JCTPref.toDB("cbtel", false, Phone.TAG);
        Options2026Activity options = open(Phone.TAG).get();

        TextView address = options.findViewById(R.id.address);
        assertEquals(Phone.TAG, address.getText().toString());
        // No service runs and no tag is connected here, so the address is expected in red.
        assertEquals(options.getColor(R.color.red), address.getCurrentTextColor());
        assertEquals("0612345678", ((EditText) options.findViewById(R.id.smsnumber)).getText().toString());
        assertEquals("https://maps.example/?q=", ((EditText) options.findViewById(R.id.map)).getText().toString());
        assertTrue(((CheckBox) options.findViewById(R.id.cbsms)).isChecked());
        assertEquals(false, ((CheckBox) options.findViewById(R.id.cbtel)).isChecked());
        // Nothing is stored for the silent times, so the pickers fall back to 22:00 and 8:00.
        assertEquals("22:0", time(options, R.id.silent_start_time));
        assertEquals("8:0", time(options, R.id.silent_end_time));
    }

    @Test
    public void typingStoresAtOnceAndLeavingStoresEveryField() {
        ActivityController<Options2026Activity> controller = open(Phone.TAG);
        Options2026Activity options = controller.get();
        ((EditText) options.findViewById(R.id.telnumber)).setText("112");
        // This is read back before any pause, so the activity must write the field on each text
        // change and not only on leaving.
        assertEquals("112", JCTPref.fromDB("telnumber", Phone.TAG));

        ((EditText) options.findViewById(R.id.smsextratext)).setText("Help");
        ((CheckBox) options.findViewById(R.id.cbtel)).setChecked(true);
        ((TimePicker) options.findViewById(R.id.silent_end_time)).setHour(7);
        // Pausing is where the test expects every field to be saved and the BLE service to be
        // started.
        controller.pause();
        assertEquals("Help", JCTPref.fromDB("smsextratext", Phone.TAG));
        assertEquals("true", JCTPref.fromDB("cbtel", Phone.TAG));
        // cbsms was never touched, yet it is stored as "false", so pausing writes every field and
        // not only the changed ones. Booleans read back as the strings "true" and "false".
        assertEquals("false", JCTPref.fromDB("cbsms", Phone.TAG));
        assertEquals("7:0", JCTPref.fromDB("value_silent_end_time", Phone.TAG));
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

        // A second activity for the same address must show what the first one saved.
        Options2026Activity again = open(Phone.TAG).get();
        assertEquals("112", ((EditText) again.findViewById(R.id.telnumber)).getText().toString());
        assertEquals("7:0", time(again, R.id.silent_end_time));
    }

    @Test
    public void beepAndStopBeepWriteTheAlertLevelToTheConnectedTag() {
        Devices.insert("iTAG", Phone.TAG);
        Phone.startService();
        BluetoothGatt gatt = Phone.connectTag(Phone.TAG);
        Options2026Activity options = open(Phone.TAG).get();
        View beep = options.findViewById(R.id.bbeep);
        View stopBeep = options.findViewById(R.id.bsbeep);
        // Here the service runs and the tag is connected, so the same address view is expected in
        // green.
        assertEquals(options.getColor(R.color.green), ((TextView) options.findViewById(R.id.address)).getCurrentTextColor());

        beep.performClick();
        // The beep writes the single byte 2 to the tag's GATT and shows the stop button; stop
        // writes 0 and brings the beep button back.
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(View.VISIBLE, stopBeep.getVisibility());
        stopBeep.performClick();
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(View.VISIBLE, beep.getVisibility());
    }

    @Test
    public void theBatteryButtonAsksTheConnectedTagsForTheirLevel() {
        Devices.insert("iTAG", Phone.TAG);
        Phone.startService();
        Phone.connectTag(Phone.TAG);
        // The activity is opened for an address other than the connected tag, yet the battery
        // button still reaches the connected tag, as the log line shows. The level value itself is
        // not checked.
        Options2026Activity options = open("AA:BB:CC:DD:EE:09").get();
        options.findViewById(R.id.bbat).performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Battery Battery_Level")));
    }

    @Test
    public void restartRecoloursTheAddress() {
        Devices.insert("iTAG", Phone.TAG);
        Phone.startService();
        Options2026Activity options = open(Phone.TAG).get();
        TextView address = options.findViewById(R.id.address);
        // The activity opened before the tag connected, so it starts red.
        assertEquals(options.getColor(R.color.red), address.getCurrentTextColor());
        Phone.connectTag(Phone.TAG);
        // After the tag connects, the restart click is what the test relies on to re-read the
        // connection state. That click turns the address green and shows the beep button.
        options.findViewById(R.id.brestart).performClick();
        assertEquals(options.getColor(R.color.green), address.getCurrentTextColor());
        assertEquals(View.VISIBLE, options.findViewById(R.id.bbeep).getVisibility());
    }
}
