/*
 * Copies a track into shared storage and makes it the default ringtone, notification sound or
 * alarm, on the IntentService worker thread, one request at a time. onHandleIntent reads the item,
 * asset folder and type from the intent, lets copyToSharedStorage write the file and return its
 * media store URI, then sets that URI as the default. The outcome goes out as a local broadcast:
 * RINGTONE_SET carrying the type, or ERROR carrying the exception's message.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies the bundled, cached or
 * remote file to shared storage, adds it to the media store and sets it through RingtoneManager, then
 * broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * The prefix ties every extra and action to this service; receivers must use these same
     * constants.
     */
    private static final String PREFIX = "com.ixlerel.dev291430.app1170589.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // With no type given, the track becomes the phone ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        try {
            // The default is set only once the copy has a URI, so a failed copy leaves the current
            // sound unchanged.
            Uri uri = copyToSharedStorage(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            broadcastManager.sendBroadcast(new Intent(BROADCAST_RINGTONE_SET).putExtra(EXTRA_RINGTONE_TYPE, type));
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns an exception without a message into the text "null" rather than
            // a null extra.
            broadcastManager.sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage())));
        }
    }

    /**
     * From API 29 the media store makes the file under the type's folder and the copy is written
     * through it; before that the file is written there and its path added.
     */
    private Uri copyToSharedStorage(AudioItem item, String folder, int type) throws IOException {
        // The type picks the shared folder: notifications, alarms, or ringtones for any other
        // value.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String name = Uri.parse(item.uri).getLastPathSegment();
        if (name == null || name.length() == 0) {
            throw new IOException(getString(R.string.unable_to_determine_filename));
        }
        ContentValues values = new ContentValues();
        // An untitled track is listed under its file name.
        values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : name);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // IS_MUSIC false keeps the sound out of music listings; the one true flag makes it
        // selectable as its type.
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        File file = null;
        // Whether file is null records which path was taken and later picks both the insert URI
        // and the output stream.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // mkdirs failing while the folder still does not exist is the only error here; an
            // existing folder passes.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can't create " + dir);
            }
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // A remote track the audio cache holds is copied from its file.
        String cached = AudioService.getCachedFile(item.uri);
        // The source is chosen as bundled asset, then the cached copy, then the network; it is
        // opened before the media store row is made, so an unreadable source adds no row.
        InputStream in = item.isAsset()
                ? getAssets().open(item.assetPath(folder))
                : cached != null ? new FileInputStream(cached) : new URL(item.uri).openStream();
        try {
            Uri uri = getContentResolver().insert(file == null ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            // A null from insert means the provider made no row, so there is nothing to write into
            // or set as the default.
            if (uri == null) {
                throw new IOException("The media store did not take " + name);
            }
            OutputStream out = file == null ? getContentResolver().openOutputStream(uri) : new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read returns -1; a zero-length source still yields a
                // valid, empty file.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the URI is returned, so the copy has been written
                // out before the caller sets it as the default.
                out.close();
            }
            return uri;
        } finally {
            in.close();
        }
    }
}
