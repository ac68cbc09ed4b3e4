/* Stand-in for the InMobi SDK's IMNativeListener. */
package com.inmobi.monetization;

public interface IMNativeListener {
    void onNativeRequestFailed(IMErrorCode errorCode);

    void onNativeRequestSucceeded(IMNative nativeAd);
}
