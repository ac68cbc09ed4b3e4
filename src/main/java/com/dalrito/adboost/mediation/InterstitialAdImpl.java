/*
 * Base for one network's interstitial. It holds the activity, the placement and a listener in
 * whatever form the network's SDK takes. setListener goes through setLegacyListener, which turns
 * an IAdListener into the network's own type through wrapListener. checkNotDestroyed checks the
 * destroyed flag and then starts an AUTOMATIC load through loadSubType, and subclasses override
 * loadSubType to do the loading. toAdType maps each subtype to the format used in reporting.
 */
package com.dalrito.adboost.mediation;

import android.app.Activity;

import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;

import java.util.Set;

public abstract class InterstitialAdImpl extends AdAdapter {
    protected Activity activity;
    /**
     * Holds either the object wrapListener returned or a legacy listener passed through unchanged.
     */
    protected Object listenerObject;
    protected String placement;

    public abstract void show();

    public abstract boolean isReady();

    public abstract Set<Interstitial.SubType> getSupportedSubTypes();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Deprecated
    public void setLegacyListener(Object listener) {
        // Only IAdListener values are wrapped. Any other object is stored as given, and null stays
        // null because instanceof is false for it.
        this.listenerObject = listener instanceof IAdListener ? wrapListener((IAdListener) listener) : listener;
    }

    @Override
    public void setListener(IAdListener listener) {
        setLegacyListener(listener);
    }

    public abstract Object wrapListener(IAdListener iAdListener);

    /**
     * false unless the network can load ahead of showing.
     */
    public boolean supportsPreload() {
        return false;
    }

    /**
     * Dismisses the ad this network is showing; false when it can't.
     */
    public boolean dismiss() {
        return false;
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        // Runs only after the destroyed check passes. loadSubType checks again, so it is also safe
        // to call on its own.
        loadSubType(Interstitial.SubType.AUTOMATIC);
    }

    public void loadSubType(Interstitial.SubType type) {
        super.checkNotDestroyed();
    }

    protected static AdFormat toAdType(Interstitial.SubType type) {
        // A null subtype maps to a null format instead of throwing from the switch.
        if (type == null) {
            return null;
        }
        switch (type) {
            case FULL_PAGE:
            case AUTOMATIC:
                return AdFormat.INTERSTITIAL;
            case VIDEO:
                return AdFormat.VIDEO;
            case APPS:
                return AdFormat.APP_WALL;
            default:
                // Any subtype not listed above is reported as OTHER.
                return AdFormat.OTHER;
        }
    }
}
