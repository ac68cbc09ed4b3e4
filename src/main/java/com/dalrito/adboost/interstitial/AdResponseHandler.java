/*
 * Turns the result of an ad request into either a loaded NativeAd2 or an AdError for its Listener.
 * The handler registers itself as its own load listener. onSuccess parses the JSON body, builds
 * the ad and downloads its images before reporting it, while onError and onHttpError map
 * exceptions and HTTP statuses to ErrorReason values.
 */
package com.dalrito.adboost.interstitial;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.mediation.AdEventReporter;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class AdResponseHandler extends DalritoLoadTask implements DalritoLoadTask.LoadListener {
    private Listener adListener;

    /**
     * Receives the loaded ad or the reason the request failed.
     */
    interface Listener {
        void onAdLoaded(NativeAd2 response);
        void onAdFailed(AdError error);

        AdEventReporter getReporter();
    }

    public AdResponseHandler(Listener adListener) {
        this.adListener=adListener;
        setListener(this);
    }

    @Override
    public void onSuccess(DalritoLoadTask loader, String text) {
        // error stays null on the success path; any value set below leads to one onAdFailed call
        // at the end.
        ErrorReason error=null;
        String message=null;
        try {
            JSONObject response = new JSONObject(text);
            // An empty object such as {} means there is no ad to show, which is reported as
            // NO_FILL.
            if (response.length()==0)
                error=ErrorReason.NO_FILL;
            // Runs even for an empty response, so the shared config is updated with null when
            // "algo_tags" is absent.
            DalritoAdapter.setSharedConfig(response.optJSONObject("algo_tags"));
            if (error == null) {
                NativeAd2 ad=new NativeAd2(adListener.getReporter(), response);
                // Images are fetched before onAdLoaded, so the listener gets an ad whose downloads
                // have already run; an IOException here becomes NETWORK.
                ad.downloadImages();
                adListener.onAdLoaded(ad);
            }
        } catch (JSONException e) {
            error = ErrorReason.INTERNAL;
            message=e.getMessage();
        } catch (IOException e) {
            error = ErrorReason.NETWORK;
            message=e.getMessage();
        }
        if (error != null)
            adListener.onAdFailed(new AdError(AdNet.Dalrito, error, error.value, message));
    }

    @Override
    public void onError(DalritoLoadTask loader, Exception e) {
        ErrorReason reason=ErrorReason.UNKNOWN;
        if (e instanceof IOException)
            reason=ErrorReason.NETWORK;
        AdError error=new AdError(AdNet.Dalrito, reason, reason.value, e.getMessage());
        adListener.onAdFailed(error);
    }

    @Override
    public void onHttpError(DalritoLoadTask loader, int status, String text) {
        ErrorReason reason;
        // Example: 404 maps to INTEGRATION and 503 to NETWORK; an unlisted status such as 401
        // becomes UNKNOWN, and the response body becomes the message.
        switch (status) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                reason=ErrorReason.ACCESS_BLOCKED;break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                reason=ErrorReason.INTEGRATION;break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                reason=ErrorReason.NETWORK;break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                reason=ErrorReason.INTERNAL;break;
            default:
                reason=ErrorReason.UNKNOWN;
        }
        adListener.onAdFailed(new AdError(AdNet.Dalrito, reason, reason.value, text));
    }

}
