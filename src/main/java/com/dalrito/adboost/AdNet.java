package com.dalrito.adboost;

/**
 * Dictionary of available ad networks via the SDK.
 * <p>
 * Not all the networks are supported for all ad types!
 * Check relevant interface documentation to find out more.
 */
public enum AdNet {
    /**
     * Pseudo AdNet which makes AdBoost library choose the ad network.
     */
    DYNAMIC,

    /**
     * AdMob
     */
    AdMob,

    /**
     * InMobi
     */
    InMobi,

    /**
     * MMedia
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    MMedia,

    /**
     * MoPub
     */
    MoPub,

    /**
     * InnerActive.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    Inneractive,

    /**
     * RevMob
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    RevMob,

    /**
     * StartApp
     */
    StartApp,

    /**
     * Airpush.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    AirPush,

    /**
     * LeadBolt.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    LeadBolt,

    /**
     * Chartboost.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    Chartboost,

    /**
     * mdotm.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    MdotM,

    /**
     * Appia.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    Appia,

    /**
     * AdBuddiz.
     */
    AdBuddiz,

    /**
     * Vungle.
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    Vungle,

    /**
     * Amazon
     *
     * @deprecated deprecated ad network.
     */
    @Deprecated
    Amazon,

    /**
     * Facebook Audience Network
     */
    Facebook,

    /**
     * PubNative
     */
    PubNative,

    /**
     * Dalrito
     */
    Dalrito,
}
