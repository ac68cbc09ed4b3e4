/*
 * Drives the AdBuddiz interstitial through the SDK's static calls. setPlacement uses the placement
 * as the publisher key, creates the reporter and installs it as the SDK delegate. loadSubType
 * starts a request and asks the SDK to cache ads, while show starts a request and displays one.
 * Readiness is asked of the SDK for the current activity, and each setPlacement replaces the
 * delegate through a static call.
 */
package com.dalrito.adboost.mediation.adbuddiz;

import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class AdBuddizInterstitial extends InterstitialAdImpl {
    private static final Set<Interstitial.SubType> supportedSubTypes =
        Collections.unmodifiableSet(EnumSet.of(Interstitial.SubType.AUTOMATIC,
                Interstitial.SubType.FULL_PAGE));

    @Override
    public void setPlacement(String placement) {
        super.setPlacement(placement);
        // This only takes effect the first time in the process, since AdBuddizAdapter ignores
        // later keys.
        AdBuddizAdapter.setPublisherKey(this.placement);

        // The reporter is created here with the current activity, so setPlacement must come before
        // setListener, loadSubType and show, which all use it.
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, activity);
        // The reporter itself serves as the IAdListener, so SDK events reach the reporter.
        AdBuddiz.setDelegate(new AdBuddizDelegateAdapter(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.AdBuddiz;
    }

    @Override
    public void setListener(IAdListener listener) {
        this.reporter.setListener(listener);
    }

    @Override
    public Object wrapListener(IAdListener listener) {
        // Returns a new delegate that is not installed in the SDK.
        return new AdBuddizDelegateAdapter(listener);
    }

    @Override
    public boolean isReady() {
        return AdBuddiz.isReadyToShowAd(activity);
    }

    @Override
    public void show() {
        // show starts its own request on the reporter, so a load followed by a show starts two.
        reporter.startRequest(SdkInitializer.getProfile());
        AdBuddiz.showAd(activity);
    }

    @Override
    public void loadSubType(Interstitial.SubType type) {
        super.loadSubType(type);

        switch (type) {
            case AUTOMATIC:
            case FULL_PAGE:
                break;
            default:
                // An unsupported type is only logged; the SDK caches the same ads for every type.
                Log.e("AdBoost", "Interstitial type '" + type + "' isn't supported " + "by " + getNetwork() + ". Loading default type.");
                break;
        }

        reporter.startRequest(SdkInitializer.getProfile());
        AdBuddiz.cacheAds(activity);
    }

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return supportedSubTypes;
    }
}
