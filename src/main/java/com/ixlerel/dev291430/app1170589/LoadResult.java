package com.ixlerel.dev291430.app1170589;

/**
 * The status of a live stream's station, as its server reports it on its status page
 * (7.html: current listeners, stream status, peak listeners, max listeners, unique listeners,
 * bitrate and the song playing now, separated by commas).
 */
public class LoadResult {
    private static final LoadResult EMPTY = new LoadResult();

    /** Non-zero while the station is on the air. */
    public int online;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    private String currentSong = "";

    /**
     * The one instance that stands for "no station data".
     */
    public static LoadResult empty() {
        return EMPTY;
    }

    public String getCurrentSong() {
        return currentSong;
    }

    /**
     * Reads a status page; null when it doesn't hold the seven fields. The song title may itself
     * hold commas.
     */
    static LoadResult parse(String page) {
        String body = page.replaceAll("(?s)<[^>]*>", "").trim();
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        LoadResult result = new LoadResult();
        try {
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.online = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        result.currentSong = fields[6].trim();
        return result;
    }
}
