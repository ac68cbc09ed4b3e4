package com.dalrito.adboost.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrito.adboost.AdNet;
import com.dalrito.sdk.storage.DiagnosticLog;

import java.util.EnumSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDatabase extends SQLiteOpenHelper {

    /**
     * code matches the letter stored in column g of table I.
     */
    public static enum Gender {

        MALE   ('m'),
        FEMALE ('f');

        public final char code;

        private Gender(char code) {
            this.code = code;
        }

    }

    /**
     * Table I holds a single row:
     *
     *   g_a  INTEGER NOT NULL  // non-zero when targeting is enabled
     *   a    INTEGER           // age, or null
     *   g    TEXT              // gender ("m" or "f"), or null
     *
     * Table M lists the ad networks excluded from targeting:
     *
     *   _id INTEGER PRIMARY KEY AUTOINCREMENT
     *   m   TEXT NOT NULL  // "g" for gender, "a" for age
     *   an  TEXT NOT NULL  // AdNet name
     */
    private static final class ProfileTable {

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE I ("
                    +     "g_a INTEGER NOT NULL,"
                    +     "a INTEGER,"
                    +     "g TEXT"
                    +   ");"
            );
            // Seeds the one row saveProfile updates and loadProfile expects: g_a 0 means targeting
            // off, with age and gender null.
            ContentValues defaultValues = new ContentValues();
            defaultValues.put("g_a", 0);
            db.insert("I", null, defaultValues);
        }

        public static void upgradeTable(SQLiteDatabase db,
                                        int oldVersion, int newVersion) {
        }

    }

    private static final class NetworkTable {

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE M ("
                    +     "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +     "m TEXT NOT NULL,"
                    +     "an TEXT NOT NULL"
                    +   ");"
            );
        }

        public static void upgradeTable(SQLiteDatabase db,
                                        int oldVersion, int newVersion) {
        }

    }

    private static ProfileDatabase instance = null;

    private ProfileDatabase(Context context) {
        // Opens in.db at version 1 with the default cursor factory.
        super(context, "in.db", null, 1);
    }

    public static ProfileDatabase getInstance(Context context) {
        if (instance == null) instance = new ProfileDatabase(context);
        return instance;
    }

    public void saveProfile(JSONObject source) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            // targeting enabled flag
            boolean enabled;
            int enabledInt = source.getInt("g_a");
            enabled = (enabledInt != 0);
            values.put("g_a", enabledInt);
            // age
            JSONObject dest = source.getJSONObject("a_i");
            Integer age;
            // isNull is true both for a missing key and for an explicit JSON null.
            if (dest.isNull("a")) {
                age = null;
                values.putNull("a");
            } else {
                age = dest.getInt("a");
                values.put("a", age);
            }
            // gender
            Gender gender;
            if (dest.isNull("g")) {
                gender = null;
                values.putNull("g");
            } else {
                String val = dest.getString("g");
                values.put("g", val);
                // The raw text is stored, but anything other than "m" becomes FEMALE in memory,
                // while loadProfile later reads text other than "m" or "f" as no gender.
                gender = ("m".equals(val) ? Gender.MALE : Gender.FEMALE);
            }
            db.update("I", values, null, null);

            EnumSet<AdNet> genderExcluded = EnumSet.noneOf(AdNet.class);
            EnumSet<AdNet> ageExcluded    = EnumSet.noneOf(AdNet.class);
            // The exclusion list is replaced wholesale rather than merged.
            db.delete("M", null, null);
            if (source.has("m")) {
                ContentValues networkValues = new ContentValues();
                JSONObject mediation = source.getJSONObject("m");
                for (Iterator<String> i = mediation.keys(); i.hasNext();) {
                    String m = i.next();
                    // Any key other than "g" goes to the age set and its text is stored in column
                    // m; e.g. key "x" excludes its networks from age now, but loadProfile later
                    // ignores rows with m = "x".
                    EnumSet<AdNet> excluded = "g".equals(m) ? genderExcluded : ageExcluded;
                    // networkValues is reused: m is set once per key and an is overwritten for
                    // each name.
                    networkValues.put("m", m);
                    JSONArray list = mediation.getJSONArray(m);
                    for (int j=0,count=list.length(); j<count; j++) {
                        String adNetName = list.getString(j);
                        try {
                            // valueOf throws for an unknown name, so that name is logged and
                            // neither added nor stored, and the loop moves on to the next name.
                            excluded.add(AdNet.valueOf(adNetName));
                            networkValues.put("an", adNetName);
                            db.insert("M", null, networkValues);
                        } catch (IllegalArgumentException e) {
                            DiagnosticLog.logErrorWithDetails(331, e,
                                    332, adNetName, m);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
            // Published before endTransaction commits, and only when no JSONException escaped
            // above.
            SdkInitializer.setProfile(new TargetingProfile(enabled, gender, age,
                                                           genderExcluded, ageExcluded));
        } catch (JSONException e) {
            DiagnosticLog.logErrorWithDetails(266, e, 265);
        } finally { db.endTransaction(); }
    }

    /**
     * Without exactly one row in I, this returns targeting disabled with no age, no gender and no
     * exclusions.
     */
    public TargetingProfile loadProfile() {
        boolean enabled = false;
        Integer age = null;
        Gender gender = null;

        Cursor c = getReadableDatabase().query("I", new String[] { "g_a", "a", "g" },
                                               null, null, null, null, null);
        boolean reset = false;
        try {
            if (c.getCount() == 1) {
                c.moveToFirst();
                enabled = (c.getInt(0) != 0);
                if (!c.isNull(1)) {
                    age = c.getInt(1);
                }
                if (!c.isNull(2)) {
                    String genderStr = c.getString(2);
                    if (genderStr.equals("m")) {
                        gender = Gender.MALE;
                    } else if (genderStr.equals("f")) {
                        gender = Gender.FEMALE;
                    } else {
                        // Unknown gender text is logged and gender stays null.
                        DiagnosticLog.logEvent(266,
                                267, genderStr);
                    }
                }
            } else {
                reset = true;
            }
        } finally { c.close(); }
        if (reset) {
            // Recreate the profile table when it doesn't hold exactly one row.
            getWritableDatabase().execSQL("DROP TABLE I");
            ProfileTable.createTable(getWritableDatabase());
        }

        EnumSet<AdNet> genderExcluded = EnumSet.noneOf(AdNet.class);
        EnumSet<AdNet> ageExcluded = EnumSet.noneOf(AdNet.class);
        // Exclusions are read only when there is an age or gender to withhold; otherwise ageFor
        // and genderFor return null anyway.
        if (age != null || gender != null) {
            c = getReadableDatabase().query("M", new String[] { "m", "an" },
                                            null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    try {
                        String m = c.getString(0);
                        // A stored name that no longer matches an AdNet throws here and that row
                        // is skipped silently.
                        AdNet adNet = AdNet.valueOf(c.getString(1));
                        // Rows whose m is neither "a" nor "g" are ignored.
                        if (m.equals("a")) {
                            ageExcluded.add(adNet);
                        } else if (m.equals("g")) {
                            genderExcluded.add(adNet);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            } finally { c.close(); }
        }

        return new TargetingProfile(enabled, gender, age, genderExcluded, ageExcluded);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so either both exist afterward or neither
        // does.
        db.beginTransaction();
        try {
            ProfileTable.createTable(db);
            NetworkTable.createTable(db);
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            ProfileTable.upgradeTable(db, oldVersion, newVersion);
            NetworkTable.upgradeTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

}
