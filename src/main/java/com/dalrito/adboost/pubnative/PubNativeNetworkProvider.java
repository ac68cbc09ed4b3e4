/*
 * Returns a new PubNativeNetwork for class names starting with "net.pubnative." and null for every
 * other name.
 */
package com.dalrito.adboost.pubnative;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class PubNativeNetworkProvider implements NetworkFactory {
	@Override
	public AdNetRegistry createNetwork(String className) {
		return className.startsWith("net.pubnative.") ? new PubNativeNetwork() : null;
	}
}
