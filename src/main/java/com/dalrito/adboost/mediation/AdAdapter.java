package com.dalrito.adboost.mediation;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;

public abstract class AdAdapter {
    protected boolean destroyed = false;
    public AdEventReporter reporter;

    public abstract AdNet getNetwork();

    public abstract void setListener(IAdListener iAdListener);

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void setStartTime(long startTime) {
        if (this.reporter != null) {
            this.reporter.setStartTime(startTime);
        }
    }

    public void setIndex(int adIndex) {
        if (this.reporter != null) {
            this.reporter.setIndex(adIndex);
        }
    }

    /**
     * Throws once destroy() has run. Subclasses override this to start a load, so the check must
     * come before any load work.
     */
    public void checkNotDestroyed() {
        if (this.destroyed) {
            throw new IllegalStateException("loadAd() can't be called after destroy()");
        }
    }

    /**
     * Detaches the listener through the subclass hook first, then sets the flag that makes later
     * checkNotDestroyed() calls throw.
     */
    public void destroy() {
        setListener(null);
        this.destroyed = true;
    }
}
