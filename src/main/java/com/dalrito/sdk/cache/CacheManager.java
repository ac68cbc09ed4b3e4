package com.dalrito.sdk.cache;

/**
 * The SDK's cache, handed to SdkListener.onConfig.
 */
public class CacheManager {
}
