/*
 * Runs playlist load, expand and save requests on the IntentService worker thread. Each step's
 * PlaylistStatus is recorded both in a volatile field and in private SharedPreferences, so other
 * components can check progress through the static helpers. onHandleIntent picks a branch from the
 * intent action. Loading opens the file with a PlaylistLoader, compares its timestamp with a
 * maximum age and only then parses it. Expanding builds a new Playlist from four string-array
 * resources through a PlaylistExpander, and saving writes a playlist through a loader. Results go
 * out as local broadcasts, and loaded or expanded playlists replace the static current playlist,
 * while cancel intents are intercepted in onStartCommand before they are queued.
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
 * An IntentService subclass for handling asynchronous task requests in a background thread.
 */
public class Audioplayer_1612635485_32aac09cc7_PlaylistManager extends IntentService {
    /** Current playlist. */
    private static Playlist sCurrentPlaylist;

    /** Broadcast manager, used to broadcast local messages. */
    private LocalBroadcastManager mBroadcastManager;

    // Constants
    public static String getActionPrefix() {
        // Every action and broadcast string below is this prefix plus a suffix, so receivers must
        // filter on the full concatenated string.
        return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635485_32aac09cc7.PlaylistManager.";
    }

    /**
     * onHandleIntent compares the incoming action against these strings with equals to choose the
     * load, expand, save or cancel branch.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Extra keys use their own literal prefix, not getActionPrefix, so they must be matched
     * exactly as written here.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Shared
    private static final String PREFERENCES_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635485_32aac09cc7.PlaylistManager";
    /**
     * setStatus stores the enum's name() under this key, and loadStatus turns it back with
     * valueOf.
     */
    private static final String PREF_STATUS = "STATUS";

    // Variables
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus call; the broadcast methods read it for EXTRA_STATUS and
     * onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * cancelled, loader and expander are volatile because onStartCommand and onDestroy change them
     * on the main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1612635485_32aac09cc7_PlaylistManager() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Audioplayer_1612635485_32aac09cc7_PlaylistManager");
    }

    // Util
    static PlaylistStatus loadStatus(ContextWrapper context) {
        // Stays UNKNOWN when the preferences are unavailable or no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(PREF_STATUS)) {
            String name = sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    /**
     * These helpers read the persisted status instead of the field, so any component can call them
     * with a context, even when no service instance exists; they report the last status written.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * Plain static assignment with no locking; broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded also write this field from the worker thread.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness test in loadPlaylist, because that test only runs
        // when maxAge > 0, so the file is loaded however old it is.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612635485_32aac09cc7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any intent is delivered, so the broadcast manager is set before any
        // broadcast method can run.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // returns true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // If the extra is absent, maxAge is one day: 24 × 3,600,000 = 86,400,000 ms;
                // createLoadIntent always supplies 0 instead.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loadPlaylist returns and wins even if a
                    // playlist was produced, so a cancelled load is reported as CANCELLED_LOADING,
                    // never as loaded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast loaded
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // Broadcast not loaded
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename never reaches the loader; the error broadcast omits
                    // the filename extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist newPlaylist = null;
                // Expansion works on the static current playlist, so a successful load must have
                // set it first; otherwise the request fails as ERROR_EXPANDING with no ids.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String currentPlaylistId = playlist.id;

                    // Each extra is a string-array resource id; an absent extra reads as 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: with filename "" this is false whatever the extra says; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This early check returns before the expander is built and leaves the status
                    // as CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so a cancel intent handled in onStartCommand can
                            // reach the expander while expand runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The expander constructor takes only the id and title, so the
                                // remaining metadata is copied from the current playlist here.
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.genre = playlist.genre;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expand reports an
                    // error even if newPlaylist was built; it uses the id captured before
                    // expansion.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (newPlaylist != null) {
                        // Order: status EXPANDED, then AudioService is notified, then the
                        // broadcast replaces the current playlist, then the optional save moves
                        // the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(newPlaylist);

                        // Broadcast expanded
                        broadcastPlaylistExpanded(newPlaylist);

                        if (saveAfterExpanding) {
                            // Save playlist, if required
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; savePlaylist sets SAVING again and reports
                // ERROR_SAVING if the playlist is null or the filename is missing.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, while
        // onHandleIntent handles intents one at a time, so a cancel must be acted on here to
        // affect work already running; the intent is still passed on and reaches the empty branch
        // later.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels the loader or expander again
            // if they are running or pending.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone; otherwise a running or pending
        // loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle action Load in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O
        // error; the stored status tells which, and onHandleIntent broadcasts accordingly.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is read before open, so the age is measured from the time of the request.
                long now = System.currentTimeMillis();
                loader.open(Audioplayer_1612635485_32aac09cc7_PlaylistManager.this, filename);

                // A cancelled open returns null without changing the status; onHandleIntent sees
                // the cancel flag and reports it.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Returns null, marking a failure as ERROR_LOADING; a cancellation is reported by onHandleIntent.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                } else {
                    // Found
                    long age = now - loader.timestamp;
                    // If stale, report it without loading
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Example: with maxAge 86,400,000 and a file timestamp 25 h old, age is
                        // 90,000,000 > maxAge, so the result is STALE and null. A timestamp in the
                        // future gives a negative age and is also stale.
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    } else {
                        // Try to load target playlist
                        playlist = loader.load(this);

                        // FRESH playlist
                        setStatus(PlaylistStatus.FRESH);

                        // Work on the playlist
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass of it;
                // NOT_FOUND then appears in the not-loaded broadcast's status extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and reports ERROR_SAVING
        // through broadcastError.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field with one wrapping the playlist; because the status is
            // SAVING, onDestroy will not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    // Saved
                    setStatus(PlaylistStatus.SAVED);

                    // The saved broadcast is sent only after SAVED has been stored, so a receiver
                    // that checks the status sees it.
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is in
                // storage before the next step and before any broadcast that follows.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field and the preferences are updated together; broadcasts read the field, and the
        // static helpers read the preferences.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a cancellation from an error, since both use the
        // same BROADCAST_ERROR action.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        mBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending, so receivers that call
            // getCurrentPlaylist during the broadcast get this playlist.
            sCurrentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            mBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        mBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist becomes the current one before receivers are notified, so a
            // later save action writes the expanded version.
            sCurrentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            mBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries only the filename; the playlist saved is the one that was passed to savePlaylist.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        mBroadcastManager.sendBroadcast(intent);
    }
}
