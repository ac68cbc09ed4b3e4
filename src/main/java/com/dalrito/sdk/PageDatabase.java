package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.sdk.storage.ByteArrayWrapper;
import com.dalrito.sdk.storage.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Stores page records and the values mapped to them.
 */
public class PageDatabase extends SizeLimitedDbHelper {
    /**
     * There is one shared helper per process, built with the first context passed in.
     */
    private static PageDatabase instance = null;

    private PageDatabase(Context context) {
        // The size limit is read from settings once, when the helper is built.
        super(
            context, "p.db", null, PageSchema.DB_VERSION,
            SdkSettings.current().maxDbBytes
        );
    }

    public static synchronized PageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PageDatabase(context);
        }
        return instance;
    }

    public static void closeInstance() {
        if (instance != null) {
            // The reference is kept, so getInstance returns this same helper after a close.
            instance.close();
        }
    }

    /**
     * Returns all records keyed by their payloads.
     */
    public HashMap<ByteArrayWrapper, PageRecord> loadPayloadMap() {
        SQLiteDatabase db = getReadableDatabase();
        // Columns come back in Position order: _ID, PAYLOAD, STATUS, ATTEMPTS. getPayloadAsList
        // and Position must stay in step.
        Cursor dbCursor = db.query(
            PageSchema.TABLE, PageSchema.getPayloadAsList(), null, null,
            null, null, null
        );

        try {
            HashMap<ByteArrayWrapper, PageRecord> map
                = new HashMap<ByteArrayWrapper, PageRecord>();
            while (dbCursor.moveToNext()) {
                int pageId = dbCursor.getInt(PageSchema.Position._ID);
                byte[] blob = dbCursor.getBlob(PageSchema.Position.PAYLOAD);
                int status = dbCursor.getInt(PageSchema.Position.STATUS);
                int attempts = dbCursor.getInt(PageSchema.Position.ATTEMPTS);

                // A later row whose wrapped payload is an equal key replaces the earlier entry in
                // the map.
                ByteArrayWrapper wrapper = new ByteArrayWrapper(blob);
                map.put(
                    wrapper, new PageRecord(pageId, blob, status, attempts)
                );
            }
            return map;
        } finally {
            dbCursor.close();
        }
    }

    public void deleteRecords(List<PageRecord> records) {
        deleteIds(new PageRecord.PageIdIterator(records));
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        // Both tables are cleared in one transaction, so no value rows outlive their pages.
        db.beginTransaction();
        try {
            db.delete(PageSchema.TABLE, null, null);
            db.delete(ValueSchema.TABLE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insert(PageRecord record) {
        ContentValues values = new ContentValues();
        values.put(PageSchema.PAYLOAD, record.getPayload());
        values.put(PageSchema.TIMESTAMP, record.getTimestamp());
        values.put(PageSchema.STATUS, record.getStatus());
        values.put(PageSchema.ATTEMPTS, record.getAttempts());
        long pageId = getWritableDatabase().insert(
            PageSchema.TABLE, null, values
        );
        // insert returns -1 on failure, which is stored as the id. Row ids above Integer.MAX_VALUE
        // are truncated by the cast.
        record.setPageId((int) pageId);
    }

    /**
     * Loads up to the given number of records with status SENT. Records whose
     * data cannot be parsed are deleted.
     */
    public List<PageRecord> loadSentRecords(int limit) {
        List<PageRecord> records = new ArrayList<PageRecord>();
        List<Integer> failedIds = null;

        SQLiteDatabase db = getReadableDatabase();
        // The projection is _ID, PAYLOAD, TIMESTAMP, DATA, ATTEMPTS, so indexes 2, 3 and 4 below
        // are TIMESTAMP, DATA and ATTEMPTS. Position applies only to the first two.
        Cursor dbCursor = db.query(
            false, PageSchema.TABLE, PageSchema.getTextAsList(),
            WhereBuilder.singleIntCondition(
                PageSchema.STATUS, PageSchema.SENT
            ),
            null, null, null, null, Integer.toString(limit)
        );

        try {
            while (dbCursor.moveToNext()) {
                int dbId = dbCursor.getInt(PageSchema.Position._ID);
                byte[] payload = dbCursor.getBlob(PageSchema.Position.PAYLOAD);
                long timestamp
                    = dbCursor.getLong(2);
                byte[] dbExtra = dbCursor.getBlob(3);
                int attempts = dbCursor.getInt(4);
                try {
                    records.add(
                        new PageRecord(
                            dbId, payload, timestamp, PageSchema.SENT, dbExtra,
                            attempts
                        )
                    );
                } catch (JSONException e) {
                    // A row whose data fails to parse is skipped here and deleted once the cursor
                    // is closed.
                    if (failedIds == null) {
                        failedIds = new ArrayList<Integer>();
                    }
                    failedIds.add(dbId);
                }
            }
        } finally {
            dbCursor.close();
        }

        if (failedIds != null) {
            // Deletion runs in its own write transaction, after the read cursor is released.
            deleteIds(failedIds.iterator());
        }

        return records;
    }

    /**
     * Loads up to the given number of records with status NEW.
     */
    public List<PageRecord> loadNewRecords(int limit) {
        SQLiteDatabase db = getReadableDatabase();
        // In this projection index 3 is ATTEMPTS, matching Position.ATTEMPTS; index 2 is
        // TIMESTAMP.
        Cursor dbCursor = db.query(
            false, PageSchema.TABLE, PageSchema.getPayloadAndTimestampAsList(),
            WhereBuilder.singleIntCondition(
                PageSchema.STATUS, PageSchema.NEW
            ),
            null, null, null, null, Integer.toString(limit)
        );
        try {
            List<PageRecord> records = new ArrayList<PageRecord>();
            while (dbCursor.moveToNext()) {
                int dbId = dbCursor.getInt(PageSchema.Position._ID);
                byte[] payload = dbCursor.getBlob(PageSchema.Position.PAYLOAD);
                long timestamp
                    = dbCursor.getLong(2);
                int attempts = dbCursor.getInt(PageSchema.Position.ATTEMPTS);
                try {
                    // With null data loadJson only sets json to null, so nothing is parsed.
                    records.add(new PageRecord(
                        dbId, payload, timestamp, PageSchema.NEW, null, attempts
                    ));
                } catch (JSONException e) {
                    // Without dbExtra this will not occur.
                }
            }
            return records;
        } finally {
            dbCursor.close();
        }
    }

    public void updateStatuses(List<PageRecord> sentRecords,
            List<PageRecord> newRecords) {
        // This avoids opening a transaction when both lists are empty.
        if ( sentRecords.size() != 0 || newRecords.size() != 0 ) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                if (sentRecords.size() > 0) {
                    ContentValues sentValues = new ContentValues();
                    // Sent records become COMPLETE, and new records below become REQUEUED.
                    sentValues.put(PageSchema.STATUS, PageSchema.COMPLETE);
                    PageRecord.PageIdIterator sentIterator
                        = new PageRecord.PageIdIterator(sentRecords);
                    // Each pass takes at most 50 ids from the shared iterator, so 120 records give
                    // three updates of 50, 50 and 20.
                    while (sentIterator.hasNext()) {
                        WhereBuilder select = WhereBuilder.newCondition()
                            .inList(PageSchema._ID, sentIterator, 50);
                        db.update(
                            PageSchema.TABLE, sentValues, select.toString(),
                            null
                        );
                    }
                }
                if (newRecords.size() > 0) {
                    ContentValues newValues = new ContentValues();
                    newValues.put(PageSchema.STATUS, PageSchema.REQUEUED);
                    PageRecord.PageIdIterator newIterator
                        = new PageRecord.PageIdIterator(newRecords);
                    while (newIterator.hasNext()) {
                        WhereBuilder select = WhereBuilder.newCondition()
                            .inList(PageSchema._ID, newIterator, 50);
                        db.update(
                            PageSchema.TABLE, newValues, select.toString(), null
                        );
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Maps the value to every record with status SENT, COMPLETE or UPDATED and
     * marks SENT and COMPLETE records as UPDATED.
     */
    public void insertValue(String recordType, String recordName) {
        // The first condition covers SENT and COMPLETE only; UPDATED is added to the same list
        // afterwards.
        List<Integer> changeableStatuses = new ArrayList<Integer>();
        changeableStatuses.add(PageSchema.SENT);
        changeableStatuses.add(PageSchema.COMPLETE);

        WhereBuilder allTargetRecords = WhereBuilder.newCondition()
            .inList(
                PageSchema.STATUS, changeableStatuses.iterator(),
                Integer.MAX_VALUE
            );
        // This is turned into a string now, before UPDATED is added to the list it was built from.
        String unupdatedRecordsQuery
            = allTargetRecords.toString();

        changeableStatuses.add(PageSchema.UPDATED);
        WhereBuilder updatedRecords = WhereBuilder.newCondition()
            .inList(
                PageSchema.STATUS, changeableStatuses.iterator(),
                Integer.MAX_VALUE
            );

        // Map the value to all matching records; type and name are bound.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(ValueSchema.TABLE).append(" (")
            .append(ValueSchema.RECORD_ID).append(", ")
            .append(ValueSchema.RECORD_TYPE).append(", ")
            .append(ValueSchema.RECORD_NAME).append(") ")
            .append("SELECT ").append(PageSchema._ID).append(", ?, ? ")
            .append("FROM ").append(PageSchema.TABLE).append(" ")
            .append("WHERE ").append(updatedRecords.toString());

        ContentValues recordValues = new ContentValues();
        recordValues.put(PageSchema.STATUS, PageSchema.UPDATED);
        recordValues.put(PageSchema.ATTEMPTS, 0);

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Value rows are added for SENT, COMPLETE and UPDATED records. Only SENT and COMPLETE
            // records switch to UPDATED with attempts reset to 0, all in one transaction. The
            // schema has no uniqueness, so repeating a value inserts duplicate rows.
            db.execSQL(sql.toString(), new Object[] {
                String.valueOf(recordType), String.valueOf(recordName)
            });
            db.update(
                PageSchema.TABLE, recordValues, unupdatedRecordsQuery, null
            );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all mappings of the given value.
     */
    public void deleteValue(String recordType, String recordName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // This removes the pair from every record, not from a single page.
            WhereBuilder recordBuilder = WhereBuilder.newCondition()
                .equalsString(ValueSchema.RECORD_TYPE, recordType).and()
                .equalsString(ValueSchema.RECORD_NAME, recordName);
            db.delete(ValueSchema.TABLE, recordBuilder.toString(), null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void loadDetails(PageRecord record) throws JSONException {
        // Records never inserted, with a null id, are left untouched.
        if (record != null && record.getPageId() != null) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor dbCursor = db.query(
                false, PageSchema.TABLE, PageSchema.getDataAsList(),
                WhereBuilder.singleIntCondition(
                    PageSchema._ID, record.getPageId()
                ),
                null, null, null, null, null
            );
            try {
                // The primary-key match gives at most one row; a null DATA column sets json to
                // null.
                while (dbCursor.moveToNext()) {
                    byte[] dbExtra
                        = dbCursor.getBlob(0);
                    record.loadJson(dbExtra);
                }
            } finally {
                dbCursor.close();
            }

            dbCursor = db.query(
                false, ValueSchema.TABLE, ValueSchema.getValueAsList(),
                WhereBuilder.singleIntCondition(
                    ValueSchema.RECORD_ID, record.getPageId()
                ),
                null, null, null, null, null
            );
            try {
                while (dbCursor.moveToNext()) {
                    // Values are added to the record's existing sets rather than replacing them.
                    record.addValue(
                        dbCursor.getString(ValueSchema.TYPE_POSITION),
                        dbCursor.getString(ValueSchema.NAME_POSITION)
                    );
                }
            } finally {
                dbCursor.close();
            }
        }
    }

    public void markSent(PageRecord record) {
        if (record != null && record.getPageId() != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues recordValues = new ContentValues();
                recordValues.put(PageSchema.STATUS, PageSchema.SENT);
                db.update(
                    PageSchema.TABLE, recordValues,
                    WhereBuilder.singleIntCondition(
                        PageSchema._ID, record.getPageId()
                    ),
                    null
                );
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateAttempts(PageRecord record) {
        if (record != null && record.getPageId() != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues recordValues = new ContentValues();
                recordValues
                    .put(PageSchema.ATTEMPTS, record.getAttempts());
                db.update(
                    PageSchema.TABLE, recordValues,
                    WhereBuilder.singleIntCondition(
                        PageSchema._ID, record.getPageId()
                   ),
                    null
                );
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void markDone(PageRecord record, boolean completedSend) {
        if (record != null && record.getPageId() != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues recordValues = new ContentValues();
                // A record whose JSON was never set stores a null DATA column.
                recordValues.put(
                    PageSchema.DATA, record.toCompressedJson()
                );
                recordValues.put(PageSchema.STATUS, PageSchema.SENT);
                recordValues.put(PageSchema.ATTEMPTS, record.getAttempts());
                db.update(
                    PageSchema.TABLE, recordValues,
                    WhereBuilder.singleIntCondition(
                        PageSchema._ID, record.getPageId()
                    ),
                    null
                );
                // When the send completed, the record's value rows go in the same transaction as
                // the status change.
                if (completedSend) {
                    db.delete(
                        ValueSchema.TABLE,
                        WhereBuilder.singleIntCondition(
                            ValueSchema.RECORD_ID, record.getPageId()
                        ),
                        null
                    );
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign keys are switched on only for writable connections, which are the only ones that
        // delete.
        if ( !db.isReadOnly() ) {
            // Needed for ON DELETE CASCADE of the value table.
            db.execSQL("PRAGMA foreign_keys=ON");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.beginTransaction();
        try {
            PageSchema.createPageTable(sqliteDatabase);
            ValueSchema.createValueTable(sqliteDatabase);
            sqliteDatabase.setTransactionSuccessful();
        } finally {
            sqliteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            PageSchema.upgradePageTable(db, oldVersion, newVersion);
            ValueSchema.upgradeValueTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deleteIds(Iterator<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            while (ids.hasNext()) {
                WhereBuilder whereBuilder = WhereBuilder.newCondition()
                    .inList(PageSchema._ID, ids, 50);
                // Value rows of the deleted pages go too, through ON DELETE CASCADE, because
                // onOpen turns foreign keys on.
                db.delete(
                    PageSchema.TABLE, whereBuilder.toString(), null
                );
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The page table.
     */
    private static final class PageSchema {
        /**
         * The schema version passed to the helper.
         */
        public static final int DB_VERSION = 2;
        public static final String TABLE = "P";
        public static final String _ID = "_id";
        public static final String PAYLOAD = "p";
        public static final String TIMESTAMP = "m";
        public static final String STATUS = "s";
        public static final String DATA = "t";
        public static final String ATTEMPTS = "tsp";

        /**
         * These codes are stored in the STATUS column, so their numbers must not change while rows
         * exist.
         */
        public static final int NEW = 0;
        public static final int REQUEUED = 1;
        public static final int SENT = 2;
        public static final int COMPLETE = 3;
        public static final int UPDATED = 4;

        /**
         * These indexes hold only for projections that begin with _ID and PAYLOAD.
         */
        private static final class Position {
            public static final int _ID = 0;
            public static final int PAYLOAD = 1;
            public static final int STATUS = 2;
            public static final int ATTEMPTS = 3;
        }

        private static void createIndex(SQLiteDatabase db, String column) {
            // For example, createIndex(db, STATUS) runs "CREATE INDEX P_s_idx ON P(s);".
            db.execSQL(
                "CREATE INDEX " + TABLE + '_' + column + "_idx ON " + TABLE
                + '(' + column + ");"
            );
        }

        public static void createPageTable(SQLiteDatabase db) {
            db.execSQL(
                "CREATE TABLE " + TABLE + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PAYLOAD + " BLOB NOT NULL, "
                + TIMESTAMP + " INTEGER NOT NULL, "
                + STATUS + " INTEGER, "
                + DATA + " BLOB, "
                + ATTEMPTS + " INTEGER NOT NULL DEFAULT 0"
                + ");"
            );
            // Index on the status column.
            createIndex(db, STATUS);
        }

        public static void upgradePageTable(
                SQLiteDatabase db, int oldVersion, int newVersion) {
            // This adds ATTEMPTS to databases created at version 1, with existing rows set to 0.
            // New databases get the column from createPageTable, so the two definitions must
            // match.
            if ( newVersion >= 2 && oldVersion < 2 ) {
                db.execSQL(
                    "ALTER TABLE " + TABLE + " ADD COLUMN " + ATTEMPTS
                    + " INTEGER NOT NULL DEFAULT 0;"
                );
            }
        }

        public static String[] getPayloadAsList() {
            return new String[] { _ID, PAYLOAD, STATUS, ATTEMPTS };
        }

        public static String[] getPayloadAndTimestampAsList() {
            return new String[] { _ID, PAYLOAD, TIMESTAMP, ATTEMPTS };
        }

        public static String[] getTextAsList() {
            return new String[] { _ID, PAYLOAD, TIMESTAMP, DATA, ATTEMPTS };
        }

        public static String[] getDataAsList() {
            return new String[] { DATA };
        }
    }

    /**
     * Values mapped to page records.
     */
    private static final class ValueSchema {
        public static final String TABLE = "PPP";
        public static final String _ID = "_id";
        public static final String RECORD_ID = "pi";
        public static final String RECORD_TYPE = "rt";
        public static final String RECORD_NAME = "rn";

        public static final int TYPE_POSITION = 0;
        public static final int NAME_POSITION = 1;

        public static void createValueTable(SQLiteDatabase db) {
            db.execSQL(
                "CREATE TABLE " + TABLE + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RECORD_ID + " INTEGER REFERENCES " + PageSchema.TABLE
                    + " ON DELETE CASCADE, "
                + RECORD_TYPE + " TEXT NOT NULL, "
                + RECORD_NAME + " TEXT NOT NULL"
                + ");"
            );
        }

        public static void upgradeValueTable(
                SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public static String[] getValueAsList() {
            return new String[] { RECORD_TYPE, RECORD_NAME };
        }
    }
}
