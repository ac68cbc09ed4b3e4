/* Stand-in for the Audience Network SDK's AdSettings: keeps the test devices. */
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }

    public static synchronized void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
    }

    public static synchronized Set<String> getTestDevices() {
        return new HashSet<String>(testDevices);
    }
}
