package eu.calnoto.persal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import eu.calnoto.persal.Appwhite;

/**
 * Per-tag settings in the preference table: one value per name and address, a new value replacing
 * the old one.
 */
public class JCTPref {

    public static void toDB(String name, String value, String address) {
        ContentValues values = new ContentValues();
        values.put(Appwhite.NAME, name);
        values.put(Appwhite.ADDRESS, address);
        values.put(Appwhite.VALUE, value);
        Database.db().insert("preference", null, values);
    }

    public static void toDB(String name, boolean value, String address) {
        toDB(name, String.valueOf(value), address);
    }

    /** The stored text, or "" when nothing is stored under that name for the address. */
    public static String fromDB(String name, String address) {
        try (Cursor cursor = Database.db().rawQuery("select value from preference where name = ? and address = ?", new String[]{name, address})) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    public static void Clear() {
        Database.db().delete("preference", null, null);
    }

    public static void vacuum() {
        Database.db().execSQL("VACUUM");
    }

    public static void setManDownDbclick(Context context, String address, boolean value) {
        toDB("man_down_dbclick", value, address);
    }

    public static Integer gettimer_single_click_repeat(Context context, String address, String action) {
        return fromDBInteger("timer_single_click_repeat" + action, address);
    }

    /** The repeat interval in milliseconds for the tag and action, null when none is stored. */
    public static Integer gettimer_single_click_repeat_intervall(Context context, String address, String action) {
        return fromDBInteger("timer_single_click_repeat_intervall" + action, address);
    }

    public static Integer getTimerCounter(String address) {
        return fromDBInteger("timer_counter", address);
    }

    private static Integer fromDBInteger(String name, String address) {
        String value = fromDB(name, address);
        return value.isEmpty() ? null : Integer.valueOf(value);
    }
}
