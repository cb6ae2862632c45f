/*
 * Reads one track's title, album, artist and year on a worker thread, then gives them to the
 * callback on the main thread; a track that can't be read gives four nulls.
 */
package com.ixlerel.dev291430.app1170589;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track, or of a file on this device, by its uri.
 */
public class CacheFetchTask extends MetadataTask<String, String[]> {
    private final MetadataCallback callback;

    public CacheFetchTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only uris[0] is read; web uris use the overload that takes a header map, and
            // anything else is read as a local path.
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Releases the retriever after success and failure alike.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(String[] tags) {
        deliver(callback, tags);
    }
}
