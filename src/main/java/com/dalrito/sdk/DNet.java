/*
 * Owns a native network loaded from a config path. run passes the handle and the image's native
 * address and returns the native bytes. close zeroes the handle so destroy runs once, and a later
 * run passes 0.
 */
package com.dalrito.sdk;

import com.dalrito.nativebridge.NativeObject;

public class DNet {
    public DNet(String configPath) throws ConfigException {
        handle = initNative(configPath);
    }

    public void close() {
        if (handle!=0) {
            destroyNative(handle);
            handle = 0;
        }
    }

    public byte[] run(NativeObject img) {
        return runNetNative(handle, img.address);
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static native long initNative(String configFilePath) throws ConfigException;
    private static native byte[] runNetNative(long self, long img);
    private static native void destroyNative(long self);

    private long handle = 0;

    /**
     * Thrown by the native initializer when the config cannot be used.
     */
    public static class ConfigException extends Exception {}
}
