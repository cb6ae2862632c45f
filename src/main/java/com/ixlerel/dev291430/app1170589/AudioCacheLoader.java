/*
 * The worker thread and onDestroy share loadTask. onHandleIntent publishes a fresh cancel signal
 * before the read, and onDestroy, running on another thread, cancels it so the read stops early.
 * The loaded map is registered only when the read finished without being cancelled.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache file named by extra.FILENAME into a new AudioCacheMap on a worker thread,
 * registers it with AudioCacheService.putMap and broadcasts LOADED; or FILE_NOT_FOUND, CANCELLED
 * (when destroyed during the read) or ERROR. Each broadcast carries the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because onDestroy reads it on a different thread from onHandleIntent; it is null
     * while no read is running.
     */
    private volatile CancelableTask loadTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
        final AudioCacheMap map = new AudioCacheMap();
        final CancelableTask task = new CancelSignal();
        loadTask = task;
        String action;
        try {
            // verifyFile copies entries into the map only after reading all of them, so a
            // cancelled read leaves this map empty, and it is then not registered.
            map.verifyFile(this, filename, task);
            if (task.isCancelled()) {
                action = "com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.CANCELLED";
            } else {
                AudioCacheService.putMap(filename, map);
                action = "com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.LOADED";
            }
        } catch (FileNotFoundException e) {
            action = "com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.ERROR";
        }
        // Cleared before broadcasting, so that a later onDestroy has nothing to cancel for a read
        // that has already finished.
        loadTask = null;
        final Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras lets a receiver match the result to the file it asked for.
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        final CancelableTask task = loadTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }
}
