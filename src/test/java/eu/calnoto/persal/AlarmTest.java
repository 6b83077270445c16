/*
 * Robolectric tests of the alarm paths for one stored tag: location fixes, the SMS alarm, the call
 * alarm, and the click and timer broadcasts that trigger them. Each test starts from a new process
 * with every permission granted, and setUp stores the SMS number, the extra text and the call
 * number under Phone.TAG. fix feeds a GPS location to the shadow location manager; the tests then
 * idle the main looper and read back the sent SMS parts, the placed calls or the latest toast.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telecom.TelecomManager;

import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.general.CALNOTOLocation;
import eu.calnoto.persal.general.TimerBroadcast30;
import eu.calnoto.persal.receivers.CALL_PHONE;
import eu.calnoto.persal.receivers.SEND_SMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Prefix that comes before the latitude,longitude pair in each expected SMS text.
     */
    private static final String MAPS = "https://www.google.com/maps/dir/?api=1&dir_action=navigate&destination=";

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.grantAll();
        // Settings are stored under the tag's address, the same value the alarm calls receive as
        // their argument.
        JCTPref.toDB("smsnumber", "0612345678", Phone.TAG);
        JCTPref.toDB("smsextratext", "Help", Phone.TAG);
        JCTPref.toDB("telnumber", "112", Phone.TAG);
    }

    /** A GPS fix, handed to Android's location manager now. */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
        // counts as current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(Phone.app().getSystemService(LocationManager.class)).simulateLocation(location);
        return location;
    }

    /** The last call that the app placed, or null. */
    private static ShadowTelecomManager.OutgoingCallRecord lastCall() {
        List<ShadowTelecomManager.OutgoingCallRecord> calls = shadowOf(Phone.app().getSystemService(TelecomManager.class)).getAllOutgoingCalls();
        // The shadow records every outgoing call, and the newest one is the last in the list.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void locationUpdatesAfterTheStartReachTheApp() throws Exception {
        // The first fix after the refresh only sets lastlocation and shows no toast; ten minutes
        // later a second fix also shows a toast. The expected text shows 51.44 as 51.4, so it pins
        // how the app formats the latitude.
        CALNOTOLocation.refreshLocation();
        fix(52.09, 5.12);
        Phone.idle();
        assertEquals(52.09, Appwhite.lastlocation.getLatitude(), 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        Phone.idleFor(Duration.ofMinutes(10));
        fix(51.44, 5.47);
        Phone.idle();
        assertEquals(51.44, Appwhite.lastlocation.getLatitude(), 0);
        assertEquals("Updated Location: 51.4,5.47", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSmsAlarmSendsTheFreshLocationAndTheExtraText() throws Exception {
        fix(52.09, 5.12);
        SEND_SMS.Send(Phone.TAG);
        Phone.idle();
        ShadowSmsManager.TextMultipartParams sms = Phone.lastSms();
        assertEquals("0612345678", sms.getDestinationAddress());
        // A single part: the maps prefix with the fix, a newline, then the extra text.
        assertEquals(List.of("loctie " + MAPS + "52.09,5.12\nHelp"), sms.getParts());
    }

    @Test
    public void aLongSmsGoesOutInPartsAndAFailedSendIsOnlyReported() throws Exception {
        String text = "Ik ben gevallen en kan niet opstaan. Bel mij terug of kom naar deze plek.";
        // Relies on a second toDB for the same name and address replacing the value that setUp
        // stored.
        JCTPref.toDB("smsextratext", text, Phone.TAG);
        fix(52.09, 5.12);
        SEND_SMS.Send(Phone.TAG);
        Phone.idle();
        List<String> parts = Phone.lastSms().getParts();
        // With this extra text the message no longer fits one part and is split into two, which
        // joined give the whole text back.
        assertEquals(2, parts.size());
        assertEquals("loctie " + MAPS + "52.09,5.12\n" + text, String.join("", parts));

        // An empty number makes the send fail; the test expects the SMS manager's message as a
        // toast instead of an exception reaching the test.
        JCTPref.toDB("smsnumber", "", Phone.TAG);
        SEND_SMS.Send(Phone.TAG);
        Phone.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid destinationAddress"));
    }

    @Test
    public void withoutAFreshFixTheSmsAlarmSendsTheLastKnownLocation() throws Exception {
        fix(52.09, 5.12);
        // The fix is a minute old when Send runs and no newer one follows, yet its coordinates
        // still appear in the SMS.
        Phone.idleFor(Duration.ofMinutes(1));
        SEND_SMS.Send(Phone.TAG);
        Phone.idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("loctie " + MAPS + "52.09,5.12\nHelp"), Phone.lastSms().getParts());
    }

    @Test
    public void withNoLocationAtAllTheSmsAlarmSaysSo() throws Exception {
        SEND_SMS.Send(Phone.TAG);
        Phone.idleFor(Duration.ofMinutes(1));
        // With no fix at all a fixed fallback text is sent, followed by a space and the extra text
        // instead of a newline.
        assertEquals(List.of("PERSONEN ALARM2 Geen locatie Beschikbaar Help"), Phone.lastSms().getParts());
    }

    @Test
    public void withoutLocationPermissionTheSmsAlarmStillGoesOut() throws Exception {
        // Even with a fix available, denied location permission leads to the fallback text, and
        // the SMS still goes out.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(52.09, 5.12);
        SEND_SMS.Send(Phone.TAG);
        Phone.idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("PERSONEN ALARM2 Geen locatie Beschikbaar Help"), Phone.lastSms().getParts());
    }

    @Test
    public void theCallAlarmCallsTheStoredNumberOnTheSpeaker() {
        CALL_PHONE.Call(Phone.TAG);
        assertEquals("tel:112", lastCall().address.toString());
        // The call goes to the stored number with the speakerphone extra set.
        assertTrue(lastCall().extras.getBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE));
    }

    @Test
    public void aClickBroadcastSendsTheAlarmsThatTheTagsBoxesSay() {
        // Only cbsms is true, so the broadcast must send the SMS and place no call; a held wake
        // lock is also expected afterwards.
        JCTPref.toDB("cbsms", true, Phone.TAG);
        JCTPref.toDB("cbtel", false, Phone.TAG);
        fix(52.09, 5.12);
        Phone.startService();
        Phone.app().sendBroadcast(new Intent(Appwhite.filter_click).putExtra("address", Phone.TAG));
        Phone.idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(List.of("loctie " + MAPS + "52.09,5.12\nHelp"), Phone.lastSms().getParts());
        assertNull(lastCall());
    }

    @Test
    public void theTimerBroadcastsTheActionForTheTag() throws Exception {
        JCTPref.toDB("cbtel", true, Phone.TAG);
        // The name is the interval key joined with the action, as
        // gettimer_single_click_repeat_intervall builds it; 3600000 ms is one hour.
        JCTPref.toDB("timer_single_click_repeat_intervallsingle_click", "3600000", Phone.TAG);
        Phone.startService();
        new TimerBroadcast30().runTimer(0, 0, Appwhite.filter_click, Phone.TAG, "single_click", Phone.app());
        // Polls at most 100 times with real 20 ms sleeps, about two seconds in all, idling the
        // main looper each round and stopping at the first call.
        for (int i = 0; i < 100 && lastCall() == null; i++) {
            Thread.sleep(20);
            Phone.idle();
        }
        assertEquals("tel:112", lastCall().address.toString());
    }
}
