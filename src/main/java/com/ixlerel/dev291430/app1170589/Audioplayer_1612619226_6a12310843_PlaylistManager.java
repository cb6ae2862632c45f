/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND builds a larger playlist from the current one plus four string-array resources, and
 * SAVE writes the current playlist to a file. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, and readStatus and the static is...Expanding
 * helpers read that stored value from other components. Results go out as local broadcasts
 * carrying the file name, playlist id or status. Loaded or expanded playlists become the static
 * current playlist, which SAVE later writes. A CANCEL intent is caught in onStartCommand and marks
 * the active loader or builder cancelled, and the worker checks for this after its step finishes.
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

public class Audioplayer_1612619226_6a12310843_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name here starts with this prefix, and getActionPrefix returns
     * it.
     */
    private static final String actionPrefix = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619226_6a12310843.PlaylistManager.";
    private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
    private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
    private static final String ACTION_SAVE = actionPrefix + "action.SAVE";
    private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";
    /**
     * Extras use a different prefix from the actions. A LOAD intent without this extra falls back
     * to ONE_DAY_MILLISECS, while a value of 0 turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final long ONE_DAY_MILLISECS = 86400000; // 24hrs x 60mins x 60secs x 1000
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * This is the private preferences file that holds the last status under PREF_STATUS, and
     * readStatus and persistStatus must use the same name.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619226_6a12310843.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * cancel or read them while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile Playlist.PlaylistLoader fileHandler;
    /**
     * A CANCEL intent sets this flag and nothing here clears it again in this instance, so every
     * later LOAD or EXPAND handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The field is static, so it outlives a single service instance; EXPAND builds on it and SAVE
     * writes it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1612619226_6a12310843_PlaylistManager() {
        super("Audioplayer_1612619226_6a12310843_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for the given file with a maximum age of 0, so the file is read however
     * old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(Audioplayer_1612619226_6a12310843_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1612619226_6a12310843_PlaylistManager.class);
        intent.putExtra(Audioplayer_1612619226_6a12310843_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1612619226_6a12310843_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Never call this from the UI thread. This is synchronous call
    private Playlist loadPlaylist(String fileName, long maxInitialAgeMilliSecs) {
        Playlist playlist = null;
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler != null) {
            try {
                // The time is taken before open, so time spent opening the file does not count
                // toward the file's age.
                long nowMilliSecs = System.currentTimeMillis();
                fileHandler.open(this, fileName);

                // Returns null. A failed open sets ERROR_LOADING and is then reported as
                // NOT_LOADED; a cancelled one is caught by the cancel
                // check in onHandleIntent.
                if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
                    if (fileHandler.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                long ageMilliSecs = nowMilliSecs - fileHandler.timestamp;
                // Example: with now at 1,000,000 and a timestamp of 900,000, the age is 100,000,
                // which is under the one-day limit of 86,400,000, so the file is read and marked
                // FRESH. A timestamp later than now gives a negative age and counts as STALE, and
                // STALE returns null without reading.
                if (maxInitialAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxInitialAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = fileHandler.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService learns of the playlist here, before onHandleIntent publishes it
                    // as current and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status, kept apart from other IO errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the status persisted by setStatus, or UNKNOWN when none has been stored yet. It is
     * static so other components can query it through any ContextWrapper without a service
     * instance.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1612619226_6a12310843_PlaylistManager.PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(Audioplayer_1612619226_6a12310843_PlaylistManager.PREF_STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1612619226_6a12310843_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a new PlaylistLoader that wraps the playlist and replaces fileHandler.
     * Because the status is SAVING, onDestroy leaves this write running.
     */
    private void savePlaylist(Playlist playlist, String outFileName) {
        // Any path that does not reach a successful write leaves error true and ends in
        // ERROR_SAVING plus an error broadcast. This covers a null playlist, a null or empty name,
        // and an IOException.
        boolean error = true;

        if (playlist != null && outFileName != null && !"".equals(outFileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileHandler = new Playlist.PlaylistLoader(playlist);
            if (fileHandler == null) {
                return;
            }
            try {
                fileHandler.write(this, outFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(outFileName);
                error = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outFileName, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay equal.
     * broadcastError reads the field, so callers must set the status before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus call made right after sees the new value.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status name is attached, so receivers can tell ERROR_LOADING,
     * CANCELLED_EXPANDING and the like apart. The file name and playlist id are added only when
     * they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from components
     * that hold no service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is created before any intent is handled, and every broadcast method relies on it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop any load or expansion that is still in progress; a save in progress is left to finish
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isStarted() || fileHandler.isRunning())) {
            fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isStarted() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
     * never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so an empty name still passes
                // through LOADING before it reaches ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxInitialAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audioplayer_1612619226_6a12310843_PlaylistManager.ONE_DAY_MILLISECS);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxInitialAgeMilliSecs);

                    // Any cancellation signal wins over the result: the flag, a cancelled loader
                    // or a cancelled builder. A null loader or builder counts as not cancelled.
                    if (!cancelled && (fileHandler == null || !fileHandler.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published as current before the broadcast, so
                                // receivers that call getCurrentPlaylist get this playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why the load failed: STALE, NOT_FOUND,
                            // or ERROR_LOADING, also when the open itself failed.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // This is a snapshot of the static playlist, and it supplies the id, title and
                // metadata of the new one.
                Playlist oldPlaylist = currentPlaylist;

                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // This is true only when the flag is set and the name is not empty. Example:
                    // flag true with name "list1" saves, while name "" does not. A null name with
                    // the flag set still saves, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(fileName) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistBuilder = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.displayTitle);

                            if (playlistBuilder != null) {
                                // The four arrays come from resource ids sent as extras and are
                                // passed together to addTracks.
                                String[] mediaFiles = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Carry the old playlist's metadata over to the expanded one
                                playlistBuilder.timesStarted = oldPlaylist.timesStarted;
                                playlistBuilder.mediaType = oldPlaylist.mediaType;
                                playlistBuilder.listType = oldPlaylist.listType;
                                playlistBuilder.timesShuffled = oldPlaylist.timesShuffled;

                                playlist = playlistBuilder.addTracks(mediaFiles, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrives during the build is seen only here. The built playlist
                    // is then dropped, and the current playlist stays the old one.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // Saving comes after the broadcast, so receivers hear of the expansion
                            // before the status moves to SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current, as set by a previous LOAD or EXPAND or by
                // setCurrentPlaylist. If none is set, the save ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist currentPlaylist = Audioplayer_1612619226_6a12310843_PlaylistManager.getCurrentPlaylist();
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a CANCEL reaches a
     * load or expansion already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileHandler != null) {
                    // The loader is cancelled by setting its state directly, and stopSelf then
                    // ends the service, which runs onDestroy.
                    fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on to be queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
