package eu.calnoto.persal.database;

import android.content.ContentValues;
import android.content.Context;

import eu.calnoto.persal.Appwhite;

/**
 * What happened to a tag, in the events table: the event's text, with the tag of its sender as the
 * option.
 */
public class Events {

    public static void insert(Context context, String tag, String address, String text) {
        ContentValues values = new ContentValues();
        values.put(Appwhite.ADDRESS, address);
        values.put(Appwhite.ACTION, text);
        values.put(Appwhite.OPTION, tag);
        Database.db().insert("events", null, values);
    }
}
