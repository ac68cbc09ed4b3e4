/*
 * Wraps an InMobi IMBanner as this SDK's banner. load builds the view, sizes it from the screen
 * and routes its callbacks through an AdEventReporter, and checkNotDestroyed then applies
 * targeting and requests the banner. load must run before setListener, checkNotDestroyed or
 * getView, since it creates both the view and the reporter that they use.
 */
package com.dalrito.adboost.inmobi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.inmobi.monetization.IMBanner;

public class InMobiBannerAdapter extends BannerAdImpl {
    private IMBanner bannerView;

    @Override
    public void load(Context context, String adSlot) {
        bannerView = new IMBanner(context, null);
        bannerView.setAppId(adSlot);

        int adSize = computeAdSize();
        bannerView.setAdSize(adSize);

        reporter = new AdEventReporter(getNetwork(), AdFormat.BANNER, context);
        bannerView.setIMBannerListener(new InMobiBannerListener(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.InMobi;
    }

    // Picks the InMobi ad unit size id from the screen's shorter side in dp
    private int computeAdSize() {
        DisplayMetrics metrics = bannerView.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Example: a 1080x1920 screen at density 3 gives 360 dp, below 468, so 15 stays; a
        // 1600x2560 screen at density 2 gives 800 dp, so 11 is chosen.
        float widthDp = Math.min(widthPixels, heightPixels) / metrics.density;

        int imAdSize = 15;
        if (widthDp >= 728) {
            imAdSize = 11;
        } else if (widthDp >= 468) {
            imAdSize = 12;
        }
        return imAdSize;
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        TargetingProfile profile = SdkInitializer.getProfile();
        // The reporter marks the request start before targeting is pushed to InMobi and the banner
        // load begins.
        reporter.startRequest(profile);
        InMobiNetwork.applyTargeting(profile);

        bannerView.loadBanner();
    }

    @Override
    public View getView() {
        return bannerView;
    }
}
