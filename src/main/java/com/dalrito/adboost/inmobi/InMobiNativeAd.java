/*
 * Exposes one loaded InMobi native ad as ad content. The SDK's JSON payload is parsed once at
 * construction, and each read method pulls one field from it. startTracking attaches the ad to a
 * view group and takes click handling on a separate view. A click is reported to InMobi and the
 * tracker, then the landing URL opens in a view intent.
 */
package com.dalrito.adboost.inmobi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;
import com.inmobi.monetization.IMNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeAd extends NativeAdContentImpl implements View.OnClickListener {
    private JSONObject content = new JSONObject();
    private IMNative nativeAd;
    private View clickableView;

    public InMobiNativeAd(IMNative ad, AdEventReporter reporter) throws JSONException {
        super(reporter, 0);
        nativeAd = ad;
        // A payload that isn't a JSON object throws JSONException out of the constructor, and
        // InMobiNativeAdapter reports that as an internal error.
        content = new JSONObject(nativeAd.getContent());
        tracker.registerAd(this);
    }

    @Override
    public void startTracking(View impressionView, View clickableView) {
        // A non-null clickableView means tracking is already active, so the old views are released
        // first.
        if (this.clickableView != null) {
            stopTracking();
        }
        super.startTracking(impressionView, clickableView);

        // Any other view type throws before the ad is attached or the click listener is set.
        if (!(impressionView instanceof ViewGroup)) {
            throw new ClassCastException("InMobi SDK requires the impressionView to be a ViewGroup");
        }
        nativeAd.attachToView((ViewGroup) impressionView);
        this.clickableView = clickableView;
        this.clickableView.setOnClickListener(this);
    }

    @Override
    public void stopTracking() {
        super.stopTracking();
        nativeAd.detachFromView();
        if (clickableView != null) {
            clickableView.setOnClickListener(null);
            clickableView = null;
        }
    }

    @Override
    public String readTitle() {
        // optString yields an empty string, not null, when the key is absent; the other text reads
        // behave the same way.
        return content.optString("title");
    }

    @Override
    public String readDescription() {
        return content.optString("description");
    }

    @Override
    public String readCallToAction() {
        return content.optString("cta");
    }

    @Override
    public ImageDetails readIconImage() {
        JSONObject json = content.optJSONObject("icon");
        // Null when "icon" is missing or not an object; a missing width or height reads as 0.
        return (json == null) ? null :
                new ImageDetails(json.optString("url"), json.optInt("width"), json.optInt("height"));
    }

    @Override
    public Float readStarRating() {
        double rating = content.optDouble("rating");
        // optDouble gives NaN for a missing or non-numeric rating, which is returned as null.
        return Double.isNaN(rating) ? null : (float) rating;
    }

    @Override
    public ImageDetails readCoverImage() {
        JSONObject json = content.optJSONObject("screenshots");
        return (json == null) ? null :
                new ImageDetails(json.optString("url"), json.optInt("width"), json.optInt("height"));
    }

    @Override
    public String getClickUrl() {
        // The landing URL is the click URL. An absent key yields an empty string, so
        // onClick opens nothing.
        return content.optString("landingURL");
    }

    @Override
    public void onClick(View v) {
        nativeAd.handleClick(null);
        tracker.adClicked();
        String url = getClickUrl();
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from the view's context even when that context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickableView.getContext().startActivity(intent);
        }
    }
}
