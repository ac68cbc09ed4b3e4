/* Stand-in for Crashlytics (crash reporting client library): a kit handed to Fabric.with. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
