/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * selected by actions built from the prefix that getActionPrefix returns. Each step records a
 * PlaylistStatus both in the volatile status field and in private SharedPreferences, so other
 * components can poll it through readStatus and the is... helpers without a service instance.
 * Results go out as local broadcasts whose STATUS extra is read from the status field, so each
 * path calls setStatus before sending. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND builds from and SAVE writes to disk, so one of those must have
 * filled it first. CANCEL is caught in onStartCommand on the main thread and flags the loader and
 * expander that the worker thread is using.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1612565025_38557527df_PlaylistManager extends IntentService {
    /**
     * Holds the same value as the last STATUS preference write; sendError and the not-loaded
     * broadcast report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by a CANCEL in onStartCommand on the main thread and read by onHandleIntent on the
     * worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so onStartCommand and onDestroy, running on another thread, can mark the
     * current load or save CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept in a field for the same reason as loader, so a CANCEL can reach an expand in progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate; every broadcasting method depends on onCreate having run first.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1612565025_38557527df_PlaylistManager() {
        super("Audioplayer_1612565025_38557527df_PlaylistManager");
    }

    /**
     * The action literal equals getActionPrefix() plus action.LOAD, so onHandleIntent takes its
     * LOAD branch.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1612565025_38557527df_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        // Passing 0 overrides the one-day default that onHandleIntent applies when this extra is
        // absent.
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // 0L => ignore
        return intent;
    }

    /**
     * Returns the playlist only when it was opened, was not cancelled or failed, and is not older
     * than maxAgeMillis. Every other outcome returns null. A cancelled open leaves the status
     * unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        PlaylistStatus readStatus;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            Playlist playlist = null;
            try {
                // The time is taken before open, so time spent opening does not add to the
                // computed age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.open(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = currentTimeMillis - loader.timestamp;
                    // Example: maxAgeMillis 86,400,000 and a timestamp 3,600,000 ms before the
                    // start time give age 3,600,000, which is in range, so the playlist is read; a
                    // timestamp later than the start time makes age negative and counts as stale
                    // unless maxAgeMillis is 0 or less.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        Playlist loaded = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for a cancel
                        // that arrived during the read.
                        AudioService.onPlaylistLoaded(loaded);
                        return loaded;
                    }
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                readStatus = PlaylistStatus.NOT_FOUND;
                setStatus(readStatus);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                readStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(readStatus);
                return null;
            }
        }
        return null;
    }

    /**
     * Needs only a Context, so it works while the service is not running; with no STATUS key it
     * returns UNKNOWN, and a stored string that names no PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df.PlaylistManager", 0);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * The same prefix onHandleIntent and the broadcast methods put before their action names, so
     * receivers can build the broadcast actions from it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty fileName, or an IOException from write all end in
     * ERROR_SAVING and an error broadcast; only a successful write reaches SAVED and
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // sendError leaves out the FILENAME extra when fileName is null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(fileName, null);
    }

    /**
     * Every change goes to both places so the field and readStatus agree; commit writes
     * synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void sendPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.broadcast.PLAYLIST_SAVED"));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the concatenated name equals the literal that readStatus
     * opens.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager"), 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status first; null
     * arguments are simply left out of the intent.
     */
    private void sendError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.broadcast.ERROR"));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers compare the persisted status, not the field, so any Context can ask without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // A status of SAVING keeps the loader from being marked CANCELLED, so teardown does not
        // interrupt a save.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isQueued() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            // LOAD sets LOADING first so pollers see it while the file is opened and read.
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is one day, 24*60*60*1000 = 86,400,000 ms;
                // createLoadIntent always supplies 0 instead.
                long longExtra = intent.getLongExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(stringExtra, null);
                    return;
                }
                Playlist loadPlaylist = loadPlaylist(stringExtra, longExtra);
                // A cancel outranks any result: even a playlist already passed to AudioService is
                // neither stored nor broadcast if a CANCEL arrived meanwhile.
                if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(stringExtra, null);
                    return;
                } else if (loadPlaylist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
                    notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", stringExtra);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                } else {
                    if (loadPlaylist == null) {
                        return;
                    }
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.broadcast.PLAYLIST_LOADED"));
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // currentPlaylist is set before the broadcast, so receivers that call
                    // getCurrentPlaylist see the new playlist.
                    currentPlaylist = loadPlaylist;
                    loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", stringExtra);
                    loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.action.EXPAND").equals(action)) {
                // EXPAND builds a new playlist from the current one's id, name and metadata plus
                // four string-array resources.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current != null) {
                    String playlistId = current.id;
                    // All four resource ids must be supplied; 0 is never a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME gives null, which still passes the empty-string test, so
                    // saving with no file name reaches savePlaylist and ends in ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // This flag check catches a CANCEL that came before the expand began; the
                    // expander check after the work catches one that came during it.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, current.id);
                        playlist = null;
                        return;
                    } else {
                        playlist = null;
                        if (current != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field before expanding, so a CANCEL from
                                // onStartCommand can reach it.
                                expander = new Playlist.PlaylistExpander(current.id, current.name);
                                if (expander != null) {
                                    String[] stringArray = resources.getStringArray(filesResId);
                                    String[] stringArray2 = resources.getStringArray(titlesResId);
                                    String[] stringArray3 = resources.getStringArray(descriptionsResId);
                                    String[] stringArray4 = resources.getStringArray(trackTypesResId);
                                    Playlist.PlaylistExpander playlistExpander = expander;
                                    playlistExpander.description = current.description;
                                    playlistExpander.category = current.category;
                                    playlistExpander.author = current.author;
                                    playlistExpander.artwork = current.artwork;
                                    playlist = playlistExpander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
                                }
                            }
                        }
                    }
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, even though currentPlaylist
                        // is only replaced below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // Saving follows the EXPANDED broadcast, and its statuses then replace
                        // EXPANDED with SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                            return;
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
                // Reached when no playlist is current, so there is no id to report.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.action.SAVE").equals(action)) {
                // SAVE writes whatever currentPlaylist holds; if nothing was loaded or expanded,
                // savePlaylist gets null and reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME"));
                return;
            } else {
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.action.CANCEL").equals(action);
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here because onStartCommand runs at once on the main thread, while
        // onHandleIntent takes intents one at a time and would reach this one only after the
        // current job.
        if (intent != null && "com.ixlerel.dev291430.app1170589.Audioplayer_1612565025_38557527df".concat(".PlaylistManager.action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            Playlist.PlaylistLoader playlistLoader = loader;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            Playlist.PlaylistExpander playlistExpander = expander;
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
