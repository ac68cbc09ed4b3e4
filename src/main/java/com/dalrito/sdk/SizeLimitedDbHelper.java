package com.dalrito.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite helper whose database is capped at the size a setting gives, applied on each open.
 */
public abstract class SizeLimitedDbHelper extends SQLiteOpenHelper {
    private final SdkSettings.LongSetting maxBytes;

    public SizeLimitedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, SdkSettings.LongSetting maxBytes) {
        super(context, name, factory, version);
        this.maxBytes = maxBytes;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.setMaximumSize(maxBytes.get());
    }
}
