package com.dalrito.sdk.storage;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Asks Google Play services for the advertising id.
 */
public final class AdvertisingIdProvider {
    private AdvertisingIdProvider() {
    }

    /**
     * The advertising id and the user's opt-out; the id is null when it could not be had.
     */
    public static class AdvertisingInfo {
        private final String advertisingId;
        private final boolean optOut;

        public AdvertisingInfo(String advertisingId, boolean optOut) {
            this.advertisingId = advertisingId;
            this.optOut = optOut;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isOptOut() {
            return optOut;
        }
    }

    /**
     * Blocks on Play services, so it must not run on the main thread.
     */
    public static AdvertisingInfo fetch(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            DiagnosticLog.logError(905, e);
            return new AdvertisingInfo(null, false);
        }
    }
}
