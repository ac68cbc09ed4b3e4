/*
 * Adapts a Facebook interstitial to the SDK's interstitial interface for the automatic and
 * full-page subtypes. setPlacement creates the Facebook ad and its reporter from the activity held
 * by the base class, so the activity must be set first, and setPlacement must run before
 * setListener, isReady, show and loadSubType. loadSubType applies the Facebook test devices,
 * records the request start and loads the ad.
 */
package com.dalrito.adboost.mediation.facebook;

import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.facebook.ads.InterstitialAd;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class FacebookInterstitial extends InterstitialAdImpl {

    private static final Set<Interstitial.SubType> supportedSubTypes = Collections.unmodifiableSet(EnumSet.of(
            Interstitial.SubType.AUTOMATIC,
            Interstitial.SubType.FULL_PAGE
    ));

    private InterstitialAd interstitialAd;

    @Override
    public void setPlacement(String placement) {
        super.setPlacement(placement);
        // Uses the activity the base class stored, so setActivity has to come before this call.
        interstitialAd = new InterstitialAd(activity, this.placement);
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, activity);
        interstitialAd.setAdListener(new FacebookInterstitialListener(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.Facebook;
    }

    @Override
    public Object wrapListener(IAdListener listener) {
        return new FacebookInterstitialListener(listener);
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public boolean isReady() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public void loadSubType(Interstitial.SubType type) {
        super.loadSubType(type);
        switch (type) {
            case AUTOMATIC:
            case FULL_PAGE:
                break;
            // Other subtypes are logged, and the ad still loads as the default kind.
            default:
                Log.e("AdBoost", "Interstitial type '" + type + "' isn't supported by " + getNetwork() + ". Loading default type.");
        }
        // Test devices are pushed to Facebook's settings before each load.
        FacebookNetwork.applyTestDevices(activity);
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        interstitialAd.loadAd();
    }

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return supportedSubTypes;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null when setPlacement never ran.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
