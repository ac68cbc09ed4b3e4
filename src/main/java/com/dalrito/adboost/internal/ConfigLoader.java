/*
 * Gives the device's last known location, within what the app's location permissions allow. init
 * builds the singleton once and checks both permissions at that moment; getInstance returns null
 * until init has run. getLastLocation uses the GPS provider when fine location is granted, the
 * network provider when only coarse is, and returns null with neither.
 */
package com.dalrito.adboost.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class ConfigLoader {

    private static ConfigLoader instance;
    private final LocationManager locationManager;
    private boolean fineLocationGranted;
    private boolean coarseLocationGranted;

    public static void init(Context context) {
        if (instance == null) instance = new ConfigLoader(context);
    }

    public static ConfigLoader getInstance() {
        return instance;
    }

    protected ConfigLoader(Context context) {
        this.locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        int testVal = context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are checked only here, so grants or revocations after init are not seen.
        coarseLocationGranted = testVal == PackageManager.PERMISSION_GRANTED;
        testVal = context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION);
        fineLocationGranted = testVal == PackageManager.PERMISSION_GRANTED;
    }

    public Location getLastLocation() {
        Location location = null;
        if (fineLocationGranted) {
            // getLastKnownLocation returns null when the provider has no cached fix, so callers
            // must handle null even with permission.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (coarseLocationGranted) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

}
