/*
 * Turns each incoming Intent into a JSON ad event and queues it in the AdEventStore singleton,
 * which getPendingData reads back and flush trims. onIntent needs the RT and AT int extras and
 * stores nothing without them. flush deletes only up to the highest row id the last getPendingData
 * read, so with no read beforehand it deletes nothing.
 */
package com.dalrito.adboost.internal;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dalrito.sdk.SdkListener;
import com.dalrito.sdk.storage.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReceiver extends SdkListener {

    public AdEventReceiver(Context context) {
        super(context);
    }

    @Override
    public String getId() {
        // The same string onIntent writes into every event under key [279].
        return "1.6.9";
    }

    @Override
    public void onIntent(Intent intent) {
        // -1 is the default for an absent extra, so an intent carrying RT = -1 is dropped the same
        // way.
        int endpoint = intent.getIntExtra("RT", -1);
        if (endpoint == -1) {
            DiagnosticLog.logEvent(266, 268);
            return;
        }
        int eventType = intent.getIntExtra("AT", -1);
        if (eventType == -1) {
            DiagnosticLog.logEvent(266, 278);
            return;
        }

        JSONObject event;
        try {
            event = new JSONObject();
            event.put("[279]", "1.6.9");
            event.put("[270]", intent.getLongExtra("TS", 0L));
            event.put("[271]", endpoint);
            // A missing AN extra yields null, and org.json's put with a null value leaves the key
            // out.
            event.put("[272]", intent.getStringExtra("AN"));
            byte[] ad = intent.getByteArrayExtra("AD");
            if (ad != null) {
                // NO_WRAP keeps the Base64 text on one line; without an AD extra the key is
                // omitted.
                String adStr = new String(Base64.encode(ad, Base64.NO_WRAP));
                event.put("[273]", adStr);
            }
            // bit 0: AU extra, bit 1: GU extra
            int flags = 0;
            if (intent.getBooleanExtra("AU", false)) flags |= 1;
            // Example: AU true and GU false gives 1; both true gives 3.
            if (intent.getBooleanExtra("GU", false)) flags |= 1 << 1;
            event.put("[274]", flags);
            event.put("[277]", eventType);

            //persist to adevent table
            AdEventStore adEventStore = AdEventStore.getInstance(context);
            adEventStore.addEvent(event);
        } catch (JSONException e) {
            // On a JSON error the event is not stored.
            DiagnosticLog.logErrorWithDetails(266, e, 269);
            return;
        }
    }

    @Override
    public JSONArray getPendingData() {
        // Reading also raises the store's read mark, which bounds what flush later deletes.
        AdEventStore adEventStore = AdEventStore.getInstance(context);
        return adEventStore.getEvents();
    }

    @Override
    public void flush() {
        AdEventStore adEventStore = AdEventStore.getInstance(context);
        // Deletes the rows getPendingData returned; rows added since stay pending.
        adEventStore.clearEvents();
    }

}
