/*
 * Holds the current targeting profile in a volatile static field, starting disabled with no age or
 * gender, and replaced by saveProfile or by the background load refreshProfile starts.
 */
package com.dalrito.adboost.internal;

import android.content.Context;

public class SdkInitializer {

    static volatile TargetingProfile profile =
            new TargetingProfile(false, null, null);

    public static TargetingProfile getProfile() {
        return profile;
    }

    public static void refreshProfile(Context context) {
        ProfileLoadTask task = new ProfileLoadTask(context);
        task.execute();
    }

    static void setProfile(TargetingProfile profile) {
        SdkInitializer.profile = profile;
    }

}
