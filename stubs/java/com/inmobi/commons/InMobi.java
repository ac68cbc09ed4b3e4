/* Stand-in for the InMobi SDK's entry point: keeps the property id and the targeting it is given. */
package com.inmobi.commons;

import android.app.Activity;
import android.location.Location;

public final class InMobi {
    public enum LOG_LEVEL {
        NONE, DEBUG, VERBOSE
    }

    private static String propertyId;
    private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
    private static GenderType gender;
    private static Integer age;
    private static Location location;

    private InMobi() {
    }

    public static void initialize(Activity activity, String id) {
        propertyId = id;
    }

    public static String getPropertyId() {
        return propertyId;
    }

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    public static void setGender(GenderType value) {
        gender = value;
    }

    public static GenderType getGender() {
        return gender;
    }

    public static void setAge(int value) {
        age = value;
    }

    public static Integer getAge() {
        return age;
    }

    public static void setCurrentLocation(Location value) {
        location = value;
    }
}
