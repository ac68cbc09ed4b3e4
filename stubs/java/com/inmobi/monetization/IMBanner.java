/*
 * Stand-in for the InMobi SDK's banner: a plain placeholder ad view; loadBanner answers on the main
 * thread, with INVALID_REQUEST when no app id is set.
 */
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import standin.ads.Placeholder;

public class IMBanner extends TextView {
    private String appId;
    private int adSize;
    private IMBannerListener listener;

    public IMBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        Placeholder.style(this, Color.rgb(0xEF, 0x6C, 0x00));
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    public int getAdSize() {
        return adSize;
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        final boolean valid = appId != null && appId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                } else {
                    listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }
}
