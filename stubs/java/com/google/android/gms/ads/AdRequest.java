/* Stand-in for the AdMob client's AdRequest: the Builder keeps what it is given. */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Set<String> testDevices;
    private final int gender;
    private final Location location;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
        gender = builder.gender;
        location = builder.location;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public int getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private final Set<String> testDevices = new LinkedHashSet<String>();
        private int gender = GENDER_UNKNOWN;
        private Location location;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /**
         * Drops the birthday, unlike AdMob's builder, which keeps it for getBirthday.
         */
        public Builder setBirthday(Date birthday) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
