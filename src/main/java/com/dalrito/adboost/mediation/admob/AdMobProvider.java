package com.dalrito.adboost.mediation.admob;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class AdMobProvider implements NetworkFactory {
    /**
     * Returns null for any class name outside the com.google.android.gms.ads prefix. providerClass
     * must not be null.
     */
    @Override
    public AdNetRegistry createNetwork(String providerClass) {
        return providerClass.startsWith("com.google.android.gms.ads") ? new AdMobNetwork() : null;
    }
}
