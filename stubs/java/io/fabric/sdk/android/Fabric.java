/* Stand-in for Fabric (crash reporting client library): with() keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static List<Kit> getKits() {
        return singleton == null ? new ArrayList<Kit>() : singleton.kits;
    }
}
