package com.dalrito.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs SdkService as Robolectric runs a service, one instance per started intent, until
 * its worker is done and it stops itself, and then destroys it as the system does; reads what the
 * events store holds.
 */
final class SdkHost {
    private SdkHost() {
    }

    /** Delivers every intent started for the service so far, and those they start in turn. */
    static List<ServiceController<SdkService>> drain(Application app) throws InterruptedException {
        List<ServiceController<SdkService>> run = new ArrayList<ServiceController<SdkService>>();
        // A delivered intent may start further services, so the queue is read again after each one
        // until it is empty.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            run.add(deliver(next));
        }
        return run;
    }

    static ServiceController<SdkService> deliver(Intent intent) throws InterruptedException {
        final ServiceController<SdkService> controller = Robolectric.buildService(SdkService.class, intent).create();
        controller.startCommand(0, 1);
        // The worker runs on its own thread. Destroy only after the service has stopped itself, so
        // all its work has run first.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        return controller.destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 1000 rounds of 10 ms, about 10 s. It returns without failing when the
        // condition never holds, and the caller's asserts catch that.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Tasks that the worker posts to the paused main looper run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<JSONObject> events(Context context, EventStore.EDB edb) throws JSONException {
        List<JSONObject> events = new ArrayList<JSONObject>();
        Cursor cursor = EventStore.getInstance(context).getReadableDatabase()
                .query(edb.table(), new String[] {EventStore.JSON}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    static List<String> names(Context context, EventStore.EDB edb, String field) throws JSONException {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : events(context, edb)) {
            names.add(event.optString("class") + ":" + event.optString(field));
        }
        return names;
    }
}
