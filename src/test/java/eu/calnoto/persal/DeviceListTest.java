/*
 * Tests the two device screens, DeviceActivity and DeviceActivity2, against the devices and
 * preference tables. Tags are stored with Devices.insert or handed as ScanResults straight to the
 * scan callback that the activity registered. entries reads the list adapter back as
 * address|name|source strings, where source is db for stored rows and scan for tags found while
 * scanning. Further tests cover the scan buttons, the ten second scan limit, opening a tag's
 * options, restarting the service, Bluetooth being off and clearing everything.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.services.foreground.FG_BLES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.grantAll();
    }

    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter items of these lists are plain strings, which the cast depends on.
            entries.add((String) adapter.getItem(i));
        }
        return entries;
    }

    private static ScanResult advert(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // Signal strength -60, timestamp 0 and no scan record; only the address and the name
        // matter to the screen.
        return new ScanResult(device, null, -60, 0);
    }

    @Test
    public void theListShowsTheStoredTags() {
        Devices.insert("iTAG", Phone.TAG);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // A stored row is listed with the source db.
        assertEquals(List.of(Phone.TAG + "|iTAG|db"), entries(activity.findViewById(R.id.list)));
    }

    @Test
    public void scanStoresAndListsNewNamedTagsUntilStopOrTenSeconds() {
        Devices.insert("iTAG", Phone.TAG);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        View scan = activity.findViewById(R.id.scan);
        View stop = activity.findViewById(R.id.stopscan);
        scan.performClick();
        assertEquals(View.INVISIBLE, scan.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());

        ShadowBluetoothLeScanner scanner = shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        // The activity registers exactly one callback, and results are delivered to it directly
        // without a real scan.
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        callback.onScanResult(0, advert("AA:BB:CC:DD:EE:02", "Keys"));
        callback.onScanResult(0, advert(Phone.TAG, "iTAG"));
        callback.onScanResult(0, advert("AA:BB:CC:DD:EE:03", ""));
        // The already stored tag is not listed twice and the nameless device is neither listed nor
        // stored, so only the new named tag is added, with the source scan.
        assertEquals(List.of(Phone.TAG + "|iTAG|db", "AA:BB:CC:DD:EE:02|Keys|scan"), entries(activity.findViewById(R.id.list)));
        assertTrue(Devices.checkexists("AA:BB:CC:DD:EE:02"));
        assertFalse(Devices.checkexists("AA:BB:CC:DD:EE:03"));

        // After ten seconds of looper time the scan stops by itself and the scan button comes
        // back.
        Phone.idleFor(Duration.ofSeconds(10));
        assertTrue(scanner.getScanCallbacks().isEmpty());
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan.performClick();
        // Stopping by hand also unregisters the callback and hides the stop button.
        stop.performClick();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        assertEquals(View.INVISIBLE, stop.getVisibility());
    }

    @Test
    public void tappingATagOpensItsOptions() {
        Devices.insert("iTAG", Phone.TAG);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Position 0 is the stored tag, and its address travels to the options screen as the
        // address extra.
        list.performItemClick(null, 0, 0);
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(Options2026Activity.class.getName(), options.getComponent().getClassName());
        assertEquals(Phone.TAG, options.getStringExtra("address"));
    }

    @Test
    public void restartRestartsTheService() {
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        activity.findViewById(R.id.brestart2).performClick();
        // The restart button stops the service and then starts it again.
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scanWithBluetoothOffKeepsTheScanButton() {
        BluetoothAdapter bluetooth = Phone.app().getSystemService(BluetoothManager.class).getAdapter();
        // Both switches are off, so Bluetooth is neither enabled nor available for scanning, and
        // pressing either scan button must leave it visible.
        shadowOf(bluetooth).setEnabled(false);
        shadowOf(bluetooth).setBleScanAlwaysAvailable(false);
        View scan = Robolectric.buildActivity(DeviceActivity.class).setup().get().findViewById(R.id.scan);
        scan.performClick();
        assertEquals(View.VISIBLE, scan.getVisibility());
        View scan4 = Robolectric.buildActivity(DeviceActivity2.class).setup().get().findViewById(R.id.scan4);
        scan4.performClick();
        assertEquals(View.VISIBLE, scan4.getVisibility());
    }

    @Test
    public void clearEmptiesTheStoredTagsAndSettings() {
        Devices.insert("iTAG", Phone.TAG);
        JCTPref.toDB("cbsms", true, Phone.TAG);
        DeviceActivity2 activity = Robolectric.buildActivity(DeviceActivity2.class).setup().get();
        assertEquals(1, entries(activity.findViewById(R.id.list4)).size());

        // Clearing removes the tags and the per-tag settings, so fromDB falls back to the empty
        // string, and the service is started again.
        activity.findViewById(R.id.bscldb4).performClick();
        assertTrue(entries(activity.findViewById(R.id.list4)).isEmpty());
        assertFalse(Devices.checkexists(Phone.TAG));
        assertEquals("", JCTPref.fromDB("cbsms", Phone.TAG));
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }
}
