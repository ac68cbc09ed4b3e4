/*
 * Returns a new Dalrito adapter for any class name; the argument is ignored.
 */
package com.dalrito.adboost.interstitial;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class DalritoAdapterFactory implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String className) {
        return new DalritoAdapter();
    }
}
