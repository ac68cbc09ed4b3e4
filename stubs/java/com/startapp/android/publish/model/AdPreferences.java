/* Stand-in for the StartApp SDK's AdPreferences: keeps the targeting it is given. */
package com.startapp.android.publish.model;

import com.startapp.android.publish.SDKAdPreferences;

public class AdPreferences {
    private SDKAdPreferences.Gender gender;
    private Integer age;
    private Double latitude;
    private Double longitude;

    /**
     * Ignores the flag here, unlike StartApp, which stores it.
     */
    public AdPreferences setTestMode(boolean testMode) {
        return this;
    }

    public AdPreferences setGender(SDKAdPreferences.Gender gender) {
        this.gender = gender;
        return this;
    }

    public SDKAdPreferences.Gender getGender() {
        return gender;
    }

    public AdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public Integer getAge() {
        return age;
    }

    public AdPreferences setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public AdPreferences setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }
}
