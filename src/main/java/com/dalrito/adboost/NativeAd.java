package com.dalrito.adboost;

import android.content.Context;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NativeAdImpl;

import java.util.Collection;

/**
 * Native ad loader.
 * <p>
 *     The flow of loading native ads does not include showing. It must be done independently.
 * </p>
 *
 * @see IAdListener
 * @see NativeAd#setListener(IAdListener)
 */

public class NativeAd {

    /**
     * Creates native ad object.
     *
     * @param context Context of Activity for which the ad is built.
     * @param adNet Ad Network to be used.
     * @param adId Ad network's id, may be null.
     * @param numAdPerFetch Number of ads loaded per fetch. Support for this value
     *                      depends on a specific ad network.
     */
    public NativeAd(Context context, AdNet adNet, String adId, int numAdPerFetch) {
        // The native ad implementation is used without a null check, so an unsupported network
        // fails here or on the next call.
        impl_ = AdNetRegistry.forNetwork(adNet).createNativeAd();
        impl_.setContext(context);
        impl_.setAdUnitId(adId);
        // How many ads a fetch returns depends on the network; the value is only passed on.
        impl_.setCount(numAdPerFetch);
    }

    /**
     * Creates native ad object. The contract is the same as {@link #NativeAd(Context, AdNet, String, int)}.
     * @param context Context of Activity for which the ad is built.
     * @param adNet Ad Network to be used.
     * @param numAdsPerFetch Number of ads loaded per fetch. Support for this value
     *                      depends on a specific ad network.
     */
    public NativeAd(Context context, AdNet adNet, int numAdsPerFetch) {
        this(context, adNet, null, numAdsPerFetch);
    }

    /**
     * Creates native ad object. The contract is the same as {@link #NativeAd(Context, AdNet, String, int)}.
     * Used with DYNAMIC.
     *
     * @param context Context of Activity for which the ad is built.
     * @param numAdsPerFetch Number of ads loaded per fetch. Support for this value
     *                      depends on a specific ad network.
     */
    public NativeAd(Context context, int numAdsPerFetch) {
        this(context, AdNet.DYNAMIC, numAdsPerFetch);
    }

    /**
     * Getter for the associated AdNet of this object.
     *
     * @return The associated AdNet.
     */
    public AdNet getAdNet() {
        return impl_.getNetwork();
    }

    /**
     * Sets the requested size of a native ad icon.
     *
     * Note: depending on the ad network which we use to load ads
     * the icon resolution may differ
     * @param width - an int number of pixels for the icon
     * @param height - an int number of pixels for the icon
     */
    public void setRequestIconSize(int width, int height) {
        // These sizes are requests; the delivered icon may differ.
        impl_.setIconSize(width, height);
    }

    /**
     * Sets the requested size of a native ad cover image.
     *
     * Note: depending on the ad network which we use to load ads
     * the image resolution may differ
     * @param width - an int number of pixels for the image
     * @param height - an int number of pixels for the image
     */
    public void setRequestCoverImageSize(int width, int height) {
        impl_.setCoverImageSize(width, height);
    }

    /**
     * Loads native ads for the associated AdNet.
     */
    public void loadAd() {
        impl_.checkNotDestroyed();
    }

    /**
     * Checks whether ads have been fetched and ready to be read.
     *
     * @return boolean ready state of the NativeAd.
     */
    public boolean isReady() {
        // Check readiness before reading getLoadedAds.
        return impl_.hasComponents();
    }

    /**
     * Returns collection of currently loaded native ads.
     *
     * @return collection of NativeAdComponents.
     */
    public Collection<NativeAdComponents> getLoadedAds() {
        // The collection comes from the implementation as is.
        return impl_.getComponents();
    }

    /**
     * Destroys this native ad instance. Should not be used after this call.
     */
    public void destroy() {
        // The object must not be used afterwards.
        impl_.destroy();
    }

    /**
     * A setter for ad events listener object.
     *
     * @param listener A listener to set.
     * @see IAdListener
     */
    public void setListener(IAdListener listener) {
        impl_.setListener(listener);
    }

    private NativeAdImpl impl_;
}
