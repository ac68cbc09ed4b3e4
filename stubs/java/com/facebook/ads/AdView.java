/*
 * Stand-in for the Audience Network SDK's banner: a plain placeholder ad view; loadAd answers on
 * the main thread, with "Bad Request" when no placement id is set.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import standin.ads.Placeholder;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        Placeholder.style(this, Color.rgb(0x3B, 0x59, 0x98));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdSettings.storeDeviceIdHash(getContext());
        final boolean valid = placementId != null && placementId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || destroyed) {
                    return;
                }
                if (valid) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, AdError.INVALID_REQUEST);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
