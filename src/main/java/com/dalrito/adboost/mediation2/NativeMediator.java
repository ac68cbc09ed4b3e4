/*
 * Mediates native ads across a ranked list of networks in the same way as the interstitial
 * mediator. setContext builds one adapter per network the registry can create, and a request tries
 * them in order with this object as each adapter's IAdListener. A failure collects errors and
 * advances currentIndex; wrapping to 0 hands every collected error to the app's listener. Ad unit
 * id, count and image sizes are forwarded to the adapters, and components are read from the
 * adapter at currentIndex. A request made while no network is configured is remembered in
 * pendingStart and started again when SessionManager reports a configuration update.
 */
package com.dalrito.adboost.mediation2;

import android.content.Context;
import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.NativeAdComponents;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NativeAdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class NativeMediator extends NativeAdImpl implements IAdListener, SessionManager.ConfigListener {
    /**
     * Parallel arrays: mediators[i] is built for adNets[i]. Both stay null until setContext runs.
     */
    private NativeAdImpl[] mediators;
    private AdNet[] adNets;
    private IAdListener listener;
    private int currentIndex;
    /**
     * Set when checkNotDestroyed runs with no adapters, so that onConfigUpdated restarts the
     * request after rebuilding.
     */
    private boolean pendingStart = false;
    private ArrayList<AdError> errors = new ArrayList<>();

    public NativeMediator() {
        SessionManager.getInstance().addListener(this);
    }

    @Override
    public AdNet getNetwork() {
        // Before setContext, or with no usable network, DYNAMIC is reported instead of a concrete
        // network.
        if (mediators != null && currentIndex < mediators.length)
            return mediators[currentIndex].getNetwork();
        else
            return AdNet.DYNAMIC;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Unlike the interstitial mediator, this creates a new reporter every time the context is
        // set, including the rebuild in onConfigUpdated.
        reporter = new AdEventReporter(null, AdFormat.NATIVE, this.context);
        AdNet[] networks = SessionManager.getInstance().getRankedNetworks(AdFormat.NATIVE);
        if (networks == null)
            networks = new AdNet[0];
        else if (networks.length == 0) {
            String message = String.format("No ad configuration received for %s. Please configure at dashboard.adnetwork.example.", "NativeAd");
            Log.w("AdBoost", message);
            SessionManager.showDebugToast(this.context, message);
        }
        ArrayList<NativeAdImpl> mediatorList = new ArrayList<>(networks.length);
        ArrayList<AdNet> newAdNets = new ArrayList<>(networks.length);
        int id = 0;
        // Networks with no native adapter are skipped, so the indexes passed to setIndex stay
        // consecutive across the created adapters.
        for (AdNet adNet : networks) {
            NativeAdImpl nativeAd = AdNetRegistry.forNetwork(adNet).createNativeAd();
            if (nativeAd != null) {
                nativeAd.setContext(this.context);
                nativeAd.setIndex(id++);
                mediatorList.add(nativeAd);
                newAdNets.add(adNet);
            }
        }
        // Logged and shown as a toast only when networks were ranked but none of their adapters
        // could be created.
        if (mediatorList.isEmpty() && networks.length > 0) {
            Log.e("AdBoost", "NativeAd: Integration problem. Check the referenced SDKs in your project and the enabled ad networks in your dashboard.");
            SessionManager.showDebugToast(this.context, "NativeAd: Integration problem. Check the referenced SDKs in your project and the enabled ad networks in your dashboard.");
        }
        mediators = mediatorList.toArray(new NativeAdImpl[mediatorList.size()]);
        adNets = newAdNets.toArray(new AdNet[newAdNets.size()]);
        currentIndex = 0;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        super.setAdUnitId(adUnitId);
        for (int i = 0; i < mediators.length; i++) {
            NativeAdImpl mediator = mediators[i];
            // Each adapter gets its own id, which the registry derives from the app's ad unit id.
            mediator.setAdUnitId(AdNetRegistry.forNetwork(adNets[i]).getNativeId(adUnitId));
        }
    }

    @Override
    public void setCount(int count) {
        super.setCount(count);
        for (int i = 0; i < mediators.length; i++) {
            NativeAdImpl nativeAd = mediators[i];
            nativeAd.setCount(count);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (NativeAdImpl mediator : mediators) {
            mediator.destroy();
        }
        SessionManager.getInstance().removeListener(this);
    }

    @Override
    public void setListener(final IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasComponents() {
        return (currentIndex < mediators.length) && mediators[currentIndex].hasComponents();
    }

    @Override
    public void setIconSize(int width, int height) {
        super.setIconSize(width, height);
        // Only the adapter at currentIndex receives the new size.
        if (currentIndex < mediators.length)
            mediators[currentIndex].setIconSize(width, height);
    }

    @Override
    public void setCoverImageSize(int x, int y) {
        super.setCoverImageSize(x, y);
        if (currentIndex < mediators.length)
            mediators[currentIndex].setCoverImageSize(x, y);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        // Every call starts a fresh pass at the first ranked network.
        currentIndex = 0;
        if (currentIndex < mediators.length) {
            mediators[currentIndex].setListener(this);
            // The reporter records the mediation request once per pass, and its start time is
            // handed to each adapter tried.
            reporter.reportMediationRequest();
            mediators[currentIndex].setStartTime(reporter.getStartTime());
            mediators[currentIndex].checkNotDestroyed();
        } else {
            // no networks configured yet; load again once the configuration arrives
            pendingStart = true;
        }
    }

    @Override
    public Collection<NativeAdComponents> getComponents() {
        // An empty list, not null, is returned when no adapter exists.
        return (currentIndex < mediators.length) ? mediators[currentIndex].getComponents() : Collections.EMPTY_LIST;
    }

    @Override
    public void onConfigUpdated() {
        // Rebuilds only when no adapter existed before. It then replays the context, ad unit id
        // and count the app set earlier, and restarts a request that was waiting on configuration.
        if (mediators.length == 0) {
            setContext(context);
            setAdUnitId(adUnitId);
            setCount(count);
            if (pendingStart)
                checkNotDestroyed();
        }
    }

    @Override
    public void adReceived() {
        if (listener != null)
            listener.adReceived();
    }

    @Override
    public void adFailed(AdError[] errors) {
        // Errors from each network in the pass are accumulated for the final callback.
        this.errors.addAll(Arrays.asList(errors));
        final int index = currentIndex;
        final NativeAdImpl failedAd = mediators[currentIndex];
        // move on to the next network; wrapping back to 0 means every network failed
        currentIndex = (currentIndex + 1) % mediators.length;
        // With two networks, a failure at 0 gives index 1 and tries the second network. A failure
        // there gives (1+1)%2 = 0, and both errors go to the listener together.
        if (currentIndex == 0) {
            errors = this.errors.toArray(new AdError[0]);
            this.errors.clear();
            if (listener != null)
                listener.adFailed(errors);
        } else {
            Log.i("AdBoost", "Load NativeAd from " + adNets[index] + " failed: " + Arrays.toString(errors) + ". Trying " + adNets[currentIndex] + '.');
            // Unlike the interstitial path, the next attempt starts directly on the calling
            // thread. The failed adapter is detached only after the next one has been started.
            mediators[currentIndex].setListener(this);
            mediators[currentIndex].setStartTime(reporter.getStartTime());
            mediators[currentIndex].checkNotDestroyed();
            failedAd.setListener(null);
        }
    }

    @Override
    public void adShown() {
        if (listener != null)
            listener.adShown();
    }

    @Override
    public void adClicked() {
        if (listener != null)
            listener.adClicked();
    }

    @Override
    public void adDismissed() {
        if (listener != null)
            listener.adDismissed();
    }
}
