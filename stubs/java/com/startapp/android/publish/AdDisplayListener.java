/* Stand-in for the StartApp SDK's AdDisplayListener. */
package com.startapp.android.publish;

public interface AdDisplayListener {
    enum NotDisplayedReason {
        NETWORK_PROBLEM, AD_RULES, AD_NOT_READY, AD_EXPIRED, VIDEO_BACK, VIDEO_ERROR, INTERNAL_ERROR
    }

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
