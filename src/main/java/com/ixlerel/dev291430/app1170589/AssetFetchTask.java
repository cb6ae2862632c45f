/*
 * Reads a bundled track's tags off the main thread: doInBackground reads only the first descriptor
 * it is given through a MediaMetadataRetriever, and onPostExecute hands the tags, or null when the
 * retriever threw, to the callback through deliver.
 */
package com.ixlerel.dev291430.app1170589;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track bundled in the app's assets.
 */
public class AssetFetchTask extends MetadataTask<AssetFileDescriptor, String[]> {
    private final MetadataCallback callback;

    public AssetFetchTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length keep the retriever to the asset's own span within the
            // descriptor.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
            try {
                files[0].close();
            } catch (IOException e) {
                // The tags are read already.
            }
        }
    }

    @Override
    protected void onPostExecute(String[] tags) {
        deliver(callback, tags);
    }
}
