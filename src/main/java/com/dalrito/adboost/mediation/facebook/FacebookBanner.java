/*
 * Wraps a Facebook banner view behind the SDK's banner interface, choosing its height from the
 * screen size. load builds the view and its event reporter, so it must precede setListener and
 * checkNotDestroyed. checkNotDestroyed applies the registered test devices, records the request
 * start and then loads the ad.
 */
package com.dalrito.adboost.mediation.facebook;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner extends BannerAdImpl {

    private AdView adView;

    @Override
    public void load(Context context, String placement) {
        adView = new AdView(context, placement, pickBannerSize(context.getResources()));
        reporter = new AdEventReporter(getNetwork(), AdFormat.BANNER, context);
        adView.setAdListener(new FacebookBannerListener(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.Facebook;
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        Context context = adView.getContext();
        // Test devices go to Facebook's settings before the load, so that this request uses them.
        FacebookNetwork.applyTestDevices(context);
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check lets destroy run on a banner that was never loaded.
        if (adView != null) {
            adView.destroy();
        }
    }

    // Screens whose smaller side is at least 600dp get the 90dp-high banner.
    private AdSize pickBannerSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Smaller side in dp: a 1080x1920 phone at density 3.0 gives 360dp and the 50dp banner,
        // while a 1600x2560 tablet at density 2.0 gives 800dp and the 90dp one.
        float dp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        if (dp >= 600) {
            return AdSize.BANNER_HEIGHT_90;
        } else {
            return AdSize.BANNER_HEIGHT_50;
        }
    }
}
