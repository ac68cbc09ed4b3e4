package com.dalrito.adboost;

/**
 * A set of banner dimensions.
 */
public enum AdSize {
    /**
     * Default size.
     */
    DEFAULT,

    /**
     * 320x50.
     */
    W320H50,

    /**
     * 468x60.
     */
    W468H60,

    /**
     * 728x90.
     */
    W728H90,

    /**
     * 300x250.
     */
    W300H250,

    /**
     * 160x600.
     */
    W160H600,
}
