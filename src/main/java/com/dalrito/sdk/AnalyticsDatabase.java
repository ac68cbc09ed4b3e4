package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Measures taken by the timed event receivers: the type's code, the seconds it took and when.
 */
public class AnalyticsDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "measures";
    public static final String CODE = "code";
    public static final String SECONDS = "seconds";
    public static final String TIME = "ts";

    /**
     * One helper per process. It is built on the application context, so it never holds an
     * activity.
     */
    private static AnalyticsDatabase instance;

    private AnalyticsDatabase(Context context) {
        super(context, "an.db", null, 1);
    }

    public static synchronized AnalyticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, _id values are never reused, even after rows are deleted.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CODE
                + " INTEGER NOT NULL, " + SECONDS + " INTEGER NOT NULL, " + TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertMeasure(ResultCode type, long elapsedSeconds) {
        ContentValues values = new ContentValues();
        // Only the code is stored; ResultCode.fromCode maps it back to its type.
        values.put(CODE, type.getCode());
        values.put(SECONDS, elapsedSeconds);
        // ts is wall-clock milliseconds, while SECONDS holds a duration in seconds.
        values.put(TIME, System.currentTimeMillis());
        // getWritableDatabase opens the file, or creates it on first use, on the calling thread.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
