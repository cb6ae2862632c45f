/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile field and in private SharedPreferences, so the static helpers let other components poll
 * progress without binding to the service. The static currentPlaylist is the shared result: a
 * successful load or expand replaces it, and save and expand read it. Cancel requests are caught
 * in onStartCommand on the main thread, ahead of the queue, and set flags on the loader or
 * expander the worker is using.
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

public class Audioplayer_1612564834_62a7a1d474_PlaylistManager extends IntentService {

    /**
     * Action strings for incoming requests; each begins with the getPrefix() value, as do the
     * broadcast actions below.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.action.CANCEL";

    /**
     * Actions of the outgoing local broadcasts; receivers tell outcomes apart by these and read
     * the status name from EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_ERROR = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by request and result intents; EXTRA_FILENAME is used on both sides.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of 0 or below turns the staleness check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Volatile because the worker thread writes it while onDestroy on the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty; broadcastPlaylistLoaded and broadcastPlaylistExpanded replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile so that onStartCommand and onDestroy on the main thread see the loader or expander
     * most recently created on the worker thread and can cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcastManager;
    private volatile boolean cancelled;
    /**
     * 86,400,000 ms; used only when a load intent carries no max-age extra.
     */
    private static final long ONE_DAY_IN_MILLISECS = 24*60*60*1000;

    public Audioplayer_1612564834_62a7a1d474_PlaylistManager() {
        super("Audioplayer_1612564834_62a7a1d474_PlaylistManager");
    }

    private static final String STATUS_KEY = "STATUS";

    private static final String PREFS = "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager";

    /**
     * Shared leading text of the action, broadcast and preference names; the extra keys use a
     * shorter form and do not start with it.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev291430.app1170589.Audioplayer_1612564834_62a7a1d474.PlaylistManager.";
    }

    /**
     * Reads the status persisted by setStatus, so any component with a Context can poll without
     * the service running; returns UNKNOWN when nothing has been stored yet. valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                String val = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(val);
            }
        }

        return result;
    }

    /**
     * commit() writes synchronously, so the new status is stored before the next step of the
     * worker runs.
     */
    private void saveStatus(String key, PlaylistStatus val) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, val.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory and persisted status in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, status);
    }

    /**
     * These predicates read only the persisted value, not the field, so they give the same answer
     * from any component in the process.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus readStatus = readStatus(wrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus readStatus = readStatus(wrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus readStatus = readStatus(wrapper);
        return readStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds a load request with max age 0, which means the file is read however old it is, unlike
     * a bare ACTION_LOAD intent whose default allows one day.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612564834_62a7a1d474_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return loadIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before queued work, which is why
     * cancellation lives here and not in onHandleIntent. The cancel intent is still passed to
     * super and queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with the default one day, a file whose birth time is 30 hours old has
                // age 108,000,000 ms, above 86,400,000, and is reported STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over any result: a playlist read before the cancel arrived
                    // is dropped and CANCELLED_LOADING is broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                        return;
                    }
                    // The broadcast carries whatever status loadPlaylist left: NOT_FOUND, STALE,
                    // or ERROR_LOADING, also when the loader failed without throwing.
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }
                // Reached for a null or empty filename.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static playlist is when this request reaches the front of the
                // queue; savePlaylist reports ERROR_SAVING if there is none.
                savePlaylist(currentPlaylist, filename);
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy so a concurrent setCurrentPlaylist cannot swap the source halfway
                // through the expansion.
                final Playlist current = currentPlaylist;
                if (current != null) {
                    Playlist playlist = null;
                    String currentPlaylistId = current.id;
                    // All four array ids must be supplied; with the default 0, getStringArray
                    // throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test, so the flag is read and savePlaylist
                    // later rejects the name with ERROR_SAVING; only an empty string skips saving
                    // outright.
                    boolean saveAfterExpanding = false;
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current id and title, copies creator,
                            // info, annotation and image, then receives the resource tracks as
                            // four parallel arrays.
                            expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(typesResId);
                                expander.creator = current.creator;
                                expander.info = current.info;
                                expander.annotation = current.annotation;
                                expander.image = current.image;
                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // A cancel that arrived while tracks were being added discards the expanded
                    // result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    }
                    // Order matters: AudioService is told first, then the broadcast also replaces
                    // currentPlaylist, and only then does the optional save run, moving the status
                    // on to SAVING and then SAVED or ERROR_SAVING.
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    return;
                }
                // No playlist to expand, so the error broadcast carries neither filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so its write is not marked cancelled; a loading loader
        // is cancelled, as is a started or running expander.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Opens the file, checks its age against maxAgeMillis, and reads it only when fresh; returns
     * null otherwise and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus resultStatus = null;
            try {
                long currentTime = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled without failing, resultStatus stays null and the
                // status remains LOADING until the caller's cancel check replaces it.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long birthTime = loader.birthTime;
                    long age = currentTime - birthTime;
                    // Stale only when a positive limit is set and the age is negative (birth time
                    // in the future) or above the limit; e.g. limit 86,400,000 and age 3,600,000
                    // reads the file.
                    if (!(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        resultStatus = PlaylistStatus.STALE;
                    }
                } else if (loader.hasFailed()) {
                    resultStatus = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException fnfe) {
                resultStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                resultStatus = PlaylistStatus.ERROR_LOADING;
            }
            if (resultStatus != null) {
                setStatus(resultStatus);
            }
        }
        return playlist;
    }

    /**
     * Called for ACTION_SAVE and after an expand; writes through a fresh loader wrapping the
     * playlist, replacing the field so onDestroy sees the saving loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Besides broadcasting, sets the static current playlist, so getCurrentPlaylist returns the
     * loaded one from here on.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as its constant name; receivers can turn it back with
        // PlaylistStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Shared by every failure and cancellation path; filename and id extras are added only when
     * non-null, so receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

}
