/*
 * Stand-in for the StartApp SDK's banner: a plain placeholder ad view that loads once a listener
 * is set, failing when StartAppSDK.init gave no app id; a click on it is reported.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

import standin.ads.Placeholder;

public class Banner extends TextView {
    private BannerListener listener;

    public Banner(Context context, AdPreferences preferences) {
        super(context);
        Placeholder.style(this, Color.rgb(0x6A, 0x1B, 0x9A));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appId = StartAppSDK.getAppId();
                if (appId != null && appId.length() > 0) {
                    listener.onReceiveAd(Banner.this);
                } else {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }
}
