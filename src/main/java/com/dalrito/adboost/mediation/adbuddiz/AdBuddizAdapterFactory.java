/*
 * Returns an AdBuddiz adapter only for class names starting with com.purplebrain.adbuddiz, and
 * null for any other name.
 */
package com.dalrito.adboost.mediation.adbuddiz;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class AdBuddizAdapterFactory implements NetworkFactory {
    @Override
    public AdNetRegistry createNetwork(String className) {
        return className.startsWith("com.purplebrain.adbuddiz")
            ? new AdBuddizAdapter() : null;
    }
}
