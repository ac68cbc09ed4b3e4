package com.dalrito.adboost;

/**
 * Common error reason set. Errors that occur in AdBoost Android SDK or underlying adnets
 * are mapped to a value from within this set.
 * <p>
 * You can make a decision based on that value, for example
 * whether to show another ad.
 */
public enum ErrorReason {
    /**
     * Unknown.
     */
    UNKNOWN(0),

    /**
     * Network problem.
     */
    NETWORK(1),

    /**
     * Internal exception occurred in AdBoost library or AdNet Android SDK.
     */
    INTERNAL(2),

    /**
     * Problem with getting eligible ad for the user.
     */
    NO_FILL(3),

    /**
     * AdNet has blocked access.
     */
    ACCESS_BLOCKED(4),

    /**
     * Problem with AdNet integration.
     */
    INTEGRATION(5),

    /**
     * Problem with AdNet being misconfigured.
     */
    CONFIGURATION(6),

    /**
     * Too frequent ad requests.
     */
    FREQUENT_REQUESTS(7),

    /**
     * Request was cancelled.
     */
    CANCELLED(8),

    /**
     * Internal cache storage exception.
     */
    CACHE_STORAGE(9),

    /**
     * Request for an expired object.
     */
    EXPIRED(10);

    public final int value;
    /**
     * The numeric value stays fixed even if constants are reordered; code relying on it must not
     * use ordinal().
     */
    ErrorReason(int code) { value = code; }
}
