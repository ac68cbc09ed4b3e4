/*
 * Carries whether targeting is enabled, plus an optional age and gender, and answers per ad
 * network through ageFor and genderFor. Each returns null when the value is unknown or the network
 * is in the matching excluded set. The three-argument constructor starts with no exclusions.
 */
package com.dalrito.adboost.internal;

import com.dalrito.adboost.AdNet;

import java.util.EnumSet;

public final class TargetingProfile {

    private final boolean enabled;
    private final ProfileDatabase.Gender gender;
    private final Integer age;
    private final EnumSet<AdNet> genderExcluded;
    private final EnumSet<AdNet> ageExcluded;

    public TargetingProfile(boolean enabled,
                            ProfileDatabase.Gender gender,
                            Integer age) {
        this.enabled = enabled;
        this.gender = gender;
        this.age = age;
        genderExcluded = EnumSet.noneOf(AdNet.class);
        ageExcluded = EnumSet.noneOf(AdNet.class);
    }

    public TargetingProfile(boolean enabled,
                            ProfileDatabase.Gender gender,
                            Integer age,
                            EnumSet<AdNet> genderExcluded,
                            EnumSet<AdNet> ageExcluded) {
        this.enabled = enabled;
        this.gender = gender;
        this.age = age;
        this.genderExcluded = genderExcluded;
        this.ageExcluded = ageExcluded;
    }

    /**
     * Example: with gender FEMALE and only network N in genderExcluded, genderFor(N) is null and
     * every other network gets FEMALE.
     */
    public ProfileDatabase.Gender genderFor(AdNet adNet) {
        return gender != null && !genderExcluded.contains(adNet)
                ? gender
                : null;
    }

    /**
     * Ignores exclusions; use genderFor when answering for a specific network.
     */
    public ProfileDatabase.Gender getGender() { return gender; }

    public Integer ageFor(AdNet adNet) {
        return age != null && !ageExcluded.contains(adNet) ? age : null;
    }

    /**
     * Ignores exclusions; use ageFor when answering for a specific network.
     */
    public Integer getAge() { return age; }

}
