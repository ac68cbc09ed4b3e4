/* Stand-in for the InMobi SDK's GenderType. */
package com.inmobi.commons;

public enum GenderType {
    MALE, FEMALE, UNKNOWN
}
