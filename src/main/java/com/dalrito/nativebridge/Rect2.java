package com.dalrito.nativebridge;

/**
 * A rectangle given by its edges.
 */
public class Rect2 {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Edges are kept as given; nothing checks that left <= right or top <= bottom.
     */
    public Rect2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
