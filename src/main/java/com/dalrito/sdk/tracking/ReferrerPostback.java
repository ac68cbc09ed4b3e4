package com.dalrito.sdk.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalrito.http.HttpClient;
import com.dalrito.sdk.SdkBootReceiver;
import com.dalrito.sdk.storage.DiagnosticLog;

/**
 * Sends an install referrer to a partner's postback URL when its utm_source names the partner.
 * The URL is the manifest meta-data under metaKey; without it nothing is sent.
 */
final class ReferrerPostback {
    private ReferrerPostback() {
    }

    static void send(String partner, String metaKey, final String referrer) {
        if (referrer == null || !partner.equalsIgnoreCase(Uri.parse("?" + referrer).getQueryParameter("utm_source"))) {
            return;
        }
        final String url = readUrl(metaKey);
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

    private static String readUrl(String metaKey) {
        Context context = SdkBootReceiver.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
