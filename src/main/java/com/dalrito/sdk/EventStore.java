package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events the SDK keeps: a table for each EDB, a row for each event's JSON.
 */
public class EventStore extends SQLiteOpenHelper {
    public enum EDB {
        EVENTS,
        INSTALLS;

        public String table() {
            // Gives "events" and "installs". Locale.US keeps the lower-casing the same in every
            // locale; a Turkish locale, for example, would change "I".
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    public static final String JSON = "json";
    public static final String TIME = "ts";

    /**
     * One helper per process, built on the application context.
     */
    private static EventStore instance;

    private EventStore(Context context) {
        super(context, "ev.db", null, 1);
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (EDB edb : EDB.values()) {
            // Every table is created by the same onCreate, with the same columns.
            db.execSQL("CREATE TABLE " + edb.table() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + JSON + " TEXT NOT NULL, " + TIME + " INTEGER NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(EDB edb, String json) {
        ContentValues values = new ContentValues();
        values.put(JSON, json);
        // ts is wall-clock milliseconds at insertion.
        values.put(TIME, System.currentTimeMillis());
        getWritableDatabase().insert(edb.table(), null, values);
    }
}
