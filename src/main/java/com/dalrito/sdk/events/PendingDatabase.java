/*
 * A singleton SQLiteOpenHelper over "pd.db" with two tables keyed by instance id. PM holds queued
 * events, each with a type code, evaluation time, cooldown and duration, and CM holds at most one
 * cooldown value per instance. TimedEventReceiver stores elapsedRealtime milliseconds in the time
 * columns and gives cooldown values special meanings; getCooldown returns -1 when there is no row.
 * Queries build WHERE clauses with WhereBuilder, and MIN queries return -1 on an empty set. Only
 * clearAll, onCreate and onUpgrade run in transactions; the other writes go straight to the
 * writable database.
 */
package com.dalrito.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;

import com.dalrito.sdk.ResultCode;
import com.dalrito.sdk.storage.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class PendingDatabase extends SQLiteOpenHelper {

	/**
	 * Column names and DDL for the PM table; the index on the instance id serves the per-instance
	 * queries.
	 */
	private static final class PendingSchema {

		private static final String TABLE_NAME = "PM";

		private static final String ID = BaseColumns._ID;

		private static final String INSTANCE_ID = "di";

		private static final String MEASURE_TYPE = "mc";
		private static final String EVALUATION_TIME = "mt";
		private static final String COOLDOWN_TIME = "mct";
		private static final String MEASURE_DURATION = "mtd";

		public static void createPendingTable(SQLiteDatabase db) {
			db.execSQL(
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ INSTANCE_ID + " INTEGER NOT NULL, "
				+ MEASURE_TYPE + " INTEGER NOT NULL, "
				+ EVALUATION_TIME + " INTEGER NOT NULL, "
				+ COOLDOWN_TIME	+ " INTEGER NOT NULL, "
				+ MEASURE_DURATION + " INTEGER NOT NULL"
				+ ");");

			createIndex(db, INSTANCE_ID);
		}

		/**
		 * Empty; the helper is opened at version 1, so there is no older schema to migrate.
		 */
		public static void upgradePendingTable(
			SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * The index is named after the table and column, for example PM_di_idx.
		 */
		private static void createIndex(SQLiteDatabase db, String column) {
			db.execSQL(
				"CREATE INDEX " + TABLE_NAME + '_' + column + "_idx ON " +
					TABLE_NAME + '(' + column + ");");
		}
	}

	/**
	 * INSTANCE_ID is the primary key, so saveCooldown's CONFLICT_REPLACE keeps one row per
	 * instance.
	 */
	private static final class CooldownSchema {

		private static final String TABLE_NAME = "CM";

		private static final String INSTANCE_ID = "di";

		private static final String COOLDOWN_TIME = "cm";

		public static void createCooldownTable(SQLiteDatabase db) {
			db.execSQL(
				"CREATE TABLE " + TABLE_NAME + " ("
				+ INSTANCE_ID + " INTEGER PRIMARY KEY, "
				+ COOLDOWN_TIME + " INTEGER NOT NULL"
				+ ");");
		}

		public static void upgradeCooldownTable(
			SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Created lazily by getInstance with the first context passed. release closes it but keeps the
	 * reference, and SQLiteOpenHelper reopens on the next database access.
	 */
	private static PendingDatabase instance = null;

	private PendingDatabase(Context context) {
		super(context, "pd.db", null, 1);
	}

	public static PendingDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PendingDatabase(context);
		}

		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.close();
		}
	}

	public boolean hasEntries(int instanceId) {
		return exists(PendingSchema.INSTANCE_ID, instanceId);
	}

	/**
	 * Earliest evaluation time among this instance's rows, or -1 when it has none.
	 */
	public long getNextTime(int instanceId) {
		return queryMin(instanceId, PendingSchema.EVALUATION_TIME, -1);
	}

	/**
	 * Smallest per-entry cooldown among this instance's rows, or -1 when it has none.
	 */
	public long getNextCooldownTime(int instanceId) {
		return queryMin(instanceId, PendingSchema.COOLDOWN_TIME, -1);
	}

	/**
	 * Selects rows whose cooldown is at most the given value; TimedEventReceiver passes the time
	 * elapsed since the cooldown began, not a clock reading.
	 */
	public List<Entry> getReadyByCooldown(int instanceId, long elapsedRealtime) {
		return queryEntries(
			WhereBuilder.newCondition()
				.equalsInt(PendingSchema.INSTANCE_ID, instanceId)
				.and().lessOrEqualLong(PendingSchema.COOLDOWN_TIME, elapsedRealtime));
	}

	/**
	 * Selects rows whose evaluation time is at or before the given elapsedRealtime value.
	 */
	public List<Entry> getReadyByTime(int instanceId, long elapsedRealtime) {
		return queryEntries(
			WhereBuilder.newCondition()
				.equalsInt(PendingSchema.INSTANCE_ID, instanceId)
				.and().lessOrEqualLong(PendingSchema.EVALUATION_TIME, elapsedRealtime));
	}

	public List<Entry> getAllFor(int instanceId) {
		return queryEntries(
			WhereBuilder.newCondition().equalsInt(PendingSchema.INSTANCE_ID, instanceId));
	}

	public void deleteEntry(Entry entry) {
		final String where = WhereBuilder.singleIntCondition(PendingSchema.ID, entry.getId());

		final SQLiteDatabase db = getWritableDatabase();
		db.delete(PendingSchema.TABLE_NAME, where, null);
	}

	public void insertEntry(
		int instanceId, ResultCode measure, long time, long cooldown, long duration) {
		final ContentValues values = new ContentValues();
		values.put(PendingSchema.INSTANCE_ID, instanceId);
		values.put(PendingSchema.MEASURE_TYPE, measure.getCode());
		values.put(PendingSchema.EVALUATION_TIME, time);
		values.put(PendingSchema.COOLDOWN_TIME, cooldown);
		values.put(PendingSchema.MEASURE_DURATION, duration);

		getWritableDatabase().insert(PendingSchema.TABLE_NAME, null, values);
	}

	/**
	 * Both values are numbers, so concatenating them needs no quoting. A delta of 30000 moves
	 * every evaluation time of that instance 30 s later and leaves cooldowns unchanged.
	 */
	public void incrementTime(int instanceId, long delta) {
		StringBuilder s = new StringBuilder();
		s.append("UPDATE ").append(PendingSchema.TABLE_NAME).append(" SET ")
			.append(PendingSchema.EVALUATION_TIME).append('=')
			.append(PendingSchema.EVALUATION_TIME).append('+').append(delta)
			.append(" WHERE ").append(PendingSchema.INSTANCE_ID).append('=').append(instanceId);

		getWritableDatabase().execSQL(s.toString());
	}

	/**
	 * Matches the type across all instance ids.
	 */
	public boolean hasEntryOfType(ResultCode type) {
		return exists(PendingSchema.MEASURE_TYPE, type.getCode());
	}

	public void saveCooldown(int instanceId, long cooldown) {
		final ContentValues values = new ContentValues();
		values.put(CooldownSchema.INSTANCE_ID, instanceId);
		values.put(CooldownSchema.COOLDOWN_TIME, cooldown);

		// Replace any existing cooldown record
		getWritableDatabase().insertWithOnConflict(
			CooldownSchema.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteCooldown(int instanceId) {
		final String where = WhereBuilder.singleIntCondition(CooldownSchema.INSTANCE_ID, instanceId);

		getWritableDatabase().delete(CooldownSchema.TABLE_NAME, where, null);
	}

	/**
	 * Returns the stored value, or -1 when the instance has no row; a stored -1 would look the
	 * same as no row.
	 */
	public long getCooldown(int instanceId) {
		final String where = WhereBuilder.singleIntCondition(CooldownSchema.INSTANCE_ID, instanceId);

		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(
			false, CooldownSchema.TABLE_NAME,
			new String[] { CooldownSchema.COOLDOWN_TIME },
			where, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}

		return -1;
	}

	/**
	 * Both tables are emptied in one transaction, so a failure clears neither.
	 */
	public void clearAll() {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			db.delete(PendingSchema.TABLE_NAME, null, null);
			db.delete(CooldownSchema.TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Both tables are created in one transaction, so a partly built schema is not kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			PendingSchema.createPendingTable(db);
			CooldownSchema.createCooldownTable(db);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();

		try {
			PendingSchema.upgradePendingTable(db, oldVersion, newVersion);
			CooldownSchema.upgradeCooldownTable(db, oldVersion, newVersion);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The selected columns are in the order of Entry's constructor parameters; with no ORDER BY,
	 * rows come back in no guaranteed order.
	 */
	private List<Entry> queryEntries(WhereBuilder builder) {

		final SQLiteDatabase db = getReadableDatabase();

		final String[] columns = {
			PendingSchema.ID, PendingSchema.MEASURE_TYPE,
			PendingSchema.EVALUATION_TIME, PendingSchema.COOLDOWN_TIME, PendingSchema.MEASURE_DURATION
		};

		final Cursor cursor = db.query(
			false, PendingSchema.TABLE_NAME,
			columns, builder.toString(), null, null, null, null, null);

		final List<Entry> result = new ArrayList<Entry>();
		try {
			while (cursor.moveToNext()) {
				result.add(new Entry(
					cursor.getInt(0),
					cursor.getInt(1),
					cursor.getLong(2),
					cursor.getLong(3),
					cursor.getLong(4)
				));
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * MIN over no rows yields one row holding NULL, which becomes defaultValue.
	 */
	private long queryMin(int instanceId, String column, long defaultValue) {

		final SQLiteDatabase db = getReadableDatabase();

		final String[] columns =
			{ "MIN(" + column + ")" };

		final String where =
			WhereBuilder.singleIntCondition(PendingSchema.INSTANCE_ID, instanceId);

		final Cursor cursor = db.query(
			false, PendingSchema.TABLE_NAME,
			columns, where, null, null, null, null, null);
		try {
			cursor.moveToNext();

			if (!cursor.isNull(0)) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}

		return defaultValue;
	}

	/**
	 * LIMIT 1 stops at the first match, since only existence matters.
	 */
	private boolean exists(String filterColumn, int filterValue) {

		final SQLiteDatabase db = getReadableDatabase();

		final Cursor cursor = db.query(
			false, PendingSchema.TABLE_NAME,
			new String[] { PendingSchema.ID },
			WhereBuilder.singleIntCondition(filterColumn, filterValue), null, null, null, null, "1");
		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	/**
	 * An immutable view of one PM row, with the type code turned into a ResultCode.
	 */
	public static class Entry {
		private final int id;
		private final ResultCode type;
		private final long time;
		private final long duration;

		public Entry(int id, int type, long time, long cooldown, long duration) {
			this.id = id;
			this.type = ResultCode.fromCode(type);
			this.time = time;
			this.duration = duration;
		}

		/**
		 * time minus duration is the insertion time. An entry inserted at 10000 with duration
		 * 60000 has time 70000, and at elapsedRealtime 130000 this returns (130000 - 10000) / 1000
		 * = 120. incrementTime shifts this start as well.
		 */
		public long getElapsedSeconds() {
			long endTime = time - duration;
			return (SystemClock.elapsedRealtime() - endTime) / 1000;
		}

		public int getId() {
			return id;
		}

		public ResultCode getType() {
			return type;
		}
	}

}
