package com.ixlerel.dev291430.app1170589;

/**
 * One entry of an AudioCacheMap: the state of a uri in the cache, the file it is cached in,
 * whether that file is kept, and the playback progress saved for it.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    CacheState state = CacheState.NONE;
    String filePath = "";
    boolean keep;
    int progress;

    /**
     * A new item that is in no cache: NONE, with no file.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
