package com.dalrito.adboost.mediation.admob;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class AdMobProvider implements NetworkFactory {
    /**
     * Returns null for any class name outside the com.google.android.gms.ads prefix. className
     * must not be null.
     */
    @Override
    public AdNetRegistry createNetwork(String className) {
        return className.startsWith("com.google.android.gms.ads") ? new AdMobNetwork() : null;
    }
}
