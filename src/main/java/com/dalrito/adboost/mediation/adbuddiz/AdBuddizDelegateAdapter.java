/*
 * Translates AdBuddiz SDK callbacks into IAdListener events. Caching maps to received, and show,
 * click and hide map to shown, clicked and dismissed. A show failure becomes an AdError whose code
 * and message are the AdBuddiz error's ordinal and name, with a reason category chosen by
 * toErrorReason.
 */
package com.dalrito.adboost.mediation.adbuddiz;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

public class AdBuddizDelegateAdapter implements AdBuddizDelegate {
    private IAdListener listener;

    public AdBuddizDelegateAdapter(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void didCacheAd() {
        listener.adReceived();
    }

    @Override
    public void didClick() {
        listener.adClicked();
    }

    @Override
    public void didFailToShowAd(AdBuddizError reason) {
        // Example: NO_MORE_AVAILABLE_ADS gives reason NO_FILL, the message "NO_MORE_AVAILABLE_ADS"
        // and its enum position as the code.
        AdError error = new AdError(AdNet.AdBuddiz,
            toErrorReason(reason), reason.ordinal(), reason.name());
        listener.adFailed(error);
    }

    @Override
    public void didHideAd() {
        listener.adDismissed();
    }

    @Override
    public void didShowAd() {
        listener.adShown();
    }

    /**
     * Groups the errors into setup mistakes (INTEGRATION), config state, blocked placement,
     * network, no fill and rate limiting; any constant not listed falls through to UNKNOWN after
     * the switch.
     */
    private ErrorReason toErrorReason(AdBuddizError reason) {
        switch (reason) {
            case UNSUPPORTED_ANDROID_SDK:
            case ACTIVITY_PARAMETER_IS_NULL:
            case MISSING_INTERNET_PERMISSION_IN_MANIFEST:
            case MISSING_PUBLISHER_KEY:
            case MISSING_ADBUDDIZ_ACTIVITY_IN_MANIFEST:
            case INVALID_PUBLISHER_KEY:
                return ErrorReason.INTEGRATION;

            case CONFIG_NOT_READY:
            case CONFIG_EXPIRED:
                return ErrorReason.CONFIGURATION;

            case PLACEMENT_BLOCKED:
                return ErrorReason.ACCESS_BLOCKED;

            case NO_NETWORK_AVAILABLE:
                return ErrorReason.NETWORK;

            case NO_MORE_AVAILABLE_CACHED_ADS:
            case NO_MORE_AVAILABLE_ADS:
                return ErrorReason.NO_FILL;

            case SHOW_AD_CALLS_TOO_CLOSE:
                return ErrorReason.FREQUENT_REQUESTS;

            case UNKNOWN_EXCEPTION_RAISED:
                return ErrorReason.UNKNOWN;
        }
        return ErrorReason.UNKNOWN;
    }
}
