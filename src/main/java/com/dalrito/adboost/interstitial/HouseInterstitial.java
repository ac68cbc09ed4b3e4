/*
 * Serves the network's own interstitial. loadSubType builds a query of device, app and request
 * data and starts an AdResponseHandler against the ad server URL; the handler's callbacks store
 * the loaded NativeAd2 and report fill or failure through the AdEventReporter. show wraps the
 * stored ad in an InterstitialView and clears it, so isReady turns false until the next load, and
 * dismiss closes that view if it is still attached. setActivity must run first, because it creates
 * the reporter that loading, setListener and the request query use.
 */
package com.dalrito.adboost.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.Endpoints;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation2.SessionManager;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

class HouseInterstitial extends InterstitialAdImpl
        implements AdResponseHandler.Listener {
    /**
     * Set by onAdLoaded and cleared by show; isReady is true exactly when this is non-null.
     */
    private NativeAd2 readyAd;
    /**
     * The request in flight, replaced on each load.
     */
    private AdResponseHandler loadTask;
    /**
     * The view from the last show, kept so dismiss can close it.
     */
    private InterstitialView shownView;

    @Override
    public void loadSubType(Interstitial.SubType type) {
        super.loadSubType(type);

        switch (type) {
            case AUTOMATIC:
            case FULL_PAGE:
                break;
            default:
                // An unsupported type is only logged; the request below is the same for every
                // type.
                Log.e("AdBoost", "Interstitial type '" + type + "' isn't supported " + "by " + getNetwork() + ". Loading default type.");
                break;
        }

        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);

        // Any earlier task is dropped, and its result is no longer reported.
        if (loadTask != null) loadTask.setListener(null);
        loadTask = new AdResponseHandler(this);
        // The default base URL ends in '?', so the encoded query from buildRequestUrl is appended
        // as is.
        loadTask.execute(Endpoints.url(activity, "ad_server_url", "https://ad.adserver.example/ad?") + buildRequestUrl());
    }

    @Override
    public Set<Interstitial.SubType> getSupportedSubTypes() {
        return supportedSubTypes;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // A new reporter is created for each activity, which drops any listener set on the old
        // one, so setListener has to follow setActivity.
        reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, this.activity);
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.Dalrito;
    }

    @Override
    public void setListener(IAdListener adListener) {
        reporter.setListener(adListener);
    }

    @Override
    public AdEventReporter getReporter() {
        return reporter;
    }

    @Override
    public void onAdLoaded(NativeAd2 ad) {
        readyAd = ad;
        // The campaign id and demand source are set before the fill and received reports.
        reporter.setTrackingId(readyAd.getCampaignId());
        reporter.setDemandSource(readyAd.getDemandSource());

        reporter.reportFillResult(1);
        reporter.addTargetUrl(readyAd.getClickUrl());
        reporter.adReceived();
    }

    @Override
    public void onAdFailed(AdError error) {
        // Nothing is stored on failure, so isReady keeps its previous value.
        reporter.adFailed(error);
    }

    @Override
    public boolean isReady() {
        return readyAd != null;
    }

    @Override
    public void show() {
        // Call only when isReady is true; the ad is handed to the view and then cleared, so each
        // loaded ad is shown at most once here.
        shownView = new InterstitialView(activity, readyAd, reporter);
        readyAd = null;
    }

    @Override
    public boolean dismiss() {
        // A view the user already closed has left its parent: nothing is shown any more.
        if (shownView == null || shownView.getParent() == null) {
            return false;
        }
        shownView.dismiss();
        // Clearing the reference makes a second dismiss return false.
        shownView = null;
        return true;
    }

    @Override
    public Object wrapListener(IAdListener adListener) {
        return adListener;
    }

    /**
     * gaid and android_id_sha1 are added only when available, the version fields only when the
     * package lookup succeeds, and is_on_wifi only when the app holds ACCESS_NETWORK_STATE.
     */
    private String buildRequestUrl() {
        String packageName = activity.getPackageName();
        String gaid = SessionManager.getInstance().getAdvertisingId();
        String hashedAndroidId = SessionManager.getInstance().getHashedAndroidId();

        Uri.Builder builder = new Uri.Builder().appendQueryParameter("api_key",
                DalritoAdapter.getApiKey()).appendQueryParameter("sdk_version",
                "1.6.9").appendQueryParameter("os_version",
                Build.VERSION.RELEASE).appendQueryParameter("device_manufacturer",
                Build.MANUFACTURER).appendQueryParameter("device_model",
                Build.MODEL).appendQueryParameter("package",
                packageName).appendQueryParameter("app_key",
                SessionManager.getInstance().getAppKey()).appendQueryParameter("placement",
                placement).appendQueryParameter("req_id",
                String.valueOf(reporter.getRequestTime())).appendQueryParameter("med_req_id",
                String.valueOf(reporter.getStartTime())).appendQueryParameter("carrier",
                ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkOperatorName());
        if (gaid != null) {
            builder.appendQueryParameter("gaid", gaid);
        }
        if (hashedAndroidId != null) {
            builder.appendQueryParameter("android_id_sha1", hashedAndroidId);
        }

        // If the package is not found, both version parameters are left out and the request still
        // goes ahead.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName,
                    0);
            builder.appendQueryParameter("apk_version_name",
                    packageInfo.versionName).appendQueryParameter("apk_version_code",
                    Integer.toString(packageInfo.versionCode));
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        // 0 is PackageManager.PERMISSION_GRANTED.
        if (activity.getPackageManager().checkPermission(
                "android.permission.ACCESS_NETWORK_STATE", packageName) == 0) {
            // Network type 1 is ConnectivityManager.TYPE_WIFI; a null result counts as not on
            // Wi-Fi.
            NetworkInfo connectivityInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(1);
            boolean isOnWifi = connectivityInfo != null ? connectivityInfo.isConnected()
                    : false;
            builder.appendQueryParameter("is_on_wifi", String.valueOf(isOnWifi));
        }

        // getEncodedQuery gives the percent-encoded pairs with no leading '?', e.g.
        // "api_key=k&sdk_version=1.6.9&...".
        return builder.build().getEncodedQuery();
    }

    /**
     * A single unmodifiable set shared by all instances and returned by getSupportedSubTypes, so
     * callers cannot change it.
     */
    private static final Set<Interstitial.SubType> supportedSubTypes = Collections.unmodifiableSet
        (EnumSet
            .of(Interstitial.SubType.AUTOMATIC, Interstitial.SubType.FULL_PAGE));
}
