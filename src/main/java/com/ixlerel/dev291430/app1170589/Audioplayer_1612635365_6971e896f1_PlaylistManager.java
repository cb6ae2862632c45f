/*
 * Runs playlist work off the main thread as an IntentService: queued LOAD, SAVE and EXPAND intents
 * are handled one at a time in onHandleIntent, while CANCEL is acted on at once in onStartCommand.
 * Each step records a PlaylistStatus both in a field and in private SharedPreferences, so the
 * static query methods can read it from any ContextWrapper without a running instance. Results go
 * out as local broadcasts carrying filename, playlist id or status extras. The latest loaded or
 * expanded playlist is kept in the static lastPlaylist, which SAVE and EXPAND then read. Loader
 * and expander sit in volatile fields so the main thread can mark them cancelled while the worker
 * thread uses them.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1612635365_6971e896f1_PlaylistManager extends IntentService {
    /**
     * Loader for the current load or save; the worker thread creates it and the main thread may
     * mark it cancelled, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast send it,
     * and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent in onStartCommand and checked by the LOAD and EXPAND branches;
     * nothing here clears it, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is shared with callers through the
     * static accessors; SAVE writes this playlist and EXPAND uses it as its source.
     */
    private static Playlist lastPlaylist;
    /**
     * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1612635365_6971e896f1_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1612635365_6971e896f1_PlaylistManager");
    }

    // A max age of 0 accepts a saved playlist of any age.
    static Intent createLoadIntent(Context context, String filename) {
        // The action string must match the LOAD check in onHandleIntent exactly, and naming the
        // component class makes this an explicit intent.
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1612635365_6971e896f1_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Stale,
     * missing and unreadable files set their own status, and a failed open sets ERROR_LOADING. A
     * cancelled open leaves LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // A new loader per call replaces any earlier one, so a later CANCEL or onDestroy reaches
        // only this load.
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistFile != null) {
            PlaylistStatus finalStatus = null;
            try {
                // The clock is read before open, so time spent opening the file does not add to
                // the file's measured age.
                final long curTimeMillis = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()){
                    final long fileAgeMillis = curTimeMillis - playlistFile.timestampMillis;
                    // Example: with maxAge one day (86,400,000 ms) and a file 90,000,000 ms old,
                    // the age exceeds the limit and the status is STALE, with no playlist read. A
                    // negative age, meaning a timestamp after now, is also STALE. A maxAge of 0
                    // skips the check.
                    if (maxAgeMillis > 0L && (fileAgeMillis < 0L || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent sends
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistFile.isFailed()) {
                    finalStatus = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e1) {
                finalStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e2) {
                e2.printStackTrace();
                finalStatus = PlaylistStatus.ERROR_LOADING;
            }
            // A cancelled open leaves finalStatus null, so the status stays LOADING until
            // onHandleIntent replaces it.
            if (finalStatus != null) {
                setStatus(finalStatus);
            }
        }
        return playlist;
    }

    /**
     * Reads the value persisted by persistStatus and returns UNKNOWN when nothing is stored.
     * valueOf needs the stored string to be a PlaylistStatus name, which is what persistStatus
     * writes.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            currentStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    /**
     * Shared start of this service's action and broadcast strings, for callers that build intents
     * or filters.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.";
    }

    /**
     * Lets other code install the playlist that a later SAVE or EXPAND intent will use.
     */
    static void setLastPlaylist(final Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write all end in
     * ERROR_SAVING plus an error broadcast, because errorSavingPlaylist is cleared only after
     * write returns.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean errorSavingPlaylist = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the write, so onDestroy leaves the loader alone and
            // isSavingOrExpanding reports true meanwhile.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    errorSavingPlaylist = false;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (errorSavingPlaylist) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers the broadcasts only to receivers in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader holds the playlist being written, so it is not marked cancelled
        // on destroy; an expander that is still pending or running is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null
                    && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends ERROR with the current status field, so callers set the failing status first; filename
     * and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before any work starts, so isLoadingOrExpanding reports true
                // during the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
                // An intent without the max-age extra gets one day. createLoadIntent sets 0, which
                // turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancellation signals turns the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (!cancelled
                            && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent intent2 = new Intent();
                                intent2.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // Storing the playlist makes it the source for later SAVE and
                                // EXPAND intents.
                                lastPlaylist = playlist;
                                intent2.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
                                intent2.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(intent2);
                            }
                        } else {
                            // A null result without cancellation sends whatever status
                            // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                            final Intent intent2 = new Intent();
                            intent2.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            intent2.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(intent2);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
                // SAVE carries no playlist extra; it writes whatever lastPlaylist holds, and a
                // null one ends in ERROR_SAVING.
                savePlaylist(lastPlaylist, filename);
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The source is read once into a local, so later changes to lastPlaylist do not
                // affect this expansion.
                final Playlist playlistSrc = lastPlaylist;
                if (playlistSrc == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String originalPlaylistId = playlistSrc.id;
                // Each resource id defaults to 0 when absent, and getStringArray is called with
                // all four ids, so each must name a string-array resource.
                final int filesId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int typesId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename does not, so savePlaylist
                // then reports ERROR_SAVING after a successful expansion.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistSrc.id);
                    return;
                } else {
                    if (playlistSrc != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before building, so CANCEL or
                            // onDestroy can reach it during the build.
                            expander = new Playlist.PlaylistExpander(playlistSrc.id, playlistSrc.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesId);
                                final String[] titles = res.getStringArray(titlesId);
                                final String[] descriptions = res.getStringArray(descriptionsId);
                                final String[] types = res.getStringArray(typesId);
                                expander.title = playlistSrc.title;
                                expander.author = playlistSrc.author;
                                expander.description = playlistSrc.description;
                                expander.imageUrl = playlistSrc.imageUrl;
                                // The new playlist copies title, author, description and image
                                // from the source and takes its tracks from the four parallel
                                // arrays.
                                playlist = expander
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                }
                // A cancellation during the build wins over any playlist it produced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                }
                if (playlist != null) {
                    // EXPANDED and the AudioService call come before the optional save, so the
                    // save's SAVING and then SAVED or ERROR_SAVING replace EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the source as lastPlaylist.
                        lastPlaylist = playlist;
                        intent2.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(intent2);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it is queued for the worker;
     * this is how CANCEL reaches work already under way. The CANCEL intent still goes to super and
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635365_6971e896f1.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service runs onDestroy, which cancels the loader and expander again
                // if they are still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Null until a load or expand succeeds or setLastPlaylist is called.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so they need no service
     * instance and reflect the last status written even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING
                || currentStatus == PlaylistStatus.EXPANDING;
    }
}
