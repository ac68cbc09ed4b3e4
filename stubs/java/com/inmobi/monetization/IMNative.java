/*
 * Stand-in for the InMobi SDK's native ad: loadAd answers on the main thread with a content JSON
 * made from the app id, or INVALID_REQUEST when there is none; clicks are counted.
 */
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class IMNative {
    private final String appId;
    private final IMNativeListener listener;
    private String content;
    private int clicks;

    public IMNative(String appId, IMNativeListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0) {
                    listener.onNativeRequestFailed(IMErrorCode.INVALID_REQUEST);
                    return;
                }
                try {
                    String base = "https://inmobi.stand-in.invalid/" + appId;
                    content = new JSONObject()
                            .put("title", "InMobi ad " + appId)
                            .put("description", "An InMobi native ad for " + appId)
                            .put("cta", "Install")
                            .put("icon", new JSONObject().put("url", base + "/icon.png").put("width", 80).put("height", 80))
                            .put("screenshots", new JSONObject().put("url", base + "/cover.png").put("width", 1200).put("height", 627))
                            .put("rating", 4.5)
                            .put("landingURL", base + "/landing")
                            .toString();
                } catch (JSONException e) {
                    listener.onNativeRequestFailed(IMErrorCode.INTERNAL_ERROR);
                    return;
                }
                listener.onNativeRequestSucceeded(IMNative.this);
            }
        });
    }

    public String getContent() {
        return content;
    }

    /**
     * Does nothing in this stub; InMobi uses the attached view for impression tracking.
     */
    public void attachToView(ViewGroup view) {
    }

    public void detachFromView() {
    }

    public void handleClick(HashMap<String, String> params) {
        clicks++;
    }

    public int getClicks() {
        return clicks;
    }
}
