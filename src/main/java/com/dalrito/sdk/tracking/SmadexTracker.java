package com.dalrito.sdk.tracking;

/**
 * Smadex install postbacks, to the URL in the manifest meta-data com.dalrito.smadexUrl.
 */
public final class SmadexTracker {
    private SmadexTracker() {
    }

    public static void handleReferrer(String referrer) {
        ReferrerPostback.send("smadex", "com.dalrito.smadexUrl", referrer);
    }
}
