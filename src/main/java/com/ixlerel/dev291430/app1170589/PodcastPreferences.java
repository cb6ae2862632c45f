package com.ixlerel.dev291430.app1170589;

import android.content.Context;

/**
 * The audio player's settings.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * Streaming is the only way this app plays remote tracks.
     */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
