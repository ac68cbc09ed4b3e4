/*
 * Exposes one loaded Facebook native ad as SDK native content. Text and images are read straight
 * from the Facebook ad on each call, and images are copied into ImageDetails with their URL and
 * size. Tracking ties the app's views to the Facebook ad, and the Facebook click callback goes to
 * the base class tracker, while the load and error callbacks only log.
 */
package com.dalrito.adboost.mediation.facebook;

import android.util.Log;
import android.view.View;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Collections;

public class FacebookNativeAd extends NativeAdContentImpl implements AdListener {

    private NativeAd nativeAd;

    /**
     * Listens to the Facebook ad and registers it with its per-ad tracker, which prepares its
     * impression event; Facebook clicks are routed through the tracker.
     */
    public FacebookNativeAd(NativeAd ad, AdEventReporter reporter, int offset) {
        super(reporter, offset);
        nativeAd = ad;
        nativeAd.setAdListener(this);
        tracker.registerAd(this);
    }

    @Override
    public void startTracking(View parent, View button) {
        super.startTracking(parent, button);
        // The button is the only view registered as clickable with Facebook, and parent is the
        // view Facebook watches.
        nativeAd.registerViewForInteraction(parent, Collections.singletonList(button));
    }

    @Override
    public void stopTracking() {
        super.stopTracking();
        // Releases the Facebook registration after the base class has stopped its own tracking.
        nativeAd.unregisterView();
    }

    @Override
    public String readTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String readDescription() {
        return nativeAd.getAdBody();
    }

    @Override
    public String readCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public ImageDetails readIconImage() {
        NativeAd.Image fbImage = nativeAd.getAdIcon();
        return fbImage != null ? new ImageDetails(fbImage.getUrl(), fbImage.getWidth(), fbImage.getHeight()) : null;
    }

    @Override
    public ImageDetails readCoverImage() {
        NativeAd.Image fbImage = nativeAd.getAdCoverImage();
        return fbImage != null ? new ImageDetails(fbImage.getUrl(), fbImage.getWidth(), fbImage.getHeight()) : null;
    }

    @Override
    public Float readStarRating() {
        NativeAd.Rating adStarRating = nativeAd.getAdStarRating();
        // Rescales the rating to five stars: 4.5 on a scale of 5 stays 4.5, and 9 on a scale of 10
        // also gives 4.5; returns null when Facebook gives no rating.
        return adStarRating != null ? (float) (adStarRating.getValue() / adStarRating.getScale() * 5.0) : null;
    }

    @Override
    public String getClickUrl() {
        // Native ads from this adapter carry no click URL of their own.
        return null;
    }

    @Override
    public void onAdClicked(Ad ad) {
        tracker.adClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("AdBoost", "Facebook single ad onAdLoaded");
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e("AdBoost", "Facebook single ad onError: " + error.getErrorCode() + " " + error.getErrorMessage());
    }
}
