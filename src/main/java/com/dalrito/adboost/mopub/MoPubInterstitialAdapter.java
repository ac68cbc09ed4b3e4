/*
 * Wraps MoPubInterstitial for the mediation layer. setPlacement creates the MoPub object and a
 * reporter. The reporter, wrapped in MoPubInterstitialListener, receives MoPub's callbacks and
 * forwards them to whatever listener setListener attached. loadSubType attaches targeting keywords
 * and starts the reporter's request before loading.
 */
package com.dalrito.adboost.mopub;

import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Interstitial adapter wrapping MoPubInterstitial. setPlacement creates both the interstitial and
 * the reporter, so it must run before setListener, loadSubType, show or destroy.
 */
public class MoPubInterstitialAdapter extends InterstitialAdImpl {
    /**
     * AUTOMATIC and FULL_PAGE are the only subtypes advertised. The interstitial mediator skips
     * this network with a NO_FILL error for any other subtype.
     */
    private static final Set<Interstitial.SubType> SUPPORTED_SUB_TYPES = Collections.unmodifiableSet(EnumSet.of(Interstitial.SubType.AUTOMATIC, Interstitial.SubType.FULL_PAGE));
    private MoPubInterstitial moPubInterstitial;

    @Override
    public AdNet getNetwork() {
        return AdNet.MoPub;
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return SUPPORTED_SUB_TYPES;
    }

    @Override
    public void loadSubType(Interstitial.SubType subType) {
        super.loadSubType(subType);
        // Other subtypes are only logged; the same MoPub interstitial is loaded whatever type was
        // requested.
        switch (subType) {
            case AUTOMATIC:
            case FULL_PAGE:
                break;
            default:
                Log.e("AdBoost", "Interstitial type '" + subType + "' isn't supported by " + getNetwork() + ". Loading default type.");
                break;
        }
        final TargetingProfile profile = SdkInitializer.getProfile();
        String targeting = MoPubNetwork.buildTargeting(profile);
        moPubInterstitial.setKeywords(targeting);
        reporter.startRequest(profile);
        moPubInterstitial.load();
    }

    @Override
    public void setPlacement(String placement) {
        super.setPlacement(placement);
        // Each placement change replaces the MoPub interstitial and the reporter, both built with
        // the activity set earlier.
        moPubInterstitial = new MoPubInterstitial(activity, this.placement);
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, activity);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener(reporter));
    }

    @Override
    public boolean isReady() {
        // Returns false before setPlacement has created the interstitial, rather than throwing.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    @Override
    public void show() {
        moPubInterstitial.show();
    }

    @Override
    public void destroy() {
        super.destroy();
        moPubInterstitial.destroy();
    }

    @Override
    public Object wrapListener(final IAdListener listener) {
        // Gives callers a MoPub listener that forwards straight to the given listener, bypassing
        // the reporter.
        return new MoPubInterstitialListener(listener);
    }
}
