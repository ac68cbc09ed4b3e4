/* Stand-in for the StartApp SDK's SDKAdPreferences. */
package com.startapp.android.publish;

public class SDKAdPreferences {
    public enum Gender {
        MALE, FEMALE
    }
}
