/*
 * Lists the ad event kinds, each with a fixed int code from 1 to 7 in code.
 */
package com.dalrito.adboost.internal;

public enum AdEventType {

    IMPRESSION        (1),
    FAIL              (2),
    CLICK             (3),
    REQUEST           (4),
    FILL              (5),
    ATTACH            (6),
    MEDIATION_REQUEST (7);

    public final int code;

    private AdEventType(int code) {
        this.code = code;
    }

}
