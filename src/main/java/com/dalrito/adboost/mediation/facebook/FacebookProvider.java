package com.dalrito.adboost.mediation.facebook;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class FacebookProvider implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String providerClass) {
        // Returns null for any class name outside the com.facebook.ads prefix. providerClass must
        // not be null.
        return providerClass.startsWith("com.facebook.ads") ? new FacebookNetwork() : null;
    }
}
