package com.dalrito.sdk.tracking;

/**
 * PocketMath install postbacks, to the URL in the manifest meta-data com.dalrito.pocketmathUrl.
 */
public final class PocketMathTracker {
    private PocketMathTracker() {
    }

    public static void handleReferrer(String referrer) {
        ReferrerPostback.send("pocketmath", "com.dalrito.pocketmathUrl", referrer);
    }
}
