/*
 * Listener for the impression callback request. Success is ignored, while exceptions and HTTP
 * error statuses are written to the diagnostic log together with the ad's impression callback URL.
 */
package com.dalrito.adboost.interstitial;

import com.dalrito.sdk.storage.DiagnosticLog;

class ImpressionErrorHandler implements DalritoLoadTask.LoadListener {
    final NativeAd2 ad;

    ImpressionErrorHandler(NativeAd2 ad) {
        this.ad = ad;
    }

    @Override
    public void onSuccess(DalritoLoadTask loader, String text) {
    }

    @Override
    public void onError(DalritoLoadTask loader, Exception e) {
        DiagnosticLog.logErrorWithDetails(482, e, 483, ad.getImpressionCallbackUrl());
    }

    @Override
    public void onHttpError(DalritoLoadTask loader, int status, String text) {
        DiagnosticLog.logEvent(482, 484, status, ad.getImpressionCallbackUrl());
    }
}
