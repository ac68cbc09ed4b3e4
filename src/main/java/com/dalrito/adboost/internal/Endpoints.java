package com.dalrito.adboost.internal;

import com.dalrito.http.SslUtil.TrustedCertificate;

/**
 * Names the TrustedCertificate entries used for the adboost and forward endpoints.
 */
public final class Endpoints {

    public static final TrustedCertificate adboostEndpoint =
            TrustedCertificate.ADBOOST_DALRITO_COM;

    public static final TrustedCertificate forwardEndpoint =
            TrustedCertificate.ALL_FRWRD_ME;

}
