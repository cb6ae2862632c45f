package com.ixlerel.dev291430.app1170589;

/**
 * A track's looked-up tags.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String year;
}
