package com.dalrito.adboost.startapp;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class StartAppAdapterFactory implements NetworkFactory {

	@Override
	public AdNetRegistry createNetwork(String className) {
		// Returns a StartAppSdk only for class names starting with "com.startapp"; otherwise
		// null.
		return className.startsWith("com.startapp") ? new StartAppSdk() : null;
	}

}
