/* Stand-in for Play services' Scope: an OAuth scope handed to GoogleApiClient.Builder. */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
