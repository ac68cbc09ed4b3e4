/*
 * Adapts an AdMob interstitial to the SDK's interstitial interface, supporting only the automatic
 * and full-page subtypes. setActivity creates the AdMob ad and its event reporter, and
 * setPlacement then sets the ad unit on that ad, so setActivity has to run before setPlacement,
 * setListener, loadSubType and show. loadSubType records the request start on the reporter and
 * loads an ad built from the current targeting profile, and isReady then tells whether one has
 * arrived.
 */
package com.dalrito.adboost.mediation.admob;

import android.app.Activity;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class AdMobInterstitial extends InterstitialAdImpl {

    /**
     * This fixed set is what getSupportedSubTypes returns, and it is wrapped as unmodifiable so
     * callers cannot change it.
     */
    private static final Set<Interstitial.SubType> supportedSubTypes = Collections.unmodifiableSet(EnumSet.of(
            Interstitial.SubType.AUTOMATIC,
            Interstitial.SubType.FULL_PAGE
    ));

    private InterstitialAd interstitialAd;

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return supportedSubTypes;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // Each call to setActivity replaces the AdMob ad and the reporter with new ones.
        interstitialAd = new InterstitialAd(this.activity);
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, this.activity);
        interstitialAd.setAdListener(new AdMobListener(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.AdMob;
    }

    @Override
    public void setPlacement(String placement) {
        super.setPlacement(placement);
        interstitialAd.setAdUnitId(this.placement);
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void loadSubType(Interstitial.SubType type) {
        super.loadSubType(type);
        switch (type) {
            case AUTOMATIC:
            case FULL_PAGE:
                break;
            // Any other subtype is only logged, and the same request is still built and loaded
            // below whatever the type.
            default:
                Log.e("AdBoost", "Interstitial type '" + type + "' isn't supported by " + getNetwork() + ". Loading default type.");
        }
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        AdRequest req = AdMobNetwork.buildRequest(profile, activity);
        interstitialAd.loadAd(req);
    }

    @Override
    public boolean isReady() {
        // Returns false before setActivity, when no AdMob ad exists yet.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public Object wrapListener(IAdListener listener) {
        return new AdMobListener(listener);
    }
}
