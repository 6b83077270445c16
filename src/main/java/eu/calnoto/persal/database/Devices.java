package eu.calnoto.persal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import eu.calnoto.persal.Appwhite;

/**
 * The stored tags, one row per address in the devices table.
 */
public class Devices {

    public static void insert(String name, String address) {
        ContentValues values = new ContentValues();
        values.put(Appwhite.NAME, name);
        values.put(Appwhite.ADDRESS, address);
        Database.db().insert("devices", null, values);
    }

    public static boolean checkexists(String address) {
        try (Cursor cursor = Database.db().rawQuery("select _id from devices where address = ?", new String[]{address})) {
            return cursor.getCount() > 0;
        }
    }

    /** Every stored tag, with the columns address and name; the caller closes the cursor. */
    public static Cursor AllDevices() {
        return Database.db().rawQuery(Database.SELECT_DEVICES, null);
    }

    public static void Clear() {
        Database.db().delete("devices", null, null);
    }

    /** The tag's setting stored under key ("cbsms", "cbtel"): "true", "false", or "" when none. */
    public static String cbxx(Context context, String address, String key) {
        return JCTPref.fromDB(key, address);
    }
}
