/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a volatile field and in SharedPreferences, so the static isLoading/isSaving/isExpanding
 * helpers can read progress from other components. The current playlist lives in a static field
 * shared by all three actions: LOAD fills it, EXPAND reads and replaces it, SAVE writes it, so
 * EXPAND and SAVE need a playlist already set there. Cancellation arrives through onStartCommand
 * on the main thread, which flags the current loader or expander; the worker checks those flags
 * after its blocking call returns.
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

public class Audioplayer_1612635689_18cd7ebb2a_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file holding the persisted status under PREFS_KEY_STATUS; getStatus reads
     * it back by enum name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    // The intent "action" keys
    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.";
    /**
     * LOAD, EXPAND and SAVE are handled in onHandleIntent; CANCEL is acted on in onStartCommand,
     * and the queued copy is ignored.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    // Our broadcast "action" keys
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    // The intent "extra" keys
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Each of these extras holds a string-array resource id; a missing one is read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less turns off the staleness check in loadPlaylist; when the extra is
     * missing, onHandleIntent uses 24 hours.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never cleared, so after a CANCEL every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The field copy feeds broadcasts in this instance; the preferences copy serves the static
     * readers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Opens the file through a new loader and returns a playlist only when it is fresh; otherwise
     * returns null with NOT_FOUND, STALE or ERROR_LOADING set. Example: maxAgeMillis 86,400,000
     * and a file timestamp 25 hours old give age 90,000,000, which exceeds the limit, so the
     * status becomes STALE and null is returned; a timestamp in the future gives a negative age
     * and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can mark this loader cancelled while
        // open blocks.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so the age is measured against the time the load began.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled open returns null and leaves the status the caller set, normally
                // LOADING; a failed one returns null with ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the new playlist before onHandleIntent
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                // Handle when the filename was not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise the stored name is turned
     * back into the enum with valueOf, which accepts only exact constant names such as the ones
     * setStatus writes.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the playlist shared by all actions; onHandleIntent calls it before broadcasting so
     * receivers already find the new one.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * The field is updated first because broadcastError reads it right after most setStatus calls.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so a getStatus call after it
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING; on success it
     * broadcasts SAVED and returns early, and an IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a CANCEL during the save targets this loader;
            // onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends the current status name, so callers set the status first; the filename and playlist id
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public Audioplayer_1612635689_18cd7ebb2a_PlaylistManager() {
        super(Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent with the {@link #ACTION_LOAD} action, given a filename.
     *
     * @param context  from which to obtain the caller's application context
     * @param filename The name of the file where the playlist is saved.
     * @return An intent to get data from the filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service, queued for onHandleIntent when started.
        Intent playlistIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.class);
        playlistIntent.putExtra(EXTRA_FILENAME, filename);

        // With 0 the staleness check is off, so a load started from this intent never ends as
        // STALE.
        long maxAgeMillis = 0;
        playlistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);

        return playlistIntent;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, since an expand may end with
        // a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        // broadcastManager is created here, before any intent is handled, and every broadcast
        // method relies on it.
        super.onCreate();
        // Create a local broadcast manager, to broadcast to any listening widgets
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops a running load but not a save in progress; a running expander is cancelled either
        // way.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to
     *               {@link Context#startService(Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Gets data from the incoming Intent
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so a missing filename still goes through
                // LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86,400,000 ms, one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    // Parses and loads the playlist file
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loadPlaylist returns, so any cancel flag wins over a playlist
                    // that did load and the result is reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled() || expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            // Create an Intent to broadcast to the listening Activity/UI
                            Intent playlistIntent = new Intent();
                            playlistIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting, so a receiver calling getLoadedPlaylist
                            // gets this playlist.
                            setLoadedPlaylist(playlist);
                            playlistIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistIntent);
                        }
                    } else {
                        // Create an Intent to broadcast to the listening Activity/UI
                        Intent playlistIntent = new Intent();
                        playlistIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, the last also
                        // when the loader failed without throwing.
                        playlistIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on whatever LOAD or setLoadedPlaylist left; with none, the branch ends in
                // ERROR_EXPANDING with no id.
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    // The input playlist's id, used in error broadcasts for this expand.
                    String errString = playlist.id;
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a non-empty filename; a null filename
                    // still passes here and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // Checked before any resources are read, so a cancel that came earlier skips
                    // the expansion.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Create the PlaylistExpander to expand the playlist
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // Read the array resources onto the worker thread
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // Artist, artwork, album and genre are carried over from the
                                // loaded playlist.
                                expander.artist = playlist.artist;
                                expander.artwork = playlist.artwork;
                                expander.album = playlist.album;
                                expander.genre = playlist.genre;
                                // Expand the playlist with the tracks from the resource String arrays
                                expandedPlaylist = expander.addTracks(files, titles,
                                        descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel flag set during expansion wins over any built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, errString);
                    } else {
                        if (expandedPlaylist != null) {
                            // Order: status, AudioService callback, shared playlist, broadcast,
                            // then the optional save, which moves the status on to SAVING and then
                            // SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                // Create an Intent to broadcast to the listening Activity/UI
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setLoadedPlaylist(expandedPlaylist);
                                playlistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, errString);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself, or jumps to ERROR_SAVING when there is no
                // playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing -- this action will be handled by the
                // onStartCommand() method when it comes in via an Intent
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches the work
        // already running; super.onStartCommand still queues it, and onHandleIntent does nothing
        // with it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state, the expander through cancel(),
                    // and stopSelf then ends the service.
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
