/*
 * Gives the app one shared SQLiteOpenHelper for the database named by Appwhite.DATABASE_NAME at
 * version Appwhite.DATABASE_VERSION. On first creation, onCreate stores the handle in
 * Appwhite.sqLiteDatabase, and createdb builds the logs, preference, devices and events tables,
 * each one only when exists finds no such table. An older file is brought forward step by step in
 * onUpgrade. Every open then runs VACUUM in onOpen. Other classes in the package reach the
 * database through db().
 */
package eu.calnoto.persal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.calnoto.persal.Appwhite;

import java.util.Objects;

public class Database   {

    public static final String SELECT_DEVICES = "select * from devices";
    public static final String SELECT_LOGS = "select * from logs";
    /**
     * Built lazily on the first call, and the method is synchronized so that two threads cannot
     * build two helpers.
     */
    private static DatabaseHelper instance;
    public static synchronized DatabaseHelper getDatabaseHelperInstance(Context context) {
        if (instance == null) {
            // The context argument is ignored and Appwhite.context is used, so Appwhite.context
            // must be set before the first call.
            instance = new DatabaseHelper(Appwhite.context);
          }
        return instance;
    }

    /** The app's database, opened (and created or upgraded) on first use. */
    static SQLiteDatabase db() {
        return getDatabaseHelperInstance(Appwhite.context).getWritableDatabase();
    }
        public static class DatabaseHelper extends SQLiteOpenHelper {
            private DatabaseHelper(Context context) {
                super(Appwhite.context, Appwhite.DATABASE_NAME, null, Appwhite.DATABASE_VERSION);
            }
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("JCT","cr");
            // createdb reads Appwhite.sqLiteDatabase rather than the parameter, so this assignment
            // must come first.
            Appwhite.sqLiteDatabase = db;
            createdb();
        }

