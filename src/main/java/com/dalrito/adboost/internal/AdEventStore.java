/*
 * Keeps ad events as JSON text in a single-table SQLite database, one row per event, shared
 * through a lazily created singleton. getEvents reads all rows and raises lastReadId to the
 * largest _id seen. clearEvents deletes rows with _id up to that mark, so events inserted after
 * the read survive for the next one. The mark is held only in memory on the instance, so
 * clearEvents before any getEvents in the process deletes nothing, since AUTOINCREMENT ids start
 * at 1.
 */
package com.dalrito.adboost.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventStore extends SQLiteOpenHelper {

    /**
     * Schema of the AD table: each ad event is stored as a JSON string
     * in column d.
     */
    private static final class Schema {

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE AD ("
                    +     "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +     "d TEXT NOT NULL"
                    +   ");"
            );
        }

        /**
         * The helper is always opened at version 1, so this step has nothing to migrate.
         */
        public static void upgradeTable(SQLiteDatabase db,
                                        int oldVersion, int newVersion) {
        }

    }

    private static AdEventStore instance = null;

    /**
     * The highest row id getEvents has read; clearEvents deletes up to it.
     */
    private long lastReadId = 0;

    private AdEventStore(Context context) {
        // Opens ad.db at version 1 with the default cursor factory.
        super(context, "ad.db", null, 1);
    }

    public static AdEventStore getInstance(Context context) {
        if (instance == null) instance = new AdEventStore(context);
        return instance;
    }

    public void addEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("d", event.toString());
        getWritableDatabase().insert("AD", null, values);
    }

    public JSONArray getEvents() {
        JSONArray arr = new JSONArray();
        Cursor c = getReadableDatabase().query("AD", new String[] { "d", "_id" },
                                               null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Max keeps the mark from moving back: reading rows with ids 3, 4 and 7 leaves it
                // at 7, and clearEvents then deletes _id <= 7.
                lastReadId = Math.max(lastReadId, c.getLong(1));
                try {
                    // A row that doesn't parse is left out of the result but has already raised
                    // lastReadId, so clearEvents removes it too.
                    arr.put(new JSONObject(c.getString(0)));
                } catch (JSONException e) {
                }
            }
        } finally { c.close(); }
        return arr;
    }

    /**
     * Deletes the rows getEvents has read; rows added since stay for the next read.
     */
    public void clearEvents() {
        getWritableDatabase().delete("AD", "_id <= ?", new String[] { Long.toString(lastReadId) });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction makes table creation all-or-nothing.
        db.beginTransaction();
        try {
            Schema.createTable(db);
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            Schema.upgradeTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

}
