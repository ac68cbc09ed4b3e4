package com.dalrito.adboost.mediation.house;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class HouseAdapterFactory implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String className) {
        // Ignores className and returns a new adapter on every call.
        return new HouseAdapter();
    }
}
