/*
 * Stand-in for the InMobi SDK's interstitial: READY after a load with an app id; show opens a
 * plain full-screen view, and closing it dismisses the screen.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.ads.Placeholder;

public class IMInterstitial {
    public enum State {
        INIT, LOADING, READY, ACTIVE, UNKNOWN
    }

    private final Activity activity;
    private final String appId;
    private IMInterstitialListener listener;
    private State state = State.INIT;
    private Dialog shown;

    public IMInterstitial(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public Dialog getShownDialog() {
        return shown;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        final boolean valid = appId != null && appId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state = valid ? State.READY : State.INIT;
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        shown = Placeholder.show(activity, Color.rgb(0xEF, 0x6C, 0x00), new Runnable() {
            @Override
            public void run() {
                state = State.INIT;
                if (listener != null) {
                    listener.onDismissInterstitialScreen(IMInterstitial.this);
                }
            }
        });
        if (listener != null) {
            listener.onShowInterstitialScreen(IMInterstitial.this);
        }
    }
}
