/*
 * Stand-in for the StartApp SDK's interstitial: showAd opens a plain full-screen view, and closing
 * it hides the ad.
 */
package com.startapp.android.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO
    }

    private final Context context;
    private AdMode mode;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public AdMode getMode() {
        return mode;
    }

    public boolean loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        this.mode = mode;
        load(listener);
        return true;
    }

    @Override
    protected void fill() {
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            if (listener != null) {
                listener.adNotDisplayed(this);
            }
            return false;
        }
        ready = false;
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        view.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.adDisplayed(this);
        }
        return true;
    }
}
