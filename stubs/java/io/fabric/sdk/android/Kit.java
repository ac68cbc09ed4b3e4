/* Stand-in for Fabric's Kit (crash reporting client library): a kit that Fabric.with keeps. */
package io.fabric.sdk.android;

public abstract class Kit {
}
