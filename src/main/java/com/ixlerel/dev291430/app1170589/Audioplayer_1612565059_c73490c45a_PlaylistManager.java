/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and announces each
 * outcome as a local broadcast. Callers build intents, for example with createLoadIntent, and
 * start the service; onHandleIntent dispatches on the action. The load path hands its result to
 * AudioService and to the static currentPlaylist, which the expand and save paths then read, so
 * currentPlaylist must be set, by a load or by setCurrentPlaylist, before either can succeed.
 * Every status change goes both to a volatile field and to a private SharedPreferences file, so
 * other components can query it through the static getStatus, isLoading, isExpanding and isSaving.
 * Cancel requests are caught in onStartCommand on the main thread, where they flag the running
 * worker and stop its loader or expander.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on its worker thread and
 * reports the results through local broadcasts. Note: {@link IntentService} requests run
 * sequentially.
 */
public class Audioplayer_1612565059_c73490c45a_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names start with this prefix, which getPackagePrefix exposes; extra
     * keys use the separate EXTRA_PREFIX instead.
     */
    private static final String PACKAGE_PREFIX = "com.ixlerel.dev291430.app1170589.Audioplayer_1612565059_c73490c45a.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.";

    // Actions handled by this service
    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    // Broadcast action data to receive info about the result of playlist loading/expanding
    private static final String ACTION_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * NOT_LOADED is sent when a load returned no playlist without being cancelled; ERROR covers
     * every other failure and every cancellation.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    /**
     * Private preferences file holding the last status under PREF_STATUS_NAME, so the status
     * outlives this service instance and can be read without binding to it.
     */
    private static final String PREF_FILE_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612565059_c73490c45a.PlaylistManager";
    private static final String PREF_STATUS_NAME = "STATUS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent,
     * DEFAULT_MAX_AGE_MILLISECS applies.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +
            "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
            "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L; // 1 day in millisecs

    /**
     * Static so it outlives each service instance, since an IntentService may be destroyed between
     * requests while expand and save still need what an earlier load stored.
     */
    private static Playlist currentPlaylist;
    /**
     * Copy of the persisted status; sendError and the not-loaded broadcast read it, so setStatus
     * must run before those broadcasts are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written from the main thread by onStartCommand and read on the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader the latest load or save created; onStartCommand and onDestroy stop it
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    // Sends the result broadcasts within the app
    private LocalBroadcastManager broadcaster;

    /**
     * The name passed to super becomes the name of the worker thread.
     */
    public Audioplayer_1612565059_c73490c45a_PlaylistManager() {
        super("Audioplayer_1612565059_c73490c45a_PlaylistManager");
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612565059_c73490c45a_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check, so a load started through this intent
        // accepts the file however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when loading is cancelled, fails, is stale, finds no file or hits an I/O error.
     * On cancel the status is left unchanged; a loader failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            PlaylistStatus newStatus;

            try {
                // The clock is read before load runs, so the age compares loader.timestamp with
                // the moment loading started.
                final long currentMillisecs = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load returns with the status still LOADING; onHandleIntent then sees
                // loader.isCancelled and reports CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                final long ageMillisecs = currentMillisecs - loader.timestamp;

                // Example: with the default limit of 86,400,000 ms, a timestamp 90,000,000 ms old
                // is STALE, and so is a timestamp in the future, which gives a negative age; with
                // maxAgeMillisecs 0, as createLoadIntent sets, neither case applies.
                if (maxAgeMillisecs > 0L && (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);

                    return playlist;
                }

                // The status becomes FRESH and AudioService receives the playlist before
                // onHandleIntent broadcasts it; currentPlaylist is only set later, in sendLoaded.
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            } catch (FileNotFoundException ex) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass; a missing file gives NOT_FOUND and is not logged.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                ex.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }

            setStatus(newStatus);
        }

        return playlist;
    }

    /**
     * An absent key gives UNKNOWN; a stored name that matches no PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS_NAME)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_NAME, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Every status change goes through here, which keeps the field and the stored preference
     * equal.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS_NAME, status);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void sendSaved(final String filename) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, which carries the filename only when it is not null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Saving reuses the loader type, built around the playlist; because it is kept in the
        // shared loader field, a cancel request also stops this save, while onDestroy leaves it
        // alone as long as the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }

        try {
            // On success the status goes to SAVED before the saved broadcast; an IOException falls
            // through to ERROR_SAVING below.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSaved(filename);
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a getStatus call made after
                // a change already sees the new value.
                editor.commit();
            }
        }
    }

    private void sendError(final String filename, final String playlistId) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status at send time tells receivers which kind of failure or cancellation this is;
        // the filename and id are added only when they are not null.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading and also as saving, so isLoading and isSaving both return true
     * during an expansion.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Gets an instance of the v4 LocalBroadcastManager
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Just before destroying this service, make sure its loader and expander are stopped
        if (status != PlaylistStatus.SAVING) { // Don't stop loader in case of pending save operation
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.STOPPED;
            }
        }

        // Unlike the loader, the expander is stopped whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.stop();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;

                // LOADING is stored before the filename is checked, so even a rejected request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit, while createLoadIntent always supplies 0.
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // If things got cancelled while loading, then exit now
                if (cancelled || loader != null && loader.isCancelled() ||
                        expander != null && expander.isCancelled()) {
                    // Checked after loadPlaylist returns, so a cancel that arrived mid-load
                    // overrides whatever status loadPlaylist set, for example STALE, and receivers
                    // get an ERROR broadcast with CANCELLED_LOADING.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                    return;
                }

                // sendLoaded also stores the playlist as currentPlaylist, which later expand and
                // save requests read.
                if (playlist != null) {
                    sendLoaded(filename, playlist);
                } else {
                    // Any other issues
                    final Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING. It is ERROR_LOADING
                    // also when the loader failed without throwing.
                    broadcastIntent.putExtra(Audioplayer_1612565059_c73490c45a_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Audioplayer_1612565059_c73490c45a_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever currentPlaylist holds; with none, it ends with
                // ERROR_EXPANDING and an error broadcast that has neither filename nor id.
                final Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);

                    return;
                } else {
                    playlistId = playlist.id;
                }

                // These four string-array resource ids are passed to expand in this order; a
                // missing extra yields 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a filename of "" with the flag true gives false, so nothing is saved; a
                // missing filename (null) with the flag true gives true, and savePlaylist then
                // rejects the null name with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveFilename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                // A cancel that arrived before this point ends the request before any expander is
                // built.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();

                    if (resources != null) {
                        // The expander is stored in the field before expand runs, so a cancel
                        // request can stop it midway.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expander takes over the base playlist's properties
                            expander.creator = playlist.creator;
                            expander.info = playlist.info;
                            expander.annotation = playlist.annotation;
                            expander.image = playlist.image;

                            expandedPlaylist = expander.expand(
                                    files,
                                    titles,
                                    descriptions,
                                    trackTypes
                            ).build();
                        }
                    }
                }

                // If things got cancelled while expanding, then just send broadcast and exit
                if (expander != null && expander.isCancelled()) {
                    // The cancel check comes before the result check, so a stopped expansion is
                    // reported as cancelled even if expand still produced a playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistId);
                    return;
                } else if (expandedPlaylist != null) {
                    // On success the order is status, AudioService, the broadcast (which also
                    // replaces currentPlaylist), then the optional save, so the SAVED or
                    // ERROR_SAVING status follows EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    sendExpanded(expandedPlaylist);

                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveFilename);
                    }
                } else { // Any other issues
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; the save uses currentPlaylist,
                // so it needs an earlier load or expansion.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    private void sendLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before broadcasting, so a receiver calling getCurrentPlaylist
            // on PLAYLIST_LOADED sees the new playlist.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void sendExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same ordering as sendLoaded: the expanded playlist replaces currentPlaylist before
            // receivers hear of it.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread when a request arrives, before it is queued,
            // so a cancel reaches the request the worker is handling instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.STOPPED;
                }

                if (expander != null) {
                    expander.stop();
                }

                stopSelf();
            }
        }

        // Calling super still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
