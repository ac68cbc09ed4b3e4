/*
 * Full-screen overlay that shows a loaded NativeAd2 on top of the activity's content view. The
 * constructor adds the children in drawing order and then calls show(). The children are chained
 * through integer IDs: close button 1, title 2 below it, icon and badge box 3 below the title,
 * rating 4 below the box, and the description below 4, aligned to the box. show() attaches the
 * overlay, starts ad tracking, locks the current orientation and hides the action bar; dismiss()
 * undoes each of these. The back key, the close button and an ad click each lead to dismiss().
 */
package com.dalrito.adboost.interstitial;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.adboost.IAdListener;

public class InterstitialView extends RelativeLayout {
    private IAdListener listener;
    private Activity activity;
    /**
     * The activity's android.R.id.content container, which hosts the overlay. Its current width
     * and height size margins, padding and text, so a container that has not been laid out yet
     * (size 0) yields zero margins and padding.
     */
    private ViewGroup contentView;
    private NativeAd2 ad;
    /**
     * Requested orientation from before show() locked it; dismiss() restores it.
     */
    private int savedOrientation;
    /**
     * Lets dismiss() show the action bar again only if it was visible before show() hid it.
     */
    private boolean wasActionBarShowing;

    public InterstitialView(Activity activity, NativeAd2 ad, IAdListener listener) {
        super(activity);
        this.activity=activity;
        contentView=(ViewGroup)activity.findViewById(android.R.id.content);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Makes the overlay able to take focus, so show() can focus it and the back key reaches
        // dispatchKeyEventPreIme.
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.ad=ad;
        this.listener=listener;
        // The background and dim layer are added first so that every later child is drawn over
        // them.
        addBackground();
        addCloseButton();
        addTitle();
        addIconAndBadge();
        addRating();
        addDescription();
        // Runs last, after every child exists, because it adds the finished overlay to the screen.
        show();
    }

