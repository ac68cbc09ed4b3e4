package com.dalrito.sdk.tracking;

/**
 * PocketMath install postbacks, to the URL in the optional string resource pocketmath_url.
 */
public final class PocketMathTracker {
    private PocketMathTracker() {
    }

    public static void handleReferrer(String referrer) {
        ReferrerPostback.send("pocketmath", "pocketmath_url", referrer);
    }
}
