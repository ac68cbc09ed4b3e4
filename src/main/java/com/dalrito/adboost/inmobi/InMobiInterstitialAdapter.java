/*
 * Wraps an InMobi IMInterstitial as this SDK's interstitial, supporting only the AUTOMATIC and
 * FULL_PAGE subtypes. setPlacement builds the IMInterstitial and its reporter-backed listener, so
 * it must precede setListener, loadSubType and show. loadSubType applies targeting and starts the
 * load, and isReady checks the InMobi state before show.
 */
package com.dalrito.adboost.inmobi;

import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial.SubType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.inmobi.monetization.IMInterstitial;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class InMobiInterstitialAdapter extends InterstitialAdImpl {
    /**
     * Unmodifiable, so callers of getSupportedSubTypes cannot change the shared set.
     */
    private static final Set<SubType> supportedSubTypes = Collections.unmodifiableSet(
            EnumSet.of(SubType.AUTOMATIC, SubType.FULL_PAGE));

    private IMInterstitial interstitial;

    @Override
    public Set<SubType> getSupportedSubTypes() {
        return supportedSubTypes;
    }

    @Override
    public void setPlacement(String adSlot) {
        super.setPlacement(adSlot);
        // Reads the activity and placement fields inherited from the superclass.
        interstitial = new IMInterstitial(activity, placement);
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, activity);
        interstitial.setIMInterstitialListener(new InMobiInterstitialListener(reporter));
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.InMobi;
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void loadSubType(SubType adType) {
        super.loadSubType(adType);
        switch (adType) {
            case FULL_PAGE:
            case AUTOMATIC:
                break;
            // Other subtypes are logged as unsupported, and the request below is made the same way
            // whatever the subtype.
            default:
                Log.e("AdBoost", "Interstitial type '" + adType + "' isn't supported by " + getNetwork() + ". " +
                        "Loading default type.");
                adType = SubType.FULL_PAGE;
        }

        TargetingProfile targetingProfile = SdkInitializer.getProfile();
        InMobiNetwork.applyTargeting(targetingProfile);
        reporter.startRequest(targetingProfile);
        interstitial.loadInterstitial();
    }

    @Override
    public boolean isReady() {
        // False before setPlacement has created the interstitial, and otherwise true only once
        // InMobi reports READY.
        return interstitial != null && interstitial.getState() == IMInterstitial.State.READY;
    }

    @Override
    public void show() {
        interstitial.show();
    }

    @Override
    public Object wrapListener(IAdListener listener) {
        return new InMobiInterstitialListener(listener);
    }
}
