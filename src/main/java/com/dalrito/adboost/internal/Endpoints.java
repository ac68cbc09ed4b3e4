package com.dalrito.adboost.internal;

import android.content.Context;

import com.dalrito.http.SslUtil.TrustedCertificate;

/**
 * Names the TrustedCertificate entries used for the adboost and forward endpoints, and reads the
 * settings that replace the servers' URLs.
 */
public final class Endpoints {

    public static final TrustedCertificate adboostEndpoint =
            TrustedCertificate.ADBOOST_DALRITO_COM;

    public static final TrustedCertificate forwardEndpoint =
            TrustedCertificate.ALL_FRWRD_ME;

    /**
     * The optional string resource of that name replaces the given server URL, as "mock_fail"
     * names networks to fail; without it the given URL stays.
     */
    public static String url(Context context, String resourceName, String givenUrl) {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : givenUrl;
    }

}
