package eu.calnoto.persal.database;

import android.content.ContentValues;
import android.util.Log;

import eu.calnoto.persal.Appwhite;

/**
 * Every line goes to logcat and into the logs table, with the level as its tag. A failure to store
 * it is only written to logcat.
 */
public class Logs {
    private static final String LOGCAT_TAG = "JCT";

    public static void d(String text) {
        Log.d(LOGCAT_TAG, String.valueOf(text));
        toDB("d", text);
    }

    public static void d(Integer value) {
        d(String.valueOf(value));
    }

    public static void i(String text) {
        Log.i(LOGCAT_TAG, String.valueOf(text));
        toDB("i", text);
    }

    public static void e(String text) {
        Log.e(LOGCAT_TAG, String.valueOf(text));
        toDB("e", text);
    }

    private static void toDB(String level, String text) {
        try {
            ContentValues values = new ContentValues();
            values.put(Appwhite.TAG, level);
            values.put(Appwhite.LOG, text);
            Database.db().insert("logs", null, values);
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, e.toString());
        }
    }
}
