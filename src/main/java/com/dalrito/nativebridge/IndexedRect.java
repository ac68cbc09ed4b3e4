package com.dalrito.nativebridge;

/**
 * A detected rectangle and the index of what was detected in it.
 */
public class IndexedRect {
    /**
     * Both fields are final and set only by the constructor.
     */
    public final Rect2 rect;
    public final int index;

    public IndexedRect(Rect2 rect, int index) {
        this.rect = rect;
        this.index = index;
    }
}
