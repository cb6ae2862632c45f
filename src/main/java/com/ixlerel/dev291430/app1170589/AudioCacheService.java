/*
 * Keeps downloaded-audio bookkeeping in one current AudioCacheMap plus a static registry of maps
 * keyed by cache file name, and hands the work to other services. FileDownloader fetches files,
 * AudioCacheSaver and AudioCacheLoader write and read cache files, and AudioCacheUpdater records
 * downloads made for a cache file that is not the current one. Requests arrive through the binder
 * or start actions, and results return as local broadcasts to four receivers, which update item
 * states and re-announce them as AudioCache broadcasts. Status changes stamp lastUpdateTime, and a
 * save runs when that stamp is newer than lastSaveTime.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started service that can also be bound; the binder wraps this instance so callers use its public
 * methods directly. Nearly every public method works on currentMap and quietly does nothing, or
 * returns an empty value, once onDestroy has set it to null.
 */
public class AudioCacheService extends Service implements CacheEventListener {

    /**
     * Assigned in onCreate. Every broadcast helper below sends through it, so none of them may run
     * before onCreate.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Name of the cache file that currentMap belongs to, or empty before the first selectFile.
     * download() stamps it on each request as AUDIO_CACHE_FILENAME, and the downloader receiver
     * compares the reply against it to tell whether the reply belongs to the map that is current
     * now.
     */
    private String currentFile = "";
    /**
     * When non-empty, any outcome of a save (saved, cancelled or error) starts the loader for this
     * name and then clears it, so a load waits until the save in progress has finished.
     */
    private String pendingFile = "";
    /**
     * URIs whose downloads this service is still waiting on. The set is created lazily and put
     * back to null whenever it empties, and isPending treats null as empty.
     */
    private Set<String> pendingDownloads;
    /**
     * Name of the cache file whose save is in progress, or empty. startSaving ignores a second
     * request for the same name, and the saver receiver accepts replies only for this name before
     * clearing it.
     */
    private String savingFile;
    /**
     * Name of the cache file whose load is in progress, or empty. It blocks repeat loads of the
     * same name in startLoader and filters the loader receiver's replies.
     */
    private String loadingFile;

    private NotificationManager notificationManager;
    /**
     * Raised once per download started through download() and lowered as each one finishes, is
     * cancelled or fails. When it drops to zero or below it is clamped back to zero, pending
     * changes are saved and the foreground notification is removed.
     */
    private int activeDownloads;
    /**
     * Built once and reused, so progress updates change the same notification instead of creating
     * new ones.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Receives each status change after it has been broadcast, but only when it is non-null.
     */
    private CacheStatusListener listener;

    /**
     * Millisecond timestamps. Both start at 0, so hasUnsavedChanges is false until the first
     * status change.
     */
    private long lastSaveTime;
    private long lastUpdateTime;

