/*
 * Creates the InMobi network registry when the class name begins with "com.inmobi", and returns
 * null for any other name.
 */
package com.dalrito.adboost.inmobi;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class InMobiAdapterFactory implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String className) {
        return className.startsWith("com.inmobi") ? new InMobiNetwork() : null;
    }
}