    //Handles the back key at the pre-IME stage and dismisses the ad when it is released.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down press starts tracking, and the event is consumed so the
                // activity does not handle back itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    // Only a tracked, uncanceled release dismisses, so a press that began
                    // elsewhere does nothing.
                    dismiss();
                    return true;
                }
            }
        }
        // Other keys, and back when there is no dispatcher state, get normal handling.
        return super.dispatchKeyEventPreIme(event);
    }

    private void addCloseButton() {
        ImageButton closeButton = new ImageButton(activity);
        closeButton.setImageResource(android.R.drawable.btn_dialog);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Doubles the left and bottom padding (e.g. 8 px becomes 16 px), which enlarges the touch
        // area toward the content.
        closeButton.setPadding(closeButton.getPaddingLeft() * 2, closeButton.getPaddingTop(), closeButton.getPaddingRight(), closeButton.getPaddingBottom() * 2);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // ID 1 is the anchor of the title's BELOW rule and the lookup key in
        // getCloseButtonRelativeRect.
        closeButton.setId(1);
        addView(closeButton);
    }

    //Close button bounds as fractions of this view's size.
    RectF getCloseButtonRelativeRect() {
        // Valid only after layout. Example: a button whose left edge is at 960 in a 1080 px wide
        // overlay gives left 0.889.
        ImageButton closeButton = (ImageButton)findViewById(1);
        float left = (float)closeButton.getLeft()/getWidth();
        float top = (float)closeButton.getTop()/getHeight();
        float right = (float)closeButton.getRight()/getWidth();
        float bottom = (float)closeButton.getBottom()/getHeight();

        return new RectF(left, top, right, bottom);
    }

    /**
     * The cover bitmap is blurred in place, so the ad's own bitmap holds the blurred pixels
     * afterward. The black background shows wherever the image is missing.
     */
    private void addBackground() {
        ImageView background=new ImageView(activity);
        background.setBackgroundColor(Color.BLACK);
        background.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Bitmap bitmap=ad.getBackgroundImage();
        blurBackground(bitmap);
        background.setImageBitmap(bitmap);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background);
        View overlay=new View(activity);
        // A black layer at alpha 140 of 255 (about 55%) darkens the blurred image under the white
        // text.
        overlay.setBackgroundColor(Color.argb(140, 0, 0, 0));
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlay);
    }

    private void addTitle() {
        TextView titleLabel = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, 1);
        // Side margins are each a twentieth of the content width, e.g. 54 px for 1080 px.
        params.leftMargin = params.rightMargin = contentView.getWidth() / 20;
        titleLabel.setLayoutParams(params);
        titleLabel.setId(2);
        titleLabel.setText(ad.getTitle());
        final float scale = activity.getResources().getDisplayMetrics().density;
        // The content width is converted to dp. Example: 1080 px at density 3 is 360 dp, which is
        // not below 360, so the text is 15 pt.
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, contentView.getWidth()/scale < 360 ? 12 : 15);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setGravity(Gravity.CENTER);
        // A fixed height of three lines keeps the views below in the same place whatever the title
        // length.
        titleLabel.setLines(3);
        addView(titleLabel);
    }

    private void addIconAndBadge() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout iconBadgeContainer = new LinearLayout(activity);
        iconBadgeContainer.setOrientation(LinearLayout.VERTICAL);
        iconBadgeContainer.setBackgroundResource(android.R.drawable.dialog_frame);
        // Padding scales with the content width. Example: 1080 px gives 135 px horizontal and 108
        // px vertical padding, and 54 px under the icon.
        int hPadding = contentView.getWidth()/8;
        int vPadding = contentView.getWidth()/10;
        iconBadgeContainer.setPadding(hPadding, vPadding, hPadding, vPadding);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(BELOW, 2);
        iconBadgeContainer.setLayoutParams(params);
        // ID 3 is the anchor for the rating's BELOW rule and for the description's left and right
        // alignment.
        iconBadgeContainer.setId(3);

        ImageView iconView=new ImageView(activity);
        iconView.setImageBitmap(ad.getIconImage());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.bottomMargin = vPadding/2;
        iconView.setLayoutParams(iconParams);
        iconBadgeContainer.addView(iconView);

        ImageView badgeView = new ImageView(activity);
        badgeView.setImageBitmap(ad.getBadgeImage());
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
        badgeView.setLayoutParams(badgeParams);
        iconBadgeContainer.addView(badgeView);

        addView(iconBadgeContainer);
    }

    private void addRating() {
        Float rating = ad.getStarRating();
        // The rating view, with ID 4, is added only when the ad has a rating.
        if (rating != null) {
            RatingBar ratingLabel = new RatingBar(activity, null, android.R.attr.ratingBarStyleIndicator);
            ratingLabel.setRating(rating);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, 3);
            // Example: a content height of 1920 px gives a 32 px gap below the stars.
            params.bottomMargin = contentView.getHeight() / 60;
            ratingLabel.setLayoutParams(params);
            ratingLabel.setId(4);
            addView(ratingLabel);
        }
    }

    private void addDescription() {
        TextView descriptionLabel = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, 4);
        // Aligning both edges to box 3 makes the description exactly as wide as the icon box.
        params.addRule(RelativeLayout.ALIGN_LEFT, 3);
        params.addRule(RelativeLayout.ALIGN_RIGHT, 3);
        descriptionLabel.setLayoutParams(params);
        descriptionLabel.setId(0);
        descriptionLabel.setText(ad.getDescription());
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Example: a height of 1920 px at density 3 is exactly 640 dp, which is not above 640, so
        // the text is 6 pt.
        descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, contentView.getHeight()/scale > 640 ? 8 : 6);
        descriptionLabel.setTextColor(Color.WHITE);
        descriptionLabel.setGravity(Gravity.CENTER);
        descriptionLabel.setLines(4);
        addView(descriptionLabel);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void show() {
        // On KitKat and later, the fade is applied to the addView that follows.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            final Fade transition = new Fade(Fade.IN);
            TransitionManager.beginDelayedTransition(contentView, transition);
        }
        contentView.addView(this);
        // The overlay is both the tracked container and the clickable view; NativeAd2 keeps it and
        // attaches its click handler after the impression.
        ad.startTracking(this, this);
        requestFocus();

        // Read before setRequestedOrientation below overwrites it.
        savedOrientation = activity.getRequestedOrientation();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        boolean canBeReversed = false;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotation 180 or 270 selects the reverse variant. Example: landscape at ROTATION_270
        // locks to REVERSE_LANDSCAPE.
        if ((rotation==Surface.ROTATION_180) || (rotation==Surface.ROTATION_270))
            canBeReversed = true;
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (canBeReversed)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (canBeReversed)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                // An orientation reported as neither portrait nor landscape is locked with
                // NOSENSOR.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                wasActionBarShowing = actionBar.isShowing();
                actionBar.hide();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void dismiss() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            final Fade transition = new Fade(Fade.OUT);
            TransitionManager.beginDelayedTransition(contentView, transition);
        }
        // Removes the overlay first, then stops tracking, which clears the click and touch
        // listeners on this view.
        contentView.removeView(this);
        ad.stopTracking();
        if (listener!=null)
            listener.adDismissed();
        // Restores whatever was requested before show(), including an unlocked value.
        activity.setRequestedOrientation(savedOrientation);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();
            if ((actionBar != null) && (wasActionBarShowing))
                actionBar.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void blurBackground(Bitmap bitmap) {
        // Below API 17 the bitmap is left unblurred.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderScript rs = RenderScript.create(getContext());

            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            Allocation output = Allocation.createTyped(rs, input.getType());

            // U8_4 matches pixels with four 8-bit channels, as in ARGB_8888 bitmaps.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The radius is in pixels; this intrinsic accepts values up to 25.
            script.setRadius(12f);
            script.setInput(input);
            script.forEach(output);

            // The result is copied back into the same bitmap, and then each RenderScript object is
            // destroyed.
            output.copyTo(bitmap);
            script.destroy();
            output.destroy();
            input.destroy();
            rs.destroy();
        }
    }
}
