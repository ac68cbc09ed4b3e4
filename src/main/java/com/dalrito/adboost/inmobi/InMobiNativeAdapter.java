/*
 * Drives InMobi native requests and acts as their listener. setAdUnitId creates the IMNative,
 * checkNotDestroyed applies targeting and loads, and the callbacks report success or failure
 * through the reporter. setAdUnitId must run before checkNotDestroyed, which uses the IMNative it
 * creates.
 */
package com.dalrito.adboost.inmobi;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

import org.json.JSONException;

public class InMobiNativeAdapter extends NativeAdImpl implements IMNativeListener {
    private IMNative nativeAd;

    @Override
    public void setAdUnitId(String adUnitId) {
        super.setAdUnitId(adUnitId);
        nativeAd = new IMNative(adUnitId, this);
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
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        InMobiNetwork.applyTargeting(profile);
        nativeAd.loadAd();
    }

    @Override
    public void onNativeRequestFailed(IMErrorCode imErrorCode) {
        // Built the same way as the banner and interstitial failures, from the mapped reason, the
        // enum ordinal and the constant name.
        AdError error = new AdError(AdNet.InMobi, InMobiNetwork.toErrorReason(imErrorCode), imErrorCode.ordinal(),
                imErrorCode.name());
        reporter.adFailed(new AdError[]{error});
    }

    @Override
    public void onNativeRequestSucceeded(IMNative imNative) {
        try {
            // The parsed content becomes a component before adReceived, so the ad is present when
            // listeners hear of it. A JSON parse failure is reported as INTERNAL_ERROR instead,
            // and adReceived is skipped.
            addComponent(new InMobiNativeAd(nativeAd, reporter));
        } catch (JSONException e) {
            onNativeRequestFailed(IMErrorCode.INTERNAL_ERROR);
            return;
        }
        reporter.adReceived();
    }
}
