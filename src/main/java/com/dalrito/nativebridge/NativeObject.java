package com.dalrito.nativebridge;

/**
 * An object that lives in native memory, known by its address.
 */
public class NativeObject {
    /**
     * The address is only stored; this class never reads or frees native memory.
     */
    public final long address;

    public NativeObject(long address) {
        this.address = address;
    }
}
