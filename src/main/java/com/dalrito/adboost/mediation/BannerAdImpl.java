/*
 * Base for one network's banner: subclasses load the ad and supply its View, and showIn places
 * that view alone in an AdView. setListener routes through the deprecated setLegacyListener, which
 * does nothing here, so a subclass must override one of the two to receive callbacks.
 */
package com.dalrito.adboost.mediation;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrito.adboost.AdView;
import com.dalrito.adboost.IAdListener;

public abstract class BannerAdImpl extends AdAdapter {
    public abstract void load(Context context, String placement);

    public abstract View getView();

    public boolean onTouch(MotionEvent ev) {
        // false means the touch wasn't consumed by the banner.
        return false;
    }

    @Override
    public void setListener(IAdListener listener) {
        setLegacyListener(listener);
    }

    @Deprecated
    public void setLegacyListener(Object legacyListener) {
    }

    /**
     * Empties the container so only this banner shows. A view without layout params is sized
     * WRAP_CONTENT and centered.
     */
    public void showIn(AdView container) {
        container.removeAllViews();
        View view = getView();
        // Layout params a subclass has already set are kept. Only a view with none gets centered
        // wrap-content params.
        if (view.getLayoutParams() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);
        }
        container.addView(view);
    }
}
