package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map that AudioCacheService registered under extra.FILENAME to that file on a worker
 * thread and broadcasts SAVED; or CANCELLED (when destroyed during the write) or ERROR. Each
 * broadcast carries the request's extras. It is started as a foreground service, so from
 * Android O on it shows the saving notification in the service's "audio_cache" channel.
 */
public class AudioCacheSaver extends IntentService {
    private volatile CancelableTask saveTask;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
        final AudioCacheMap map = AudioCacheService.getMap(filename);
        final CancelableTask task = new CancelSignal();
        saveTask = task;
        String action = "com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.ERROR";
        if (map != null) {
            try {
                map.saveFile(this, filename, task);
                action = task.isCancelled()
                        ? "com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.CANCELLED"
                        : "com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        saveTask = null;
        final Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        final CancelableTask task = saveTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }
}
