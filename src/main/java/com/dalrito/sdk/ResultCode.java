package com.dalrito.sdk;

import android.util.SparseArray;

import com.dalrito.sdk.storage.DiagnosticLog;

/**
 * Message and measure types, registered by code like SdkSettings.State: a duplicate code is
 * logged and not registered, so fromCode keeps returning the first instance.
 */
public class ResultCode {
    /**
     * SparseArray is not thread-safe, so every access locks on this shared map.
     */
    private static final SparseArray<ResultCode> byCode = new SparseArray<ResultCode>();

    private final int code;
    private final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
        // Each construction registers itself, so instances should be built once, for example as
        // constants.
        synchronized (byCode) {
            if (byCode.get(code) != null) {
                DiagnosticLog.logEvent(54, 190, code);
            } else {
                byCode.put(code, this);
            }
        }
    }

    /**
     * @return the type registered under the code, or null when there is none.
     */
    public static ResultCode fromCode(int code) {
        synchronized (byCode) {
            // SparseArray.get returns null for a code nobody registered.
            return byCode.get(code);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
