package com.ixlerel.dev291430.app1170589;

/**
 * Receives a track's looked-up information.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
