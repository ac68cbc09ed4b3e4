/*
 * Keeps one version number in the "spts" SharedPreferences and passes it through Bundles under
 * "spv". The number is 0 until markUpgraded stores 1, and getVersion returns null when a bundle
 * lacks the key, so callers can tell a missing value from 0.
 */
package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class VersionStore {

	static void putVersionExtra(Context context, Bundle extras) {
		int	version = readVersion(context);

		extras.putInt("spv", version);
	}

	public static Integer getVersion(Bundle extras) {
		if (extras == null || !extras.containsKey("spv"))
			return null;

		return extras.getInt("spv", 0);
	}

	public static void markUpgraded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			"spts", Context.MODE_PRIVATE);

		prefs.edit().putInt("spv", 1).commit();
	}

	private static int readVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			"spts", Context.MODE_PRIVATE);

		return prefs.getInt("spv", 0);
	}

}
