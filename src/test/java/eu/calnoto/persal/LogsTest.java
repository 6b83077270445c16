/*
 * Tests that events, per-tag settings and log lines reach the database, that an old database file
 * is upgraded, and that isMyServiceRunning follows the running services. db reads through the same
 * helper the app uses, and logged holds only when a line is found both in logcat and in the logs
 * table.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import eu.calnoto.persal.actions.lived;
import eu.calnoto.persal.database.Database;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.receivers.CALNOTO_MAN_DOWN_DBCLICK;
import eu.calnoto.persal.receivers.NOTIFY;
import eu.calnoto.persal.services.foreground.FG_BLES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
    }

    private static SQLiteDatabase db() {
        return Database.getDatabaseHelperInstance(Phone.app()).getReadableDatabase();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(text))
                && DatabaseUtils.queryNumEntries(db(), "logs", "log = ?", new String[]{text}) > 0;
    }

    @Test
    public void theManDownDoubleClickStoresItsFlagAndAnEvent() {
        // The receiver must store man_down_dbclick as true and write an event whose text keeps its
        // leading and trailing spaces.
        Phone.app().sendBroadcast(new Intent(Phone.app(), CALNOTO_MAN_DOWN_DBCLICK.class).putExtra("address", Phone.TAG));
        Phone.idle();
        assertEquals("true", JCTPref.fromDB("man_down_dbclick", Phone.TAG));
        try (Cursor event = db().rawQuery("select event from events where address = ?", new String[]{Phone.TAG})) {
            assertTrue(event.moveToFirst());
            assertEquals(" Status man down dblclick ", event.getString(0));
        }
    }

    @Test
    public void anOlderDatabaseTakesEveryLaterUpgradeStep() {
        File file = Phone.app().getDatabasePath(Appwhite.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version 1 file with only the devices table; the first access through the app must take
        // it up to version 6, with an empty events table and an enabled column in which no row is
        // 0.
        old.execSQL("create table devices ( _id integer primary key , name text unique , address text unique )");
        old.setVersion(1);
        old.close();

        JCTPref.toDB("cbsms", true, Phone.TAG);
        assertEquals("true", JCTPref.fromDB("cbsms", Phone.TAG));
        assertEquals(6, db().getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "devices", "enabled = 0"));
    }

    @Test
    public void logsReachLogcatAndTheLogsTable() {
        // inform both logs the text and shows it as a toast.
        Appwhite.inform("Tag connected");
        assertTrue(logged("Tag connected"));
        assertEquals("Tag connected", ShadowToast.getTextOfLatestToast());

        // setNotify with these arguments must produce exactly this line in logcat and in the
        // table.
        NOTIFY.setNotify("Alarm", "", "", true);
        assertTrue(logged("2026 Alarm Alarm core true"));
        lived live = new lived();
        // getCurrentName must return the very same object on repeated calls.
        assertSame(live.getCurrentName(), live.getCurrentName());
    }

    @Test
    public void isMyServiceRunningTellsWhetherTheServiceRuns() {
        Appwhite app = (Appwhite) Phone.app();
        // false while the ActivityManager shadow lists no services, true once it lists FG_BLES.
        assertFalse(app.isMyServiceRunning(FG_BLES.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FG_BLES.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        assertTrue(app.isMyServiceRunning(FG_BLES.class));
    }
}
