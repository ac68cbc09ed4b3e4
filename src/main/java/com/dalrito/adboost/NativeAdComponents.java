package com.dalrito.adboost;

import android.view.View;

import com.dalrito.adboost.mediation.NativeAdContentImpl;

/**
 * Read-only facade over one loaded ad; all values come from the implementation.
 */
public class NativeAdComponents {

    private NativeAdContentImpl impl;

    public NativeAdComponents(NativeAdContentImpl impl) {
        this.impl = impl;
    }

    // Getters

    public String getTitle() {
        return impl.getTitle();
    }

    public String getDescription() {
        return impl.getDescription();
    }

    /* Data on how a user can interact with the ad. Eg. open app market, download content
     */
    public String getCallToAction() {
        return impl.getCallToAction();
    }

    public ImageDetails getIconDetails() {
        return impl.getIconDetails();
    }

    public ImageDetails getCoverImageDetails() {
        return impl.getCoverDetails();
    }

    /**
     * Boxed so a missing rating can be null.
     */
    public Float getStarRating() {
        return impl.getStarRating();
    }

    /**
     * Attaches NativeAdComponents to given View, used for both impressions and clicks.
     * @param view View showing the ad.
     */
    public void attachToView(View view) {
        // One view serves both impression counting and clicks.
        attachToViews(view, view);
    }

    /**
     * Attaches NativeAdComponents to given Views.
     * @param impressionView View for logging and counting impressions.
     * @param clickView View for interacting (getting clicked).
     *                  clickView and impressionView may be the same.
     */
    public void attachToViews(View impressionView, View clickView) {
        // Both views are checked before delegating, so the implementation never receives null.
        if (impressionView == null) {
            throw new NullPointerException("impressionView argument must not be null");
        }

        if (clickView == null) {
            // clickView is called actionView in this message.
            throw new NullPointerException("actionView argument must not be null");
        }

        impl.startTracking(impressionView, clickView);
    }

    /**
     * Detaches NativeAdComponents from currently registered View.
     */
    public void detachFromView() {
        impl.stopTracking();
    }
}
