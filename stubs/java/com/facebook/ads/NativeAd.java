/*
 * Stand-in for the Audience Network SDK's native ad, filled from the placement id; a click on a
 * view registered for interaction reports onAdClicked until unregisterView.
 */
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    private final String placementId;
    private final int index;
    private AdListener listener;
    private final List<View> registered = new ArrayList<View>();

    /**
     * Package-private here, so only NativeAdsManager makes these, unlike the SDK's public
     * NativeAd(Context, String) constructor.
     */
    NativeAd(String placementId, int index) {
        this.placementId = placementId;
        this.index = index;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub, so no listener is ever called. The Audience Network SDK's
     * NativeAd.loadAd requests an ad itself.
     */
    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
        unregisterView();
    }

    private String base() {
        return "https://audience-network.stand-in.invalid/" + placementId + "/" + index;
    }

    public String getAdTitle() {
        return "Facebook ad " + placementId + " #" + index;
    }

    public String getAdBody() {
        return "An Audience Network native ad for " + placementId;
    }

    public String getAdCallToAction() {
        return "Install Now";
    }

    public Image getAdIcon() {
        return new Image(base() + "/icon.png", 128, 128);
    }

    public Image getAdCoverImage() {
        return new Image(base() + "/cover.png", 1200, 627);
    }

    public Rating getAdStarRating() {
        return new Rating(4.0, 5.0);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            registered.add(clickable);
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        for (View clickable : registered) {
            clickable.setOnClickListener(null);
        }
        registered.clear();
    }
}
