package com.dalrito;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test helper: the SDKs keep process-wide singletons bound to a context, while Robolectric gives
 * every test a new application. Dropping them makes each test start like a new process.
 */
public final class Singletons {
    private static final String[][] FIELDS = {
        {"com.dalrito.adboost.mediation2.SessionManager", "instance"},
        {"com.dalrito.adboost.internal.ProfileDatabase", "instance"},
        {"com.dalrito.adboost.internal.AdEventStore", "instance"},
        {"com.dalrito.adboost.internal.ConfigLoader", "instance"},
        {"com.dalrito.sdk.EventStore", "instance"},
        {"com.dalrito.sdk.SdkSettings", "instance"},
        {"com.dalrito.sdk.events.PendingDatabase", "instance"},
        {"com.dalrito.sdk.storage.DeviceIds", "instance"},
        {"com.dalrito.sdk.PageDatabase", "instance"},
        {"com.dalrito.sdk.AnalyticsDatabase", "instance"},
        {"com.dalrito.sdk.SdkBootReceiver", "appContext"},
    };

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String[] field : FIELDS) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            Object instance = f.get(null);
            if (instance instanceof com.dalrito.adboost.mediation2.SessionManager) {
                ((com.dalrito.adboost.mediation2.SessionManager) instance).pauseUpdates();
            }
            if (instance instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance).close();
            }
            f.set(null, null);
        }
        Field profile = Class.forName("com.dalrito.adboost.internal.SdkInitializer").getDeclaredField("profile");
        profile.setAccessible(true);
        profile.set(null, new com.dalrito.adboost.internal.TargetingProfile(false, null, null));
        Field registry = Class.forName("com.dalrito.adboost.mediation.AdNetRegistry").getDeclaredField("registry");
        registry.setAccessible(true);
        ((Map<?, ?>) registry.get(null)).clear();
    }
}
