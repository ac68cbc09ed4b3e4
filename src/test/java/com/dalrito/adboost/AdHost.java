package com.dalrito.adboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.dalrito.Singletons;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.mediation2.SessionManager;
import com.dalrito.sdk.EventStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.StandInBackend;

/**
 * Test helper: an activity with AdBoost started against the stand-in backend, a listener that
 * records what it gets, and the analytics events stored so far.
 */
final class AdHost {
    private AdHost() {
    }

    /**
     * Resets the singletons and starts and clears the backend before building the activity, so
     * nothing carries over from an earlier test.
     */
    static Activity newActivity() throws Exception {
        Singletons.reset();
        StandInBackend.start();
        StandInBackend.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return activity;
    }

    /** Stores a mediation config as if an earlier start had fetched it. */
    static void storeConfig(Context context, JSONObject config) {
        // The preference file and keys must match what AdBoost reads. The timestamp is now, so the
        // config counts as freshly fetched. commit writes synchronously, before start runs.
        context.getSharedPreferences("AdBoost.Mediation", 0).edit()
                .putLong("timestamp", System.currentTimeMillis())
                .putString("configuration", config.toString()).commit();
    }

    /** Starts AdBoost and waits until the mediation config is applied. */
    static boolean start(Context activity) throws InterruptedException {
        boolean first = AdBoost.appStarted(activity);
        // A non-null banner ranking marks the config as applied.
        waitFor(() -> SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER) != null);
        return first;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each. It returns without failing if the condition
        // never holds, leaving the caller's asserts to fail. The last idle runs tasks posted
        // during the final check.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, as the app's time goes on. */
    static void idle(long millis) throws InterruptedException {
        // Uses wall-clock time, not Robolectric's scheduler clock.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad events that reached the analytics SDK's service so far. */
    static List<JSONObject> adEvents(Context context) throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // getNextStartedService consumes each intent, so a call returns only events queued since
        // the previous call; non-ad events are dropped.
        for (android.content.Intent intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService();
                intent != null; intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) {
            String json = intent.getStringExtra("ED");
            if (json != null && new JSONObject(json).optString("class").equals("ad")) {
                events.add(new JSONObject(json));
            }
        }
        return events;
    }

    /** Records the listener calls, as "received", "failed:REASON,REASON", "shown", "clicked", "dismissed". */
    static class Recorder implements IAdListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void adReceived() {
            calls.add("received");
        }

        @Override
        public void adFailed(AdError... errors) {
            StringBuilder reasons = new StringBuilder("failed:");
            // Null errors give "failed:" alone. Otherwise each error is "adnet reason",
            // comma-joined, e.g. "failed:AdMob INTEGRATION,MoPub NO_FILL".
            for (int i = 0; errors != null && i < errors.length; i++) {
                reasons.append(i > 0 ? "," : "").append(errors[i].adnet).append(' ').append(errors[i].reason);
            }
            calls.add(reasons.toString());
        }

        @Override
        public void adShown() {
            calls.add("shown");
        }

        @Override
        public void adClicked() {
            calls.add("clicked");
        }

        @Override
        public void adDismissed() {
            calls.add("dismissed");
        }

        boolean has(String call) {
            return calls.contains(call);
        }
    }
}
