package com.dalrito.sdk.tracking;

/**
 * Smadex install postbacks, to the URL in the optional string resource smadex_url.
 */
public final class SmadexTracker {
    private SmadexTracker() {
    }

    public static void handleReferrer(String referrer) {
        ReferrerPostback.send("smadex", "smadex_url", referrer);
    }
}
