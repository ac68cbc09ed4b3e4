/*
 * Stand-in for the maker's cross-promotion ads library: nativeOpened() shows a plain promotional
 * view and tells the delegate adShown; closing it tells adDissmissed.
 */
package com.ilyon.crosspromotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class CrossPromotion {
    private static CrossPromotion instance;
    private final Activity activity;
    private CrossPromotionTracker delegate;
    private Dialog shown;

    private CrossPromotion(Activity activity) {
        this.activity = activity;
    }

    public static void initCrossPromotion(Activity activity) {
        instance = new CrossPromotion(activity);
    }

    public static CrossPromotion getInstance() {
        return instance;
    }

    public void setDelegate(CrossPromotionTracker delegate) {
        this.delegate = delegate;
    }

    public Dialog getShownDialog() {
        return shown;
    }

    public static void nativeOpened() {
        if (instance != null) {
            instance.show();
        }
    }

    private void show() {
        if (shown != null && shown.isShowing()) {
            return;
        }
        final PromotionalAd ad = new PromotionalAd("promotion");
        TextView view = new TextView(activity);
        view.setText("More games");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
        view.setGravity(Gravity.CENTER);
        shown = new Dialog(activity);
        shown.setContentView(view);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (delegate != null) {
                    delegate.adDissmissed(ad);
                }
            }
        });
        shown.show();
        if (delegate != null) {
            delegate.adShown(ad);
        }
    }
}
