/*
 * Holds the handle of a native detection result. toByteArray turns a null native result into a
 * JniException. release frees the result once and zeroes the handle, and finalize calls it as a
 * fallback.
 */
package com.dalrito.sdk;

public class FaceRes {
    public FaceRes(long newHandle) {
        handle = newHandle;
    }
    public byte[] toByteArray() throws JniException {
        byte[] res = toByteArray0(handle);
        if (res == null) {
            throw new JniException("Failed to create byte array from FidRes");
        } else {
            return res;
        }
    }
    public void release() {
        if (handle != 0) {
            destroy0(handle);
            handle = 0;
        }
    }

    public long getHandle() {
        return handle;
    }

    private static native byte[] toByteArray0(long handle);
    private static native void destroy0(long handle);

    private long handle = 0;

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
