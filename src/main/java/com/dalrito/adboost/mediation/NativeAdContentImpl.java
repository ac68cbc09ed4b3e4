/*
 * Base for one native ad's content. Subclasses read the raw fields, and each public getter returns
 * one and marks that field as used on the pending impression. startTracking attaches a view,
 * reports ATTACH and polls visibility on a single-thread scheduler. checkVisibility notes when the
 * view is first seen more than 50% visible, and logs one impression through onImpression once more
 * than 1000 ms have passed since then. stopTracking ends polling.
 */
package com.dalrito.adboost.mediation;

import android.graphics.Rect;
import android.view.View;

import com.dalrito.adboost.ImageDetails;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class NativeAdContentImpl {
    /**
     * A copy of the parent reporter that tags its events with this ad's index.
     */
    protected NativeAdEventReporter tracker;
    private ScheduledExecutorService scheduler;
    /**
     * 0 until the view is first seen visible enough. After that it is never reset, even if the
     * view scrolls away.
     */
    private long visibleSince;
    private View view;
    private boolean impressionLogged;

    public NativeAdContentImpl(AdEventReporter reporter, int index) {
        // Created up front so stopTracking works even before startTracking.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.tracker = new NativeAdEventReporter(reporter, index);
    }

    protected abstract String readTitle();

    protected abstract String readDescription();

    protected abstract String readCallToAction();

    protected abstract ImageDetails readIconImage();

    protected abstract ImageDetails readCoverImage();

    protected abstract Float readStarRating();

    public abstract String getClickUrl();

    public void startTracking(View content, View parent) {
        this.view = content;
        // Stops any earlier poll, so calling startTracking again doesn't leave two tasks running.
        this.scheduler.shutdownNow();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // First check after one interval, then one every interval (500 ms by default).
        this.scheduler.scheduleAtFixedRate(new NativeAdVisibilityTask(this), (long)this.getRefreshIntervalMs(), (long)this.getRefreshIntervalMs(), TimeUnit.MILLISECONDS);
        this.tracker.reportAttach();
    }

    public void stopTracking() {
        // With view cleared, pending checks do nothing. impressionLogged isn't reset, so an ad
        // that already logged its impression won't log another.
        this.scheduler.shutdownNow();
        this.view = null;
    }

    public String getTitle() {
        String title = this.readTitle();
        // Only fields that actually exist are marked as used. The other getters follow the same
        // pattern.
        if (title != null) {
            this.tracker.setImpressionField("title");
        }

        return title;
    }

    public String getDescription() {
        String description = this.readDescription();
        if (description != null) {
            this.tracker.setImpressionField("description");
        }

        return description;
    }

    public String getCallToAction() {
        String cta = this.readCallToAction();
        if (cta != null) {
            this.tracker.setImpressionField("cta");
        }

        return cta;
    }

    public ImageDetails getIconDetails() {
        ImageDetails icon = this.readIconImage();
        if (icon != null) {
            this.tracker.setImpressionField("icon_url");
        }

        return icon;
    }

    public ImageDetails getCoverDetails() {
        ImageDetails icon = this.readCoverImage();
        if (icon != null) {
            this.tracker.setImpressionField("cover_img_url");
        }

        return icon;
    }

    public Float getStarRating() {
        Float rating = this.readStarRating();
        if (rating != null) {
            this.tracker.setImpressionField("star_rating");
        }

        return rating;
    }

    protected void onImpression(View content) {
        // By default this goes through the reporter's adShown, which reports the prebuilt
        // impression for non-banner formats and notifies the listener.
        this.tracker.adShown();
    }

    protected int getRefreshIntervalMs() {
        return 500;
    }

    protected int getVisibleDurationMs() {
        return 1000;
    }

    protected int getMinVisiblePercent() {
        return 50;
    }

    // Logs the impression once the view has stayed visible enough for long enough
    void checkVisibility() {
        long now = System.currentTimeMillis();
        // Read once: stopTracking may clear the field from another thread meanwhile.
        View view = this.view;
        if (!this.impressionLogged && view != null) {
            boolean visible = this.visibleSince > 0L;
            // Visibility must be strictly over 50% and the elapsed time strictly over 1000 ms.
            // Example at 500 ms polls: seen 60% visible at 500, the checks at 1000 and 1500 give
            // 500 and 1000 ms, and the one at 2000 gives 1500 ms and logs.
            if (visible && now - this.visibleSince > this.getVisibleDurationMs()) {
                this.impressionLogged = true;
                this.onImpression(view);
            } else if (!visible && visiblePercent(view) > this.getMinVisiblePercent()) {
                this.visibleSince = now;
            }
        }

    }

    /**
     * Returns -1 for a view that isn't shown. Otherwise it gives the share of the view's area
     * inside its global visible rect: a 200x100 view with 200x60 visible gives 60. If both areas
     * are 0, 0.0/0.0 is NaN, which the int cast turns into 0.
     */
    private static int visiblePercent(View view) {
        if (!view.isShown()) {
            return -1;
        } else {
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            int area = view.getWidth() * view.getHeight();
            int v = r.width() * r.height();
            return (int)(100.0D * (double)v / (double)area);
        }
    }
}
