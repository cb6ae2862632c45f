package com.ixlerel.dev291430.app1170589;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches a track's information off the main thread for the track info dialog.
 */
public abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    public interface MetadataCallback {
        void onMetadata(String title, String album, String artist, String year);
    }

    /**
     * Title, album, artist and year from the tags the retriever has been given.
     */
    static String[] readTags(MediaMetadataRetriever retriever) {
        return new String[] {
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
        };
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to read from it either way.
        }
    }

    /**
     * Tags that couldn't be read reach the callback as nulls.
     */
    static void deliver(MetadataCallback callback, String[] tags) {
        if (tags == null) {
            tags = new String[4];
        }
        callback.onMetadata(tags[0], tags[1], tags[2], tags[3]);
    }
}
