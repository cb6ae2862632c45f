package com.ixlerel.dev291430.app1170589;

/**
 * Told by an AudioCacheMap each time the state of one of its items changes.
 */
public interface CacheStatusListener {
    void onStatusChanged(String uri, CacheItem.CacheState status);
}
