/*
 * Stand-in for the MoPub SDK's NativeResponse: an ad made from the ad unit id, holding only the
 * assets that were asked for; impressions and clicks are counted.
 */
package com.mopub.nativeads;

import android.view.View;

import java.util.EnumSet;

public class NativeResponse {
    private final String adUnitId;
    private final EnumSet<RequestParameters.NativeAdAsset> assets;
    private int impressions;
    private int clicks;
    private boolean destroyed;

    NativeResponse(String adUnitId, EnumSet<RequestParameters.NativeAdAsset> assets) {
        this.adUnitId = adUnitId;
        this.assets = assets;
    }

    private String asset(RequestParameters.NativeAdAsset asset, String value) {
        return assets.contains(asset) ? value : null;
    }

    private String base() {
        return "https://mopub.stand-in.invalid/" + adUnitId;
    }

    public String getTitle() {
        return asset(RequestParameters.NativeAdAsset.TITLE, "MoPub ad " + adUnitId);
    }

    public String getText() {
        return asset(RequestParameters.NativeAdAsset.TEXT, "A MoPub native ad for " + adUnitId);
    }

    public String getCallToAction() {
        return asset(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, "Learn more");
    }

    public String getIconImageUrl() {
        return asset(RequestParameters.NativeAdAsset.ICON_IMAGE, base() + "/icon.png");
    }

    public String getMainImageUrl() {
        return asset(RequestParameters.NativeAdAsset.MAIN_IMAGE, base() + "/main.png");
    }

    public Double getStarRating() {
        return assets.contains(RequestParameters.NativeAdAsset.STAR_RATING) ? 4.0 : null;
    }

    public String getClickDestinationUrl() {
        return base() + "/click";
    }

    public int getImpressionMinTimeViewed() {
        return 1000;
    }

    public int getImpressionMinPercentageViewed() {
        return 50;
    }

    /**
     * Only counts here; MoPub fires its impression trackers.
     */
    public void recordImpression(View view) {
        impressions++;
    }

    /**
     * Only counts here; MoPub also opens the click destination.
     */
    public void handleClick(View view) {
        clicks++;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getClicks() {
        return clicks;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
