/*
 * Connects a MoPubView banner to the mediation layer. load builds the view and an AdEventReporter
 * for MoPub banners, and MoPubBannerListener turns the view's callbacks into reporter events. The
 * app's listener is attached to that reporter, and checkNotDestroyed starts a request with
 * keywords built from the current targeting profile.
 */
package com.dalrito.adboost.mopub;

import android.content.Context;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.mopub.mobileads.MoPubView;

/**
 * Banner adapter wrapping a MoPubView. load creates the view and the reporter, so it must run
 * before setListener, requestAd, destroy or getView.
 */
public class MoPubBannerAdapter extends BannerAdImpl {
    private MoPubView moPubView;

    @Override
    public AdNet getNetwork() {
        return AdNet.MoPub;
    }

    @Override
    public void load(Context context, String bannerSpot) {
        moPubView = new MoPubView(context);
        moPubView.setAdUnitId(bannerSpot);
        // The reporter is passed in as the banner listener, so MoPub events reach the app only
        // through it.
        reporter = new AdEventReporter(getNetwork(), AdFormat.BANNER, context);
        moPubView.setBannerAdListener(new MoPubBannerListener(reporter));
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        final TargetingProfile profile = SdkInitializer.getProfile();
        // The reporter is told a request is starting, with the same profile the keywords are built
        // from, before the view loads.
        reporter.startRequest(profile);
        String targeting = MoPubNetwork.buildTargeting(profile);
        moPubView.setKeywords(targeting);
        moPubView.loadAd();
    }

    @Override
    public void destroy() {
        super.destroy();
        moPubView.destroy();
    }

    @Override
    public View getView() {
        return moPubView;
    }
}
