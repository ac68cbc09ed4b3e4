/*
 * Lists ad formats, each with a fixed int code from 0 (OTHER) to 5.
 */
package com.dalrito.adboost.internal;

public enum AdFormat {

    OTHER        (0),
    BANNER       (1),
    INTERSTITIAL (2),
    APP_WALL     (3),
    VIDEO        (4),
    NATIVE       (5);

    public final int code;

    private AdFormat(int code) {
        this.code = code;
    }

}
