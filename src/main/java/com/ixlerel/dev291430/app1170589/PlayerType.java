package com.ixlerel.dev291430.app1170589;

/**
 * How the audio player plays remote tracks.
 */
public enum PlayerType {
    /** Remote tracks are played while they arrive. */
    STREAM
}
