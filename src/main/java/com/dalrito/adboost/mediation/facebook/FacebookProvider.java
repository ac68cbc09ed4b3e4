package com.dalrito.adboost.mediation.facebook;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class FacebookProvider implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String className) {
        // Returns null for any class name outside the com.facebook.ads prefix. className must
        // not be null.
        return className.startsWith("com.facebook.ads") ? new FacebookNetwork() : null;
    }
}
