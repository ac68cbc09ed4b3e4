/*
 * Wraps an AdMob banner view behind the SDK's banner interface. load builds the view and an event
 * reporter for this network, and setListener, checkNotDestroyed, onWindowFocusChanged and destroy
 * all use those objects, so load must come first. checkNotDestroyed records the request start on
 * the reporter and then asks the view for an ad built from the current targeting profile.
 */
package com.dalrito.adboost.mediation.admob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends BannerAdImpl {
    private AdView adView;

    @Override
    public void load(Context context, String placement) {
        adView = new AdView(context);
        adView.setAdUnitId(placement);
        adView.setAdSize(AdSize.SMART_BANNER);
        reporter = new AdEventReporter(getNetwork(), AdFormat.BANNER, context);
        // The listener is built on the reporter, so setListener only has to update the reporter to
        // reach the app's listener.
        adView.setAdListener(new AdMobListener(reporter));
        adView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.AdMob;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pauses the ad view while the window lacks focus and resumes it when focus returns.
        if (hasFocus) {
            adView.resume();
        } else {
            adView.pause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        adView.destroy();
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        AdRequest req = AdMobNetwork.buildRequest(profile, adView.getContext());
        adView.loadAd(req);
    }

    @Override
    public View getView() {
        return adView;
    }
}
