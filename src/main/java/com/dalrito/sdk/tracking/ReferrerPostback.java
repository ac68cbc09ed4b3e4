package com.dalrito.sdk.tracking;

import android.content.Context;
import android.net.Uri;

import com.dalrito.adboost.internal.Endpoints;
import com.dalrito.http.HttpClient;
import com.dalrito.sdk.SdkBootReceiver;
import com.dalrito.sdk.storage.DiagnosticLog;

/**
 * Sends an install referrer to a partner's postback URL when its utm_source names the partner.
 * The URL is the optional string resource of that name, read as AdBoost's server URL settings;
 * without it nothing is sent.
 */
final class ReferrerPostback {
    private ReferrerPostback() {
    }

    static void send(String partner, String urlResource, final String referrer) {
        if (referrer == null || !partner.equalsIgnoreCase(Uri.parse("?" + referrer).getQueryParameter("utm_source"))) {
            return;
        }
        final String url = readUrl(urlResource);
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new HttpClient(url, null, null).requestText("", referrer, false);
                } catch (Exception e) {
                    DiagnosticLog.logError(904, e);
                }
            }
        }).start();
    }

    private static String readUrl(String urlResource) {
        Context context = SdkBootReceiver.getAppContext();
        return context == null ? null : Endpoints.url(context, urlResource, null);
    }
}