    /**
     * The four receivers are registered in onCreate and unregistered and nulled in onDestroy, and
     * the null checks keep each one from being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Capacity handed to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Static, so the registry outlives any one service instance. ConcurrentHashMap rejects null
     * keys and values, which is why putMap removes the entry for a null map and ignores empty
     * names.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Each started download calls this. Because every call uses the same notification id, the
     * foreground notification is replaced rather than multiplied, while the counter records how
     * many downloads still hold it.
     */
    private void showForegroundNotification(Notification aNotification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, aNotification);
    }

    /**
     * Registers or replaces the map for a cache file name, and passing a null map removes that
     * name. A null or empty name is ignored, and the registry is created on first use.
     */
    public static void putMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, when nothing has been registered yet, or when the
     * name has no entry.
     */
    public static AudioCacheMap getMap(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps != null) {
                return cacheMaps.get(filename);
            }
        }
        return null;
    }

    /**
     * Sets the flag "notfound_" plus the file name in the private preferences named
     * AudioCacheService. startMergeAndDelete reads this flag and skips such files, so a cache file
     * that was merged away or never found is not loaded again. apply() writes in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPrefs != null) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Registers the map under the file name before starting AudioCacheSaver, whose intent carries
     * only that name. Nothing is started for an empty name or a null map, or while a save of the
     * same name is still running.
     */
    private void startSaving(String filename, AudioCacheMap saveMap) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (saveMap == null) {
            return;
        }
        if (filename.equals(savingFile)) {
            return;
        }
        Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        AudioCacheService.putMap(filename, saveMap);
        saveIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", filename);
        savingFile = filename;
        // Launched with ContextCompat.startForegroundService, which on newer platforms expects the
        // saver to promote itself to the foreground shortly after it starts.
        ContextCompat.startForegroundService(this, saveIntent);
    }

    /**
     * Attached to each map this service adopts. A successful delete becomes a DELETED broadcast,
     * and a failure becomes an ERROR broadcast whose message names the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(String uri, String path, boolean success) {
            if (success) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Created when the instance is constructed, before onCreate runs, so the delegating methods
     * already have a map. onCreate replaces it only if it is null or the shared EMPTY map.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    /**
     * Hooked onto whichever map is current. Stamping lastUpdateTime first is what makes
     * hasUnsavedChanges true, so every status change is eventually saved. After that the change is
     * broadcast as STATUS_CHANGE and then forwarded to listener.
     */
    private CacheStatusListener statusListener = new CacheStatusListener() {
        @Override
        public void onStatusChanged(final String uri, final CacheItem.CacheState status) {
            lastUpdateTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastStatusChange(uri, status);
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    };

    /**
     * If the registry has no map for filename, the current map is reused when doMerge is set,
     * otherwise a fresh one is made. That map is registered under the new name, and the loader is
     * started to read the file's saved contents. If a map is already registered, it takes over
     * both listeners, and with doMerge the items in currentMap are merged into it before it
     * becomes current. Example: selectFile("b") while on "a" calls this with doMerge false, so "b"
     * starts on a fresh empty map until its LOADED reply arrives.
     */
    private void setCurrentFile(String filename, boolean doMerge) {
        AudioCacheMap map = AudioCacheService.getMap(filename);
        if (map == null) {
            if (!doMerge || currentMap == null) {
                currentMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            }
            currentMap.statusListener = statusListener;
            AudioCacheService.putMap(filename, currentMap);
            startLoader(filename);
        } else {
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            // Merging only when the two maps are different objects keeps a map from being merged
            // into itself when the registered map is already the current one.
            if (doMerge && currentMap != null && map != currentMap) {
                map.merge(currentMap);
            }
            currentMap = map;
        }
        // Set only after the map has been chosen, so currentFile never names a file whose map has
        // not been installed.
        currentFile = filename;
    }

    /**
     * Saves currentMap under currentFile only when a status change happened after the last
     * confirmed save.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(currentFile, currentMap);
        }
    }

    /**
     * Sent when download() finds the item already cached with its file present, so listeners learn
     * the path without a new download.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Example: an update at 1000 and a save at 900 give true; a SAVED reply received at 1200 then
     * gives false until the next status change.
     */
    private boolean hasUnsavedChanges() {
        return lastUpdateTime > lastSaveTime;
    }

    /**
     * Uses the "audio_cache" channel that onCreate creates on Android O and later. It is ongoing,
     * shows no time and alerts only once, so frequent progress updates stay silent.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Example: "/music/a/song.mp3" gives "song.mp3", and "C:\x\y.mp3" gives "y.mp3" because the
     * backslash is searched only when no forward slash exists. A trailing separator gives an empty
     * string, a path without separators comes back unchanged, and null gives "".
     */
    private static String getFileName(String path) {
        if (path == null) return "";
        int delim = path.lastIndexOf('/');
        if (delim < 0) {
            delim = path.lastIndexOf('\\');
        }
        if (delim >= 0) {
            return path.substring(delim + 1);
        }
        return path;
    }

    /**
     * Saves the current map under the name given, which need not be currentFile; SAVE_CACHE with
     * an explicit FILENAME uses this to write the current map under another name.
     */
    private void startSavingCurrent(final String byFilename) {
        startSaving(byFilename, currentMap);
    }

    /**
     * A set, so repeated DOWNLOADING replies for the same URI add it only once.
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * Starts AudioCacheLoader for a file unless the name is empty or that same file is already
     * loading. Clearing pendingFile when it matches stops the saver receiver from starting this
     * load a second time. The loader is started with plain startService, unlike the saver.
     */
    final void startLoader(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (filename.equals(loadingFile)) {
            return;
        }
        Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
        loaderIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", filename);
        loadingFile = filename;
        startService(loaderIntent);
        if (filename.equals(pendingFile)) {
            pendingFile = "";
        }
    }

    /**
     * Progress and state setters delegate to the current map. Status changes made here reach
     * statusListener through the map and so count as unsaved changes.
     */
    public final void setItemProgress(final String uri, final int progress) {
        if (currentMap!=null) currentMap.setProgress(uri, progress);
    }

    public final void setItemProgressState(final String uri, final int progress, final CacheItem.CacheState status) {
        if (currentMap!=null) currentMap.setProgress(uri, progress, status);
    }

    public final void setItemState(final String uri, final CacheItem.CacheState status) {
        if (currentMap!=null) currentMap.setState(uri, status);
    }

    /**
     * Announces that a URI's file is now at the given path. The downloader receiver and the
     * updater receiver both call it.
     */
    final void broadcastDownloaded(String uri, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Marks or unmarks an item as cached. Nothing on disk changes; deleteCachedFile is what
     * removes files.
     */
    public final void setItemKeep(String uri, boolean doKeep) {
        if (currentMap!=null) currentMap.setCached(uri, doKeep);
    }

    /**
     * Returns true when the URI is already pending (no second download starts), when it is cached
     * and its file still exists (state becomes READY and ALREADY_IN_CACHE is sent), or when a
     * download was started. It returns false with no current map, an empty URI, or no storage. A
     * cached entry whose file has vanished falls through and is downloaded again. overwrite only
     * decides whether that cached shortcut is skipped.
     */
    public final boolean download(String uri, boolean overwrite, boolean updatePlayer, PendingIntent layoutUpdateIntent) {
        if (isPending(uri)) return true;

        if (currentMap == null) return false;
        if (uri == null || uri.length() <= 0) return false;

        if (!overwrite && currentMap.isCached(uri)) {
            String existingPath = currentMap.getFilePath(uri);
            if (new File(existingPath).exists()) {
                currentMap.setState(uri, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(uri, existingPath);
                return true;
            }
        }

        if (CacheSettings.isStorageAvailable()) {
            // Shown before the download starts, and each call raises activeDownloads. Every reply
            // path that lowers the count must therefore be reached once per download for the
            // notification to go away.
            showForegroundNotification(getNotificationBuilder().setContentText("").build());
            currentMap.setState(uri, CacheItem.CacheState.QUEUED);
            // The cache directory may not exist yet. The result of mkdirs is not checked, so an
            // unwritable directory shows up later as a downloader error.
            new File(currentMap.getDirectory()).mkdirs();
            // The generated name is stored on the item first so that getFilePath, read on the next
            // lines, already returns the full target path.
            String partialFilename = currentMap.createFileName(uri);
            currentMap.setFileName(uri, partialFilename);
            Intent service = new Intent(this, FileDownloader.class);
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", currentMap.getFilePath(uri));
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.ACCEPT_HEADER", "audio/*");
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", updatePlayer);
            // Tags the request with the cache file that was current when it started. If the user
            // switches files before the reply arrives, the receiver sees a different name and
            // routes the result to AudioCacheUpdater.
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.AUDIO_CACHE_FILENAME", currentFile);
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", System.currentTimeMillis());
            if (layoutUpdateIntent != null) {
                service.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", layoutUpdateIntent);
            }
            // The downloader always gets OVERWRITE false here, whatever the overwrite argument
            // was.
            service.putExtra("com.ixlerel.dev291430.app1170589.extra.OVERWRITE", false);
            ArrayList<String> noType = new ArrayList<>();
            noType.add("text/html");
            service.putStringArrayListExtra("com.ixlerel.dev291430.app1170589.extra.UNACCEPTABLE_MIME_TYPES", noType);
            startService(service);
            // Added only after the service start succeeded, so a request that returned false never
            // leaves a pending URI behind.
            addPendingDownload(uri);
            return true;
        }
        return false;
    }

    /**
     * Returns "" when there is no current map, for example after onDestroy.
     */
    public final String getCacheDirectory() {
        if (currentMap!=null) {
            return currentMap.getDirectory();
        }
        return "";
    }

    final void broadcastDeleted(String uri, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Generic error broadcast with an empty FILE extra and no message. The loader and saver
     * receivers use it, as does the downloader receiver when no message was supplied.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILE", "");
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Asks AudioCacheLoader to load another cache file with MERGE_AND_DELETE set; the loader
     * receiver then merges it into the current map and deletes it. It is skipped for the current
     * file and for any name already flagged as not found, so a file merged once is not loaded
     * again.
     */
    public final void startMergeAndDelete(final String fromFilename) {
        if (fromFilename.length() > 0) {
            boolean notFound = false;
            if (fromFilename.length() > 0) {
                SharedPreferences sharedPrefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sharedPrefs != null) {
                    notFound = sharedPrefs.getBoolean("notfound_" + fromFilename, false);
                }
            }
            if (!notFound && !fromFilename.equals(currentFile)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", fromFilename);
                loaderIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    /**
     * Error broadcast carrying a readable message and the URI it concerns.
     */
    final void broadcastErrorMessage(String uri, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * An empty name or the current name does nothing. With no current file yet, the new file is
     * adopted with merging, so items gathered before any file was chosen are kept. Otherwise the
     * current map is saved under its own name and the service switches to the new file without
     * merging.
     */
    public final void selectFile(final String toFilename) {
        if (toFilename.length() > 0) {
            if (currentMap != null) {
                if (toFilename.equals(currentFile)) {
                    return;
                }
                if (currentFile == null || currentFile.length() <= 0) {
                    setCurrentFile(toFilename, true);
                    return;
                }
                // Re-registering the outgoing map under its name keeps it reachable through getMap
                // while its save runs and for later switches back to it.
                AudioCacheService.putMap(currentFile, currentMap);
                startSavingCurrent(currentFile);
            }
            setCurrentFile(toFilename, false);
        }
    }

    /**
     * Null-tolerant check used to avoid duplicate downloads and to decide whether a reply should
     * lower activeDownloads.
     */
    final boolean isPending(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Downloads with no overwrite, no autoplay and no layout intent, so an item already cached
     * with its file on disk is only reported as already in cache.
     */
    public final boolean enqueueDownload(String uri) {
        boolean overwrite = false;
        return download(uri, overwrite, false, null);
    }

    /**
     * A cancel request is sent only while the item is QUEUED or DOWNLOADING. The service does not
     * change the state itself; it waits for the downloader's CANCELLED reply, which sets CANCELLED
     * and releases the pending entry.
     */
    public final void cancelDownload(final String uri) {
        if (currentMap != null && uri != null && uri.length() > 0) {
            final CacheItem.CacheState status = currentMap.getState(uri);
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                Intent cancel = new Intent("com.ixlerel.dev291430.app1170589.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
                cancel.putExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", System.currentTimeMillis());
                cancel.putExtra("com.ixlerel.dev291430.app1170589.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(cancel);
            }
        }
    }

    /**
     * Every bind gets a new binder wrapping this service, so bound clients call its public methods
     * directly.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Returns true whenever the key is cached in the current map and storage is available, even if
     * the path is empty or the delete later fails. The outcome of an actual delete arrives through
     * the callback. If the file is already gone, the item is uncached and set to READY at once,
     * without a DELETED broadcast.
     */
    public final boolean deleteCachedFile(final String key) {
        if (currentMap != null && key != null && key.length() > 0) {
            if (CacheSettings.isStorageAvailable()) {
                if (currentMap.isCached(key)) {
                    final String path = currentMap.getFilePath(key);
                    if (path != null && path.length() > 0) {
                        if (new File(path).exists()) {
                            // Only a successful delete clears the cached flag. After a failure the
                            // item stays marked cached and an ERROR broadcast carries the path.
                            FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                @Override
                                public void onDeleteResult(boolean success) {
                                    if (success) {
                                        currentMap.setCached(key, false);
                                        currentMap.setState(key, CacheItem.CacheState.READY);
                                        AudioCacheService.this.broadcastDeleted(key, path);
                                    } else {
                                        AudioCacheService.this.broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            });
                            deleteTask.execute(path);
                        } else {
                            currentMap.setCached(key, false);
                            currentMap.setState(key, CacheItem.CacheState.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to CacheItem.empty() rather than null, so callers can use the result without a
     * null check.
     */
    public final CacheItem getItem(String uri) {
        if (currentMap!=null) {
            return currentMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    public final boolean hasItem(String uri) {
        if (currentMap!=null) {
            return currentMap.contains(uri);
        }
        return false;
    }

    public final boolean isCached(String uri) {
        if (currentMap!=null) {
            return currentMap.isCached(uri);
        }
        return false;
    }

    public final String getFilePath(String uri) {
        if (currentMap!=null) {
            return currentMap.getFilePath(uri);
        }
        return "";
    }

    /**
     * Partial path of an item, taken from the map, or "" when there is no current map.
     */
    public final String getPartialPath(String uri) {
        if (currentMap!=null) {
            return currentMap.getPartialPath(uri);
        }
        return "";
    }

    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status travels as the enum constant's name, so receivers have to convert the string back
     * to compare it.
     */
    private void broadcastStatusChange(final String uri, final CacheItem.CacheState status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.STATUS", status.name());
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent when a load or save of the named cache file was cancelled, but only if that file was
     * the one in progress.
     */
    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Returning true makes the system call onRebind instead of onBind when clients bind again
     * after all have unbound.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        return true;
    }

    /**
     * Creates the broadcast manager and notification channel, makes sure a usable map with the
     * status listener exists, and registers the four receivers. savingFile and loadingFile are
     * reset when their receivers are registered, so a name left from earlier cannot block new
     * saves or loads.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and notifications on that channel need
        // it before download() posts the first one. Low importance with no badge, lights or
        // vibration keeps progress updates quiet, and secret visibility hides them on the lock
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // AudioCacheMap.EMPTY is replaced rather than given listeners, so the status listener is
        // attached only to a map this service owns.
        if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        currentMap.statusListener = statusListener;

        // The downloader reports on the five FileDownloader broadcast actions. All of them,
        // including the category, must match what FileDownloader sends for the receiver to see
        // them.
        if (downloaderReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
            }
        }

        if (saverReceiver == null) {
            // Saver replies: saved, cancelled or error, each carrying the file name that is
            // checked against savingFile.
            IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            // Loader replies: loaded, file not found, cancelled or error, each carrying the file
            // name and possibly the MERGE_AND_DELETE flag.
            IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            // Updater replies for downloads recorded in a cache file other than the current one.
            IntentFilter receiverFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.SAVED");
            receiverFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.CANCELLED");
            receiverFilter.addAction("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, receiverFilter);
            }
        }
    }

    /**
     * Receivers are removed first so no more replies touch the map while it is torn down. Pending
     * changes are then saved, which also registers the current map under currentFile. Finally both
     * listeners are detached, so the registered map can no longer call into this destroyed
     * service, and currentMap is nulled, which turns the delegating methods into no-ops.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteListener = null;
        }
        currentMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Each start action is matched by exact string. START and SET_ITEM only keep the service
     * started. SAVE_CACHE and LOAD_CACHE act on the named file or, if none is given, on
     * currentFile. DOWNLOAD and DELETE forward to download and deleteCachedFile. START_NOT_STICKY
     * means the system does not restart the service on its own after killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.START")) {
            // no action needed
        } else if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.SAVE_CACHE")) {
            // If neither the extra nor currentFile gives a name, filename stays null or empty and
            // startSaving ignores the request.
            String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filename = currentFile;
                }
            }
            // Without ONLY_IF_CHANGED the current map is saved even if nothing changed since the
            // last save.
            final boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                startSavingCurrent(filename);
            }
        } else if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filename = currentFile;
                }
            }
            startLoader(filename);
        } else if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.SET_ITEM")) {
            // no action needed
        } else if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD")) {
            final String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.OVERWRITE", false);
            final boolean updatePlayer = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
            PendingIntent layoutUpdateIntent = null;
            // The optional PendingIntent is sent when the download completes, either by the
            // downloader receiver or by the updater receiver.
            Parcelable intentHolder = intent.getParcelableExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT");
            if (intentHolder != null) {
                layoutUpdateIntent = (PendingIntent) intentHolder;
            }
            download(uri, overwrite, updatePlayer, layoutUpdateIntent);
        } else if (action.equals("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE")) {
            final String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
            deleteCachedFile(uri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handles the loader's replies. A normal LOADED reply is accepted only if the file is still
     * current; if the user switched files meanwhile it is dropped. A LOADED reply with
     * MERGE_AND_DELETE comes from startMergeAndDelete and folds that file into the current one.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean deleteMap = false;
                        // The loaded map absorbs the current map's items and then becomes current
                        // under currentFile's name. The loaded file's stream file is deleted,
                        // flagged as not found and dropped from the registry. Stamping
                        // lastUpdateTime makes the merged result count as unsaved, so the next
                        // saveIfChanged writes it under currentFile.
                        if (filename.length() > 0 && !filename.equals(currentFile)) {
                            AudioCacheMap fromMap = AudioCacheService.getMap(filename);
                            if (fromMap != null) {
                                fromMap.deleteListener = deleteListener;
                                fromMap.statusListener = statusListener;
                                if (fromMap != currentMap) {
                                    if (currentMap != null) {
                                        fromMap.merge(currentMap);
                                    }
                                }
                                currentMap = fromMap;
                                AudioCacheService.putMap(currentFile, currentMap);
                                // getFileStreamPath resolves the cache file name inside the app's
                                // private files directory, which is where the file to delete is
                                // looked up.
                                final File deleteFile = getFileStreamPath(filename);
                                final String deleteFilePath = deleteFile.getAbsolutePath();
                                if (deleteFile.exists()) {
                                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public void onDeleteResult(boolean success) {
                                            // do nothing.
                                        }
                                    });
                                    deleteTask.execute(deleteFilePath);
                                }
                                markNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                                deleteMap = true;
                            }
                        }
                        if (deleteMap) {
                            lastUpdateTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        // Adopting with merge keeps any items added while the load was running.
                        // setCurrentFile finds the registered map this time, so the loader is not
                        // started again. loadingFile is cleared only on this path.
                        if (filename.equals(currentFile)) {
                            setCurrentFile(filename, true);
                            if (filename.equals(pendingFile)) {
                                pendingFile = "";
                            }
                            lastUpdateTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFile = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Only a cancellation for the file that is actually loading is re-broadcast and
                // clears the guard; others are ignored.
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // For a merge request, a missing file is flagged so startMergeAndDelete will not
                // ask for it again. For a normal load of the file in progress, a generic error is
                // broadcast and the guard cleared.
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // Errors during a merge-and-delete load are dropped without a broadcast. Only an
                // error for the normal load in progress is reported.
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.MERGE_AND_DELETE", false);
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Every outcome is accepted only for the file named in savingFile. Only SAVED records
     * lastSaveTime, so after a cancel or an error the changes still count as unsaved. All three
     * outcomes clear the guard before starting a load waiting in pendingFile, since startLoader
     * rejects nothing on savingFile but must see the save finished first.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Handles the downloader's replies. sameAsCurrent is true when the reply carries the cache
     * file name stamped by download() and it still equals currentFile. Replies for other files are
     * still applied to the current map when that map happens to contain the URI. Each action is
     * tested separately, and at most one matches.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String audioCacheFilename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.AUDIO_CACHE_FILENAME");
            final boolean sameAsCurrent = audioCacheFilename != null && audioCacheFilename.equals(currentFile);
            if ("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // The URI is added to the pending set here too, so a download started outside
                    // download() is still treated as pending when it finishes.
                    if (sameAsCurrent || currentMap.contains(uri)) {
                        final String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
                        currentMap.setState(uri, CacheItem.CacheState.DOWNLOADING);
                        addPendingDownload(uri);
                        broadcastDownloading(uri, toPath);
                    }
                }
            }
            // The item is marked cached and DOWNLOADED, and the autoplay PendingIntent is sent if
            // requested; a cancelled PendingIntent is ignored. Whether the reply lowers
            // activeDownloads is decided from sameAsCurrent or isPending before the URI is removed
            // from the pending set, so that removal must stay after this check.
            if ("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (sameAsCurrent || currentMap.contains(uri)) {
                    final String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
                    currentMap.setCached(uri, true);
                    currentMap.setState(uri, CacheItem.CacheState.DOWNLOADED);
                    final boolean layoutUpdateRequested = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                    if (layoutUpdateRequested) {
                        Parcelable intentHolder = intent.getParcelableExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT");
                        if (intentHolder != null) {
                            PendingIntent layoutUpdateIntent = (PendingIntent) intentHolder;
                            try {
                                layoutUpdateIntent.send();
                            } catch (PendingIntent.CanceledException ignore) {}
                        }
                    }
                    // The flag starts true, so its final value is simply sameAsCurrent or
                    // isPending(uri). Example: a reply for another file whose URI was never
                    // pending gives false, so the counter is left alone.
                    boolean fileDownloadComplete = true;
                    if (fileDownloadComplete) {
                        if (sameAsCurrent || isPending(uri)) {
                            fileDownloadComplete = true;
                        } else {
                            fileDownloadComplete = false;
                        }
                    }
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    broadcastDownloaded(uri, toPath);
                    if (fileDownloadComplete) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // A download finished for a cache file that is no longer current, so its result is
                // handed to AudioCacheUpdater with the original extras plus the file name, key and
                // path, to be recorded in that file. When the current map also holds the URI, both
                // this block and the one above run.
                if (!sameAsCurrent) {
                    final String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
                    if (audioCacheFilename != null && !audioCacheFilename.isEmpty() && !uri.isEmpty()
                            && toPath != null && !toPath.isEmpty()) {
                        Intent updater = new Intent("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            updater.putExtras(intent.getExtras());
                        }
                        updater.putExtra("com.ixlerel.dev291430.app1170589.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                        updater.putExtra("com.ixlerel.dev291430.app1170589.extra.KEY", uri);
                        updater.putExtra("com.ixlerel.dev291430.app1170589.extra.PATH", toPath);
                        ContextCompat.startForegroundService(AudioCacheService.this, updater);
                    }
                }
            }
            // Progress updates reuse the notification id passed to startForeground, so they
            // replace the foreground notification's text and bar. Example: 1,500,000 of 3,000,000
            // bytes shows a half-full bar labelled with the file name taken from TO_PATH.
            if ("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (sameAsCurrent || currentMap.contains(uri)) {
                    long currentDownloadProgress = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.PROGRESS_BYTES", 0);
                    long totalDownloadSize = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.TOTAL_BYTES", 0);
                    String shortPath = null;
                    String path = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
                    if (path != null) {
                        shortPath = getFileName(path);
                    } else {
                        shortPath = "";
                    }
                    Notification notification = getNotificationBuilder()
                            .setContentText(shortPath)
                            .setProgress((int)totalDownloadSize, (int)currentDownloadProgress, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            // The item's state becomes CANCELLED in the current map. The pending entry and
            // activeDownloads are released only for the current file or a pending URI, following
            // the same rule as a completed download.
            if ("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (sameAsCurrent || currentMap.contains(uri)) {
                    currentMap.setState(uri, CacheItem.CacheState.CANCELLED);
                    if (sameAsCurrent || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            // The state becomes ERROR. A supplied message goes out in an ERROR broadcast without a
            // FILE extra, and otherwise the generic error is sent. The download is then released
            // from the pending set and from activeDownloads, by the same rule as a cancellation.
            if ("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (sameAsCurrent || currentMap.contains(uri)) {
                    currentMap.setState(uri, CacheItem.CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE", errorMessage);
                        localBroadcastManager.sendBroadcast(broadcast);
                    } else {
                        broadcastError();
                    }
                    if (sameAsCurrent || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-announces the downloader's start notice for a URI and its target path.
     */
    private void broadcastDownloading(String uri, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev291430.app1170589.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", uri);
        broadcast.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Handles AudioCacheUpdater's replies for downloads recorded in another cache file. SAVED
     * sends the autoplay intent if requested and always broadcasts DOWNLOADED; only a
     * still-pending key also lowers activeDownloads and may end the foreground state. CANCELLED
     * and ERROR send no broadcast and only release a pending key.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.KEY");
                if (key != null && key.length() > 0) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.PATH");
                    boolean layoutUpdateRequested = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                    if (layoutUpdateRequested) {
                        Parcelable intentHolder = intent.getParcelableExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT");
                        if (intentHolder != null) {
                            PendingIntent layoutUpdateIntent = (PendingIntent) intentHolder;
                            try {
                                layoutUpdateIntent.send();
                            } catch (PendingIntent.CanceledException ignore) {
                            }
                        }
                    }
                    // A key is pending here only if no earlier downloader reply already removed
                    // it. Otherwise just the DOWNLOADED broadcast is sent and the counter is left
                    // alone, so each download lowers it once.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(key, toPath);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, toPath);
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // No broadcast for a cancelled update; only a pending key is released, and the
                // foreground state ends when the count reaches zero.
                String key = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // Update errors are not re-broadcast. A pending key is released exactly as for a
                // cancellation.
                String key = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