        private void createdb() {
            try {
                // Each table is created together with its index inside its existence check,
                // because CREATE INDEX here has no IF NOT EXISTS and would fail if run a second
                // time.
                if (!exists("logs", Appwhite.sqLiteDatabase)) {
                    Appwhite.sqLiteDatabase.execSQL("create table IF NOT EXISTS logs ( _id integer primary key  , "
                            + "address text , tag text , log text , created"
                            + " datetime default (datetime('now','localtime')));");
                }
                if (!exists("preference", Appwhite.sqLiteDatabase)) {
                    // With ON CONFLICT REPLACE, inserting the name "cbsms" a second time for the
                    // same address deletes the old row, so each (name, address) pair holds one
                    // value.
                    Appwhite.sqLiteDatabase.execSQL("create table IF NOT EXISTS preference ( _id integer auto increment primary key , "
                            + "name text not null , "
                            + "address text not null , "
                            + "value text , "
                            + "created datetime default (datetime('now','localtime')),"
                            + " UNIQUE(name, address) ON CONFLICT REPLACE);");
                    Appwhite.sqLiteDatabase.execSQL(" CREATE INDEX ukppreference ON preference "
                            + "(name , address);");
                }
                if (!exists("devices", Appwhite.sqLiteDatabase)) {
                    // A new row with an address that is already stored replaces the old row for
                    // that address.
                    Appwhite.sqLiteDatabase.execSQL("create table IF NOT EXISTS devices ( _id integer primary key , "
                            + "name EXT     UNIQUE , "
                            + "address EXT     UNIQUE , "
                            + "enabled boolean not null default 0 , "
                            + "created datetime default (datetime('now','localtime')),"
                            + " UNIQUE(address) ON CONFLICT REPLACE);");
                    Appwhite.sqLiteDatabase.execSQL(" CREATE INDEX ukpdevices ON devices "
                            + "(name , address);");
                }
                if (!exists("events", Appwhite.sqLiteDatabase)) {
                    Appwhite.sqLiteDatabase.execSQL("create table IF NOT EXISTS events ( _id integer primary key , "
                            + "address text , "
                            + "event text , "
                            + "option text , "
                            + "created datetime default (datetime('now','localtime')));");
                }
            } catch (Exception e) {
                // An exception stops the creation of any table after it and is only logged. If the
                // exception has no message, requireNonNull throws from inside this catch.
                Log.d("DB", Objects.requireNonNull(e.getLocalizedMessage()));
            }
        }
            public Boolean exists(String table, SQLiteDatabase database) {
                try {
                    // The table name is bound as a parameter, and try-with-resources closes the
                    // cursor on every path.
                    try (Cursor cur = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table});) {
                        if (cur != null) {
                            if (cur.getCount() > 0) {
                                cur.close();
                                return true;
                            }
                            cur.close();
                        }
                    }
                    return false;
                } catch (Exception e) {
                    // Any query error is reported as "table absent".
                    return false;
                }
            }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("JCT","ug");
            // Each block is one step; an older file takes every step from its version up to the
            // new one, in order.
            if( oldVersion <= 1 && newVersion >= 2){
                // Example: a file at version 2 opened with version 5 runs the second, third and
                // fourth blocks and skips the first and fifth.
                db.beginTransaction();
                // SQLite allows adding a NOT NULL column only with a default, and existing rows
                // get 0.
                db.execSQL("ALTER TABLE devices ADD COLUMN enabled boolean not null default 0");
                db.setTransactionSuccessful();
              db.endTransaction();
           }
            if( oldVersion <= 2 && newVersion >= 3){
                db.beginTransaction();
                db.execSQL("create table IF NOT EXISTS events ( _id integer primary key , "
                        + "address text , "
                        + "event text , "
                        + "option text , "
                        + "created datetime default (datetime('now','localtime')));");
                // IF NOT EXISTS makes the repeated logs creation in later steps harmless when an
                // earlier step already made the table.
                db.execSQL("create table IF NOT EXISTS logs ( _id integer primary key  , "
                        + "address text , tag text , log text , created"
                        + " datetime default (datetime('now','localtime')));");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if( oldVersion <= 3 && newVersion >= 4){
                db.beginTransaction();
                db.execSQL("create table IF NOT EXISTS logs ( _id integer primary key  , "
                        + "address text , tag text , log text , created"
                        + " datetime default (datetime('now','localtime')));");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if( oldVersion <= 4 && newVersion >= 5){
                db.beginTransaction();
                db.execSQL("create table IF NOT EXISTS logs ( _id integer primary key  , "
                        + "address text , tag text , log text , created"
                        + " datetime default (datetime('now','localtime')));");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if( oldVersion <= 5 && newVersion >= 6){
                // SQL errors in this step are logged and not rethrown, so onUpgrade still returns
                // normally.
                try {
                    db.execSQL("create table IF NOT EXISTS preference ( _id integer auto increment primary key , "
                            + "name text not null , "
                            + "address text not null , "
                            + "value text , "
                            + "created datetime default (datetime('now','localtime')),"
                            + " UNIQUE(name, address) ON CONFLICT REPLACE);");
                    // SQLite refuses VACUUM inside an open transaction, so the helper's own is
                    // committed first, and a new one is begun for the helper to finish.
                    if (db.inTransaction()) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                    try {
                        db.execSQL("VACUUM");
                    } finally {
                        // The finally block begins a new transaction even if VACUUM fails, so the
                        // helper always has one to end.
                        db.beginTransaction();
                    }
                } catch (SQLException e) {
                    Log.e("JCT", e.toString());
                }
            }

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Log.d("JCT","op");
            try {
                // VACUUM cannot run inside a transaction, so any open one is ended first. Ending
                // it without setTransactionSuccessful rolls it back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                // VACUUM rebuilds the whole file on every open, so the time to open grows with the
                // size of the database.
                db.execSQL("VACUUM");
            } catch (SQLException e) {
                Log.e("JCT", e.toString());
            }
            // The parent's onOpen runs only after the VACUUM attempt, whether or not that attempt
            // succeeded.
            super.onOpen(db);
        }
    }
}
