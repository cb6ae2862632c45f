/*
 * Runs playlist requests in the background: it loads a stored playlist, expands the current one
 * with tracks from string-array resources, or saves it to a file, and answers each request with a
 * local broadcast. Requests arrive through the IntentService worker queue and are handled one at a
 * time in onHandleIntent. The static currentPlaylist holds the result of the last successful load
 * or expand and is the input of later expand and save requests. Each status set through setStatus
 * is also written to SharedPreferences, so other components can read progress through the static
 * helpers without the service running. A cancel request is caught in onStartCommand on the main
 * thread and flags the running loader or expander.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1612635305_21636ed604_PlaylistManager extends IntentService {
    /**
     * loadIntent and onStartCommand spell out the LOAD and CANCEL strings literally, so a change
     * to these values must be repeated there.
     */
    private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * The extra keys leave out the class segment of the action names, so they do not start with
     * getPrefix().
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Name of the SharedPreferences file that holds the persisted status under the STATUS key.
     */
    private static final String PLAYLIST_STORE = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Static, so it is shared by every instance of the service and by the static accessors, and it
     * outlives a single request.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Starts as UNKNOWN and is not persisted until the first setStatus call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1612635305_21636ed604_PlaylistManager() {
        super("Audioplayer_1612635305_21636ed604_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so any stored copy is accepted;
     * without this extra onHandleIntent would apply its 24-hour default.
     */
    static Intent loadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.LOAD", null, context, Audioplayer_1612635305_21636ed604_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null for a stale, missing, failed or cancelled load. It sets a status for every case
     * except cancellation, which leaves LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // For example, with maxAge 86,400,000 a timestamp 2 h old gives age 7,200,000
                    // and is accepted as FRESH, while one 25 h old gives 90,000,000 and becomes
                    // STALE.
                    long age = now - this.loader.timestamp;
                    // A stored copy older than maxAge, or dated in the future, is not used.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent stores it in
                        // currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException notFound) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(PLAYLIST_STORE, 0);
        if (preferences != null && preferences.contains(STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Matches the start of the action and broadcast names, not the extra keys.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty argument gives ERROR_SAVING and an error broadcast without writing anything.
     * Success returns early after the SAVED broadcast, and an IOException falls through to
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * The field is what broadcastError and the NOT_LOADED broadcast report, and the stored copy is
     * what getStatus and the is... helpers see.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus(STATUS, playlistStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = this.getSharedPreferences(PLAYLIST_STORE, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status can be read from the preferences
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The status name is always included so receivers can tell which failure occurred; the file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1612635305_21636ed604_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Like isExpanding and isSavingOrExpanding, this reads the persisted value, so after the
     * service stops it still reports the last status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1612635305_21636ed604_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1612635305_21636ed604_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a loader or expander that is still running or
        // pending is stopped.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one queued intent at a time.
        if (intent == null) return;
        String action = intent.getAction();
        if (Audioplayer_1612635305_21636ed604_PlaylistManager.ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra defaults to 86,400,000 ms (24 h); loadIntent passes 0 instead.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (fileName == null || "".equals(fileName)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            Playlist playlist = this.loadPlaylist(fileName, maxAge);
            // Any one of three signals counts as cancelled: the service flag, the loader, or an
            // expander left over from an earlier expand in this instance.
            if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                if (playlist != null) {
                    if (playlist == null) return;
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
                // Reached when nothing was cancelled but no playlist came back, so the status is
                // STALE, NOT_FOUND or ERROR_LOADING and tells receivers why.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            this.broadcastError(fileName, null);
            return;
        }
        if (Audioplayer_1612635305_21636ed604_PlaylistManager.ACTION_EXPAND.equals(action)) {
            Playlist playlist;
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expanding needs a playlist from an earlier load or expand; without one the request
            // ends with ERROR_EXPANDING and no playlist id.
            Playlist current = currentPlaylist;
            playlist = null;
            if (current != null) {
                String playlistId = current.id;
                // The caller must supply all four array resource IDs. The default of 0 is not a
                // valid resource, and getStringArray throws Resources.NotFoundException for it.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes the empty check, so with the flag set savePlaylist is
                // still called and reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The new playlist keeps the current playlist's id, title, description,
                        // category, genre and artwork, and adds the tracks from the four arrays.
                        this.expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.expander.description = current.description;
                            this.expander.category = current.category;
                            this.expander.genre = current.genre;
                            this.expander.artwork = current.artwork;
                            playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                } else {
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // Receives the newly built playlist, while currentPlaylist is replaced
                        // only further down.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast so that receivers calling
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save runs on the same worker thread after the broadcast, so the
                            // status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            this.savePlaylist(playlist, fileName);
                        }
                        return;
                    }
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
        }
        if (Audioplayer_1612635305_21636ed604_PlaylistManager.ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; if no load or expand has succeeded yet it is
            // null and the save ends with ERROR_SAVING.
            this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        // Cancel intents still reach this point after onStartCommand has handled them, and nothing
        // more is done for them here.
        if (!Audioplayer_1612635305_21636ed604_PlaylistManager.ACTION_CANCEL.equals(action)) return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same string as ACTION_CANCEL.
        if (intent != null && "com.ixlerel.dev291430.app1170589.Audioplayer_1612635305_21636ed604.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // Every intent, including a cancel, is still passed to super, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
