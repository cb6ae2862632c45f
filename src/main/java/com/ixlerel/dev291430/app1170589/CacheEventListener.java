package com.ixlerel.dev291430.app1170589;

/**
 * What a client of the audio cache holds while it waits on the cache service; AudioCacheService
 * is one.
 */
public interface CacheEventListener {
}
