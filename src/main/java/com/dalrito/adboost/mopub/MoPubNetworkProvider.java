/*
 * Returns a new MoPubNetwork for class names starting with "com.mopub" and null for every other
 * name.
 */
package com.dalrito.adboost.mopub;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class MoPubNetworkProvider implements NetworkFactory {
	@Override
	public AdNetRegistry createNetwork(String className) {
		return className.startsWith("com.mopub") ? new MoPubNetwork() : null;
	}
}
