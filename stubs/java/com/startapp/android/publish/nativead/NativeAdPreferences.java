/* Stand-in for the StartApp SDK's NativeAdPreferences. */
package com.startapp.android.publish.nativead;

import com.startapp.android.publish.model.AdPreferences;

public class NativeAdPreferences extends AdPreferences {
    public enum NativeAdBitmapSize {
        SIZE72X72, SIZE100X100, SIZE150X150, SIZE340X340
    }

    private int adsNumber = 1;
    private boolean autoBitmapDownload;
    private NativeAdBitmapSize imageSize = NativeAdBitmapSize.SIZE150X150;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public int getAdsNumber() {
        return adsNumber;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        this.autoBitmapDownload = autoBitmapDownload;
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public NativeAdBitmapSize getImageSize() {
        return imageSize;
    }
}
