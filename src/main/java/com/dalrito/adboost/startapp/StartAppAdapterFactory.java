package com.dalrito.adboost.startapp;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.NetworkFactory;

public class StartAppAdapterFactory implements NetworkFactory {

	@Override
	public AdNetRegistry createNetwork(String packageName) {
		// Returns a StartAppSdk only for package names starting with "com.startapp"; otherwise
		// null.
		return packageName.startsWith("com.startapp") ? new StartAppSdk() : null;
	}

}
