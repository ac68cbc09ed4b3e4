/*
 * Wraps a native parser built from the JSON's string form. The handle holds the native pointer and
 * is zeroed on close, so close and finalize together destroy it only once. After close, getHandle
 * returns 0.
 */
package com.dalrito.sdk;

import org.json.JSONObject;

public class CParser {
    public CParser(JSONObject cascadesFound) {
        handle = init0(cascadesFound.toString());
    }

    public void close() {
        if (handle!=0) {
            destroy0(handle);
            handle = 0;
        }
    }

    public long getHandle() {
        return handle;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static native long init0(String cascadesJSON);
    private static native void destroy0(long dParserPtr);


    private long handle = 0;
}
