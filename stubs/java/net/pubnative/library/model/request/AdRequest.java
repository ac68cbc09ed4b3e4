/*
 * Stand-in for the PubNative client's AdRequest: builds the request URI on the PubNative API base
 * URL. The optional string resource "pubnative_api_url" replaces that base URL (runs and tests
 * point it at the stand-in backend).
 */
package net.pubnative.library.model.request;

import android.content.Context;
import android.net.Uri;

import net.pubnative.library.model.APIEndpoint;

public class AdRequest {
    public static final String API_URL = "https://api.pubnative.net/api/partner/v2/promotions";

    private final String appToken;
    private final APIEndpoint endpoint;
    private String baseUrl = API_URL;
    private String bundleId;
    private int adCount = 1;
    private int iconWidth;
    private int iconHeight;
    private int bannerWidth;
    private int bannerHeight;

    public AdRequest(String appToken, APIEndpoint endpoint) {
        this.appToken = appToken;
        this.endpoint = endpoint;
    }

    public void fillInDefaults(Context context) {
        bundleId = context.getPackageName();
        int id = context.getResources().getIdentifier("pubnative_api_url", "string", context.getPackageName());
        if (id != 0) {
            baseUrl = context.getString(id);
        }
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public void setBannerSize(int width, int height) {
        bannerWidth = width;
        bannerHeight = height;
    }

    public Uri buildUri() {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon().appendPath(endpoint.getPath())
                .appendQueryParameter("app_token", appToken)
                .appendQueryParameter("ad_count", String.valueOf(adCount));
        if (bundleId != null) {
            builder.appendQueryParameter("bundle_id", bundleId);
        }
        if (iconWidth > 0) {
            builder.appendQueryParameter("icon_size", iconWidth + "x" + iconHeight);
        }
        if (bannerWidth > 0) {
            builder.appendQueryParameter("banner_size", bannerWidth + "x" + bannerHeight);
        }
        return builder.build();
    }
}
