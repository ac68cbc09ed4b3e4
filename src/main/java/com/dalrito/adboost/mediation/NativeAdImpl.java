/*
 * Base for one network's native ad loader. It holds the context, ad unit id and requested count,
 * and collects loaded content as NativeAdComponents. Subclasses call addComponent for each ad they
 * receive, which also feeds the pending FILL event. checkNotDestroyed drops results from any
 * earlier load before checking the destroyed flag, and getComponents hands out a copy.
 */
package com.dalrito.adboost.mediation;

import android.content.Context;

import com.dalrito.adboost.NativeAdComponents;
import com.dalrito.adboost.internal.AdFormat;

import java.util.ArrayList;
import java.util.Collection;

public abstract class NativeAdImpl extends AdAdapter {
    protected Context context;
    protected String adUnitId;
    protected int count;
    protected Collection<NativeAdComponents> components = new ArrayList<>();

    public NativeAdImpl() {
        // The reporter is created with the NATIVE format as soon as the ad is constructed.
        this.reporter = new AdEventReporter(this.getNetwork(), AdFormat.NATIVE, this.context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean hasComponents() {
        return !this.components.isEmpty();
    }

    /**
     * No-op by default, for networks that can't be told an image size.
     */
    public void setIconSize(int width, int height) {}

    public void setCoverImageSize(int x, int y) {}

    @Override
    public void checkNotDestroyed() {
        // Earlier components are cleared even when the destroyed check then throws.
        this.components.clear();
        super.checkNotDestroyed();
    }

    public Collection<NativeAdComponents> getComponents() {
        // A copy, so callers can't change the stored list.
        return new ArrayList<>(this.components);
    }

    protected void addComponent(NativeAdContentImpl impl) {
        // Each added component re-records count as ads requested and adds its click URL to the
        // pending FILL event.
        this.reporter.reportFillResult(this.count);
        this.reporter.addTargetUrl(impl.getClickUrl());
        this.components.add(new NativeAdComponents(impl));
    }
}
