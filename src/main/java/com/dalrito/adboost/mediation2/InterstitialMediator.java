/*
 * Mediates one interstitial across a ranked list of ad networks, trying them in order until one
 * loads. setActivity builds one adapter per network the registry can create, and it must run first
 * because it creates the mediators array. Each adapter reports back to this object as its
 * IAdListener. A failure collects the errors and advances currentIndex; when the index wraps to 0,
 * all collected errors go to the app's listener at once. Show, readiness, dismiss and preload
 * support delegate to the adapter at currentIndex. Registration with SessionManager at
 * construction lets a configuration update rebuild an empty network list.
 */
package com.dalrito.adboost.mediation2;

import android.app.Activity;
import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.DefaultAdListener;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.InterstitialAdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class InterstitialMediator extends InterstitialAdImpl implements IAdListener, SessionManager.ConfigListener {
    /**
     * Parallel arrays: mediators[i] is the adapter created for adNets[i]. A network whose adapter
     * could not be created appears in neither.
     */
    InterstitialAdImpl[] mediators;
    AdNet[] adNets;
    private IAdListener listener = new DefaultAdListener();
    private Set<Interstitial.SubType> supportedSubTypes = new HashSet<>();
    /**
     * Position in mediators of the network currently loading or holding the ad; reset to 0 at the
     * start of each load.
     */
    private int currentIndex;
    private Interstitial.SubType subType;
    /**
     * Errors gathered from each network during one pass through the list, cleared when they are
     * handed to the listener.
     */
    private ArrayList<AdError> errors = new ArrayList<>();

    public InterstitialMediator() {
        SessionManager.getInstance().addListener(this);
    }

    @Override
    public AdNet getNetwork() {
        // currentIndex is only ever 0 or a value taken modulo the array length, so it reaches
        // mediators.length only when the array is empty; null therefore means no network is
        // configured.
        return (currentIndex < mediators.length) ? mediators[currentIndex].getNetwork() : null;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        // The reporter is created once and kept across later calls, including the rebuild in
        // onConfigUpdated.
        if (reporter == null) {
            reporter = new AdEventReporter(null, AdFormat.INTERSTITIAL, this.activity);
        }
        AdNet[] networks = SessionManager.getInstance().getRankedNetworks(AdFormat.INTERSTITIAL);
        // A null ranking is treated as an empty list without warning. Only an explicitly empty
        // list logs and shows the debug toast.
        if (networks == null)
            networks = new AdNet[0];
        else if (networks.length == 0) {
            String message = String.format("No ad configuration received for %s. Please configure at dashboard.adnetwork.example.", "Interstitial");
            Log.w("AdBoost", message);
            SessionManager.showDebugToast(activity, message);
        }
        ArrayList<InterstitialAdImpl> mediatorList = new ArrayList<>(networks.length);
        ArrayList<AdNet> newAdNets = new ArrayList<>(networks.length);
        int id = 0;
        for (AdNet adNet : networks) {
            // Networks the registry returns no adapter for are skipped, so indexes stay
            // consecutive. With networks A, B and C and no adapter for B, A gets index 0 and C
            // gets index 1.
            InterstitialAdImpl mediator = AdNetRegistry.forNetwork(adNet).createInterstitialAd();
            if (mediator != null) {
                mediator.setActivity(activity);
                mediator.setIndex(id++);
                mediatorList.add(mediator);
                newAdNets.add(adNet);
            }
        }
        if (mediatorList.isEmpty() && networks.length > 0)
            Log.e("AdBoost", "Interstitial: Integration problem. Check the referenced SDKs in your project and the enabled ad networks in your dashboard.");
        mediators = mediatorList.toArray(new InterstitialAdImpl[mediatorList.size()]);
        adNets = newAdNets.toArray(new AdNet[newAdNets.size()]);
        currentIndex = 0;

        // Supported subtypes are the union over all created adapters, so a subtype listed here may
        // still be unsupported by some networks. loadForType turns that case into a NO_FILL error
        // for those networks.
        supportedSubTypes.clear();
        for (InterstitialAdImpl mediator : mediatorList) {
            supportedSubTypes.addAll(mediator.getSupportedSubTypes());
        }
    }

    @Override
    public void setPlacement(String placement) {
        super.setPlacement(placement);
        // Each adapter receives its own network-specific id, which the registry derives from the
        // app's placement.
        for (int i = 0; i < mediators.length; i++) {
            InterstitialAdImpl mediator = mediators[i];
            mediator.setPlacement(AdNetRegistry.forNetwork(adNets[i]).getInterstitialId(placement));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (InterstitialAdImpl mediator : mediators) {
            mediator.destroy();
        }
        SessionManager.getInstance().removeListener(this);
    }

    @Override
    public boolean supportsPreload() {
        // Without any adapter, the base class answer is used.
        return (mediators.length > 0) ? mediators[currentIndex].supportsPreload() : super.supportsPreload();
    }

    @Override
    public void setLegacyListener(Object listener) {
        if (listener instanceof IAdListener)
            setListener((IAdListener) listener);
        else
            throw new ClassCastException("Can't use " + listener.getClass().getName() + " in mediation AdView. Use IAdListener instead.");
    }

    @Override
    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public Object wrapListener(IAdListener listener) {
        // No wrapper object is produced; setListener stores listeners directly.
        return null;
    }

    @Override
    public boolean isReady() {
        return mediators.length > 0 && mediators[currentIndex].isReady();
    }

    @Override
    public void show() {
        if (mediators.length > 0) {
            // The mediator installs itself as listener before showing, so shown, clicked and
            // dismissed events pass through to the app's listener.
            mediators[currentIndex].setListener(this);
            mediators[currentIndex].show();
        }
    }

    @Override
    public boolean dismiss() {
        return mediators.length > 0 && mediators[currentIndex].dismiss();
    }

    @Override
    public void loadSubType(Interstitial.SubType subType) {
        super.loadSubType(subType);
        this.subType = subType;
        this.currentIndex = 0; // start fresh
        // Reporting the mediation request here records the start time that every network attempt
        // in this pass is then given through setStartTime.
        reporter.setAdType(toAdType(subType));
        reporter.reportMediationRequest();
        if (currentIndex < mediators.length) {
            loadForType(subType);
        }
    }

    final void loadForType(Interstitial.SubType subType) {
        // Support is checked against the stored subType field, while the parameter is what gets
        // loaded. loadSubType sets both to the same value.
        if (mediators[currentIndex].getSupportedSubTypes().contains(this.subType)) {
            mediators[currentIndex].setListener(this);
            mediators[currentIndex].setStartTime(reporter.getStartTime());
            mediators[currentIndex].loadSubType(subType);
        } else {
            // An unsupported subtype is handled as a failure of this network, so control moves on
            // through adFailed like any other error.
            adFailed(new AdError[]{new AdError(mediators[currentIndex].getNetwork(), ErrorReason.NO_FILL, null, subType + " is not supported")});
        }
    }

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return Collections.unmodifiableSet(supportedSubTypes);
    }

    @Override
    public void adReceived() {
        if (listener != null)
            listener.adReceived();
    }

    @Override
    public void adFailed(AdError[] errors) {
        // Errors from every attempt in this pass are kept, so the final callback reports all of
        // them.
        this.errors.addAll(Arrays.asList(errors));
        final int index = currentIndex;
        final InterstitialAdImpl mediator = mediators[currentIndex];
        // move on to the next network; wrapping back to 0 means every network failed
        currentIndex = (currentIndex + 1) % mediators.length;
        // With three networks, failures at 0 and 1 move the index to 1 and then 2. A failure at 2
        // gives (2+1)%3 = 0, so the list is exhausted and the listener gets all three networks'
        // errors in one array.
        if (currentIndex == 0) {
            errors = this.errors.toArray(new AdError[0]);
            this.errors.clear();
            if (listener != null)
                listener.adFailed(errors);
        } else {
            final Interstitial.SubType subType = this.subType;
            final int nextIndex = currentIndex;
            // The next attempt shares the start time of the original request rather than starting
            // a new one.
            mediators[nextIndex].setStartTime(reporter.getStartTime());
            // The retry runs on the UI thread, where AdFailureRetry logs this failure, starts the
            // next network and detaches the failed adapter's listener.
            activity.runOnUiThread(new AdFailureRetry(this, subType, index, errors, nextIndex, mediator));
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (InterstitialAdImpl mediator : mediators) {
            mediator.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigUpdated() {
        if (mediators.length == 0) {
            // Rebuilds only when no network was usable before; an existing setup is left as it is.
            // A subtype load requested earlier is then retried against the new networks, if any.
            setActivity(activity);
            setPlacement(placement);
            if (subType != null && mediators.length > 0)
                loadForType(subType);
        }
    }
}
