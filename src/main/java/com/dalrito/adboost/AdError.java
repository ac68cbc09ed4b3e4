package com.dalrito.adboost;

/**
 * Reason of failure while loading ad.
 * <p>
 * Contains a value from a common error reason set, to which errors from different AdNets are mapped.
 * This can be used for unified client handling of different AdNets' errors.
 * Native AdNet error code and message may also be present in this container for more detailed analysis.
 * </p>
 *
 * @see ErrorReason
 */
public class AdError {
    public AdError(AdNet adnet, ErrorReason reason, Integer adnetCode, String message) {
        this.adnet = adnet;
        this.reason = reason;
        this.adnetCode = adnetCode;
        this.message = message;
    }

    /**
     * Id of the adnet that generated this error.
     */
    public final AdNet adnet;

    /**
     * Error reason from AdBoost's common reason set.
     */
    public final ErrorReason reason;

    /**
     * Internal AdNet-dependent error code (optional, may be null).
     */
    public final Integer adnetCode;

    /**
     * Internal AdNet-dependent error message (optional, may be null).
     */
    public final String message;

    @Override
    public String toString() {
        String internalDetails = "";
        // The parenthesised part appears only when a code or a message exists; for example code 3
        // with message "x" gives " (internal data: 3 - x)".
        if (adnetCode != null || message != null) {
            internalDetails += " (internal data: ";
            if (adnetCode != null) {
                internalDetails += adnetCode;
                if (message != null)  // Add optional 'code - message' separator
                    internalDetails += " - ";
            }

            if (message != null) {
                internalDetails += message;
            }
            internalDetails += ")";
        }
        // Concatenation prints "null" for a null adnet or reason.
        return adnet + ": " + reason + internalDetails;
    }
}
