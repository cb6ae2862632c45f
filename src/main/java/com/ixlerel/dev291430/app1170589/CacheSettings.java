package com.ixlerel.dev291430.app1170589;

import android.os.Environment;

/**
 * The audio cache's settings, and whether the storage that holds the cached files can be used.
 */
public final class CacheSettings {

    /**
     * Cached files live on external storage, so it must be mounted for writing.
     */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Tracks are downloaded only on request.
     */
    static boolean isAutoDownloadEnabled() {
        return false;
    }
}
