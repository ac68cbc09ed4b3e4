/*
 * Fetches MoPub native ads and feeds the results into the mediation reporter. setAdUnitId creates
 * a MoPubNative that calls back into this object. checkNotDestroyed starts a request with
 * location, targeting keywords and every native asset type. A loaded response becomes a component
 * wrapped with the reporter, while a failure maps MoPub's error code to an ErrorReason before
 * being reported.
 */
package com.dalrito.adboost.mopub;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.ConfigLoader;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;

/**
 * Native adapter that acts as its own MoPub network listener. setAdUnitId creates the MoPubNative
 * object, so it must run before load or destroy.
 */
public class MoPubNativeAdapter extends NativeAdImpl implements MoPubNative.MoPubNativeNetworkListener {
    private MoPubNative moPubNative;

    @Override
    public AdNet getNetwork() {
        return AdNet.MoPub;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        super.setAdUnitId(adUnitId);
        // Each call replaces the MoPubNative, which is built with the context set earlier and with
        // this object as its network listener.
        moPubNative = new MoPubNative(context, this.adUnitId, this);
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        final TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        String targeting = MoPubNetwork.buildTargeting(profile);
        // All native asset kinds are requested, and the last location known to ConfigLoader is
        // passed along with the keywords.
        moPubNative.makeRequest(
                new RequestParameters.Builder()
                        .location(ConfigLoader.getInstance().getLastLocation())
                        .keywords(targeting)
                        .desiredAssets(EnumSet.allOf(RequestParameters.NativeAdAsset.class))
                        .build()
        );
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        AdError adError = new AdError(AdNet.MoPub, toErrorReason(errorCode), errorCode.ordinal(), errorCode.name());
        reporter.adFailed(new AdError[] {adError});
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // A null response is reported as a failure with no error details.
        if (nativeResponse != null) {
            // The component gets the reporter, so its own events reach the same listener.
            // adReceived follows addComponent, so the component already exists when the listener
            // is told.
            addComponent(new MoPubNativeAd(nativeResponse, reporter));
            reporter.adReceived();
        } else {
            reporter.adFailed(null);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        moPubNative.destroy();
    }

    private ErrorReason toErrorReason(NativeErrorCode errorCode) {
        // Groups MoPub codes: adapter setup problems become INTEGRATION, connection, timeout and
        // image download problems become NETWORK, bad requests or responses become INTERNAL, and
        // no fill becomes NO_FILL.
        switch (errorCode) {
            case NATIVE_ADAPTER_CONFIGURATION_ERROR:
            case NATIVE_ADAPTER_NOT_FOUND:
                return ErrorReason.INTEGRATION;
            case CONNECTION_ERROR:
            case NETWORK_TIMEOUT:
            case IMAGE_DOWNLOAD_FAILURE:
                return ErrorReason.NETWORK;
            case INVALID_REQUEST_URL:
            case INVALID_JSON:
            case UNEXPECTED_RESPONSE_CODE:
            case EMPTY_AD_RESPONSE:
            case SERVER_ERROR_RESPONSE_CODE:
            case NETWORK_INVALID_REQUEST:
            case NETWORK_INVALID_STATE:
                return ErrorReason.INTERNAL;
            case NETWORK_NO_FILL:
                return ErrorReason.NO_FILL;
        }
        // Codes not listed in the switch fall through to UNKNOWN.
        return ErrorReason.UNKNOWN;
    }
}
