/* Stand-in for the InMobi SDK's IMErrorCode. */
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, NETWORK_ERROR, DO_MONETIZE, DO_NOTHING
}
