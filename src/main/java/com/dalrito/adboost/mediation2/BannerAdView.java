/*
 * Mediates one banner slot across a ranked chain of ad networks. load keeps the context and
 * placement, and filters SessionManager's ranked banner networks down to those AdView supports.
 * getView builds the adapter for the network at currentIndex and returns its view, or a zero-sized
 * placeholder when the chain is empty. The banner listens to its current adapter and forwards
 * events to the app listener. adFailed moves to the next network and has BannerReattachRunnable
 * swap the adapter and view on the UI thread; when the index wraps to zero, every collected error
 * goes out in one adFailed call.
 */
package com.dalrito.adboost.mediation2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.AdView;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;

import java.util.ArrayList;
import java.util.Arrays;

public class BannerAdView extends BannerAdImpl implements IAdListener, SessionManager.ConfigListener {

    private Context context;
    private String placementId;

    private IAdListener listener;
    /**
     * Package-private so BannerReattachRunnable can read and reset it; it stays null until getView
     * has handed out a view, and while null showFallbackAd does nothing.
     */
    View adView;

    /**
     * Ad networks for mediation (index 0 is the first ad network).
     */
    private AdNet[] adNets;

    /**
     * Index of ad network currently loading/loaded.
     */
    private int currentIndex;

    /**
     * Keeps track of the currently loading/loaded mediation sub-adapter.
     */
    BannerAdImpl currentAdapter;

    /**
     * Errors from every network that failed in the current pass through the chain, reported
     * together and cleared once the pass ends.
     */
    private ArrayList<AdError> errors = new ArrayList<AdError>();
    
    public BannerAdView() {
        super();
        
        // Registers so that a view created before the first config can reload when it arrives;
        // destroy unregisters it.
        SessionManager.getInstance().addListener(this);
    }

    @Override
    public AdNet getNetwork() {
        // Null before getView has created an adapter, and it stays null for an empty chain.
        return currentAdapter == null ? null : currentAdapter.getNetwork();
    }

    @Override
    public void load(Context c, String id) {
        context = c;
        placementId = id;
        // reporter is inherited and created only once, so a reload from onConfigUpdated reuses the
        // same reporter.
        if (reporter == null) {
            reporter = new AdEventReporter(null, AdFormat.BANNER, context);
        }

        // rank ad networks for current user
        AdNet[] availableNetworks = SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER);
        // Null means no config has been applied yet; it becomes an empty chain without a warning,
        // while an empty array means a loaded config listed no banner networks, which warns.
        if (availableNetworks == null) {
            availableNetworks = new AdNet[0];
        }
        else if (availableNetworks.length == 0) {
            String msg = String.format("No ad configuration received for %s. Please configure at dashboard.example.", "AdView");
            Log.w("AdBoost", msg);
            SessionManager.showDebugToast(context, msg);
        }
        
        ArrayList<AdNet> adNets = new ArrayList<AdNet>(availableNetworks.length);
        for (AdNet n : availableNetworks) {
            if (AdView.supports(n)) {
                adNets.add(n);
            }
        }
        
        // Logs only when networks were ranked but none passed AdView.supports; for example, two
        // ranked networks that are both unsupported leave an empty chain and this error.
        if (adNets.isEmpty() && availableNetworks.length > 0) {
            Log.e("AdBoost", "AdView: Integration problem. Check the referenced SDKs in your project and the enabled ad networks in your dashboard.");
        }

        // store ranked array and restart at the first network
        this.adNets = adNets.toArray(new AdNet[adNets.size()]);
        currentIndex = 0;
    }

    @Override
    public void setLegacyListener(Object l) {
        if (!(l instanceof IAdListener)) {
            throw new ClassCastException("Can't use " + l.getClass().getName() + " in mediation AdView. Use IAdListener instead.");
        }
        setListener((IAdListener) l);
    }

    @Override
    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        // Each request is reported first, then the current adapter gets the same start time and
        // this view as listener, so its events come back through the methods below.
        reporter.reportMediationRequest();
        if (currentAdapter != null) {
            currentAdapter.setStartTime(reporter.getStartTime());
            currentAdapter.setListener(this);
            currentAdapter.checkNotDestroyed();
        }
    }

    @Override
    public View getView() {
        // load must have run first so that adNets is set; an empty chain returns a zero-sized view
        // that takes no layout space.
        if (adNets.length == 0) {
            adView = new View(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
        else {
            AdNet network = adNets[currentIndex];
            // Every call makes a new adapter for the network at currentIndex, and getBannerId maps
            // the placement to that network's own banner id.
            currentAdapter = AdNetRegistry.forNetwork(network).createBannerAd();
            currentAdapter.load(context, AdNetRegistry.forNetwork(network).getBannerId(placementId));
            currentAdapter.setIndex(currentIndex);
            adView = currentAdapter.getView();
        }
        return adView;
    }

    @Override
    public void destroy() {
        // Removing the listener stops SessionManager from calling onConfigUpdated on a destroyed
        // banner.
        super.destroy();
        if (currentAdapter != null) {
            currentAdapter.destroy();
        }
        SessionManager.getInstance().removeListener(this);
    }
    
    @Override
    public boolean onTouch(MotionEvent event) {
        // With no adapter yet, the touch is reported as not handled.
        return currentAdapter != null ? currentAdapter.onTouch(event) : false;
    }

    @Override
    public void adShown() {
        if (listener != null) {
            listener.adShown();
        }
    }

    @Override
    public void adReceived() {
        if (listener != null) {
            listener.adReceived();
        }
    }

    @Override
    public void adFailed(AdError[] error) {
        // This network's errors are added before the index moves, so the final report includes
        // them.
        errors.addAll(Arrays.asList(error));

        int prevIndex = currentIndex;
        // With three networks, index 2 gives (2+1)%3 = 0, which ends the chain, while index 0
        // gives 1 and tries the next network; with a single network the first failure ends the
        // chain.
        currentIndex = (currentIndex + 1) % adNets.length;
        if (currentIndex == 0) {
            // reached end of chain. don't retry.
            AdError[] allErrors = errors.toArray(new AdError[0]);
            // Cleared so that a later pass collects its errors from scratch; currentIndex is
            // already back at the first network.
            errors.clear();
            if (listener != null) {
                listener.adFailed(allErrors);
            }
        } else {
            Log.i("AdBoost", "Load banner ad from " + adNets[prevIndex] + " failed: " + Arrays.toString(error) + ". Trying " + adNets[currentIndex] + ".");
            // If no view has been handed out yet, nothing is swapped.
            showFallbackAd();
        }
    }

    @Override
    public void adDismissed() {
        if (listener != null) {
            listener.adDismissed();
        }
    }

    @Override
    public void adClicked() {
        if (listener != null) {
            listener.adClicked();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (currentAdapter != null) {
            currentAdapter.onWindowFocusChanged(hasFocus);
        }
    }
    
    @Override
    public void onConfigUpdated() {
        // Only an empty chain is reloaded; a chain that is already running keeps its order, and a
        // banner that was never loaded ranks its networks when it is.
        if (adNets != null && adNets.length == 0) {
            // This reuses the context and placementId from the earlier load, ranks the networks
            // from the new config, and then replaces the placeholder view.
            load(context, placementId);
            showFallbackAd();
        }
    }
    
    private void showFallbackAd() {
        if (adView != null) {
            // swap in the next network's view on the UI thread
            ((Activity) context).runOnUiThread(new BannerReattachRunnable(this));
        }
    }
    
}
