/* Stand-in for the StartApp SDK's native ad details; clicks and impressions are counted. */
package com.startapp.android.publish.nativead;

import android.content.Context;

public class NativeAdDetails {
    private final String appId;
    private final int index;
    private int clicks;
    private int impressions;

    NativeAdDetails(String appId, int index) {
        this.appId = appId;
        this.index = index;
    }

    public String getTitle() {
        return "StartApp ad " + appId + " #" + index;
    }

    public String getDescription() {
        return "A StartApp native ad for " + appId;
    }

    public String getImageUrl() {
        return "https://startapp.stand-in.invalid/" + appId + "/" + index + "/image.png";
    }

    public float getRating() {
        return 4.5f;
    }

    public void sendClick(Context context) {
        clicks++;
    }

    public void sendImpression(Context context) {
        impressions++;
    }

    public int getClicks() {
        return clicks;
    }

    public int getImpressions() {
        return impressions;
    }
}
