/*
 * Reports events for one native ad in a batch. It copies the parent reporter's ids and tags its
 * own events with the ad's position. registerAd prebuilds the IMPRESSION event with the ad's
 * fields, and NativeAdContentImpl getters mark the fields the app used on it. trackImpression
 * sends that prebuilt event and clears it. ATTACH and CLICK events also carry the position.
 */
package com.dalrito.adboost.mediation;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.sdk.AdEventBuilder;
import com.dalrito.sdk.Reporter;

public class NativeAdEventReporter extends AdEventReporter {
    private AdEventBuilder pendingImpression;
    private int position;

    public NativeAdEventReporter(AdEventReporter r, int position) {
        super(r);
        this.position = position;
    }

    public void registerAd(NativeAdContentImpl content) {
        // Reads through the read* methods, not the getters, so building the event doesn't mark
        // fields as used.
        this.pendingImpression = this.buildEvent(AdEventType.IMPRESSION);
        this.pendingImpression.setAdIndex(this.position);
        // CTA, star rating and title are added even when null. Cover and icon are added only when
        // present, since their URL needs the object.
        this.pendingImpression.addField("cta", content.readCallToAction());
        ImageDetails cover = content.readCoverImage();
        if (cover != null) {
            this.pendingImpression.addField("cover_img_url", cover.getUrl());
        }

        String desc = content.readDescription();
        // Descriptions are capped at 256 characters, so one of 300 characters is sent as its first
        // 256.
        if (desc != null && desc.length() > 256) {
            desc = desc.substring(0, 256);
        }

        this.pendingImpression.addField("description", desc);
        ImageDetails icon = content.readIconImage();
        if (icon != null) {
            this.pendingImpression.addField("icon_url", icon.getUrl());
        }

        this.pendingImpression.addField("star_rating", content.readStarRating());
        this.pendingImpression.addField("title", content.readTitle());
    }

    public void reportAttach() {
        Reporter.report(this.buildEvent(AdEventType.ATTACH).setAdIndex(this.position));
    }

    public void setImpressionField(String field) {
        // Marks made before registerAd or after the impression is sent are ignored.
        if (this.pendingImpression != null) {
            this.pendingImpression.markFieldAccessed(field);
        }

    }

    @Override
    protected void trackImpression() {
        // Sends the prebuilt event with its used-field marks instead of a fresh IMPRESSION, then
        // clears it so later marks have nowhere to go.
        Reporter.report(this.pendingImpression);
        this.pendingImpression = null;
    }

    @Override
    protected void trackClick() {
        Reporter.report(this.buildEvent(AdEventType.CLICK).setAdIndex(this.position));
    }
}
