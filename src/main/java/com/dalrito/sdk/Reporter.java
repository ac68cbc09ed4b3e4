package com.dalrito.sdk;

/**
 * Hands ad events to the analytics SDK.
 */
public final class Reporter {
    private Reporter() {
    }

    public static void report(AdEventBuilder event) {
        // Throws IllegalStateException when the SDK has not been started through SdkBootReceiver.
        SdkBootReceiver.getEventTracker().sendRawEvent(event.build());
    }
}
