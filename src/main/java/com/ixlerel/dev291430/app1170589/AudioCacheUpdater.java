/*
 * Runs queued SET_DOWNLOADED requests on a worker thread: once the file name, key and path extras
 * are all non-empty, it verifies the file with an AudioCacheMap, records the key's path and
 * downloaded state, then calls saveFile with the same file name. Each outcome goes out as a local
 * SAVED, CANCELLED or ERROR broadcast carrying the request's extras. onStartCommand runs on the
 * main thread before a request is queued, and on Android O and later it puts the service in the
 * foreground. The worker keeps the current step's CancelableTask in downloadTask so that a CANCEL
 * start or onDestroy can signal it. The foreground flag lets whichever path finishes first remove
 * the notification.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    private static String channelId = "audio_cache";
    /**
     * Resource id used both to post and to remove the foreground notification.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    private LocalBroadcastManager broadcastManager;

    /**
     * True only between startForeground in onStartCommand and the matching stopForeground call.
     */
    private boolean foreground;
    /**
     * Written by onHandleIntent on the worker thread and read by onStartCommand and onDestroy on
     * the main thread; it is null when no verify or save step is running.
     */
    private CancelableTask downloadTask;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies the request's extras into the CANCELLED broadcast so receivers can tell which key was
     * cancelled.
     */
    private void sendCancelledBroadcast(final Intent intent) {
        final Intent i = new Intent();
        i.setAction("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            final Bundle b = intent.getExtras();
            i.putExtras(b);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Built the same way as the CANCELLED broadcast, with the ERROR action instead.
     */
    private void sendErrorBroadcast(final Intent intent) {
        final Intent i = new Intent();
        i.setAction("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            final Bundle b = intent.getExtras();
            i.putExtras(b);
        }
        broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from O onward, and the channel must be registered
        // before onStartCommand posts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            // Low importance with no lights, vibration, badge or lock screen display keeps the
            // save notification silent.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            // Register the channel with the system
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // A local copy means a null written by the worker between the check and the call cannot
        // cause a NullPointerException.
        final CancelableTask task = downloadTask;
        if (task != null) {
            task.cancel();
            downloadTask = null;
        }

        if (foreground) {
            stopForeground(true);
            foreground = false;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each break handle skips the error broadcast at the end of this block but still reaches
        // the stopForeground below.
        handle:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.AUDIO_CACHE_FILENAME");
                // If any of the three extras is null or empty, control drops through to the ERROR
                // broadcast.
                if (fileName != null && fileName.length() > 0) {
                    final String key = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.KEY");
                    if (key != null && key.length() > 0) {
                        final String path = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.PATH");
                        if (path != null && path.length() > 0) {
                            AudioCacheMap acm = new AudioCacheMap();

                            final CancelableTask verifyTask = new CancelSignal();
                            downloadTask = verifyTask;
                            try {
                                // A FileNotFoundException is caught and ignored, so a missing file
                                // still leads on to the cache update below.
                                acm.verifyFile(this, fileName, verifyTask);

                                // After a cancelled verification nothing is written to the map,
                                // and only CANCELLED is reported.
                                if (verifyTask.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    downloadTask = null;
                                    break handle;
                                }

                                downloadTask = null;
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                                e.printStackTrace();
                                sendErrorBroadcast(intent);
                                downloadTask = null;
                                break handle;
                            }

                            // This is reached only after verification succeeded or the file was
                            // not found.
                            acm.setPath(key, path);
                            acm.setDownloaded(key, true);
                            acm.setState(key, CacheItem.CacheState.DOWNLOADED);

                            if (fileName != null && fileName.length() > 0) {
                                final CancelableTask saveTask = new CancelSignal();
                                downloadTask = saveTask;
                                try {
                                    acm.saveFile(this, fileName, saveTask);
                                    if (saveTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                        break handle;
                                    }

                                    downloadTask = null;

                                    final Intent i = new Intent();
                                    i.setAction("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.SAVED");
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        final Bundle b = intent.getExtras();
                                        i.putExtras(b);
                                    }
                                    broadcastManager.sendBroadcast(i);

                                    // On success this skips the ERROR broadcast. An IOException
                                    // from saveFile instead falls through and does send it.
                                    break handle;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                sendErrorBroadcast(intent);
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs before the action check, so a CANCEL start also posts the notification
            // briefly before removing it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory("service")
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(notificationId, notification);
            }

            final String action = intent.getAction();
            // IntentService handles queued intents one at a time, so CANCEL has to act here on the
            // main thread to stop a request that is already running.
            if (action != null && action.equals("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.action.CANCEL")) {
                final CancelableTask task = downloadTask;
                if (task != null) {
                    task.cancel();
                }
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        // The super call still queues the intent, so a CANCEL intent also reaches onHandleIntent,
        // where it is ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
