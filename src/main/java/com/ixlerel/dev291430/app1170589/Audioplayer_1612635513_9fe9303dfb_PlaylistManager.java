/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist and checks its age, EXPAND fills the current playlist with tracks from string-array
 * resources and may save it, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in the volatile field and in private SharedPreferences, so other components
 * can poll it through the static getStatus helpers, and each outcome is announced by a local
 * broadcast. The static currentPlaylist links the jobs: LOAD sets it, EXPAND reads and replaces
 * it, and SAVE writes it. CANCEL is caught on the main thread in onStartCommand so it can reach a
 * job that is already running.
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
 * An {@link IntentService} subclass for asynchronously loading a {@link Playlist},
 * expanding (i.e. populating) it and saving it (if requested to).
 */
// @formatter:off
public class Audioplayer_1612635513_9fe9303dfb_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * setCurrentPlaylist and getCurrentPlaylist; EXPAND fails with ERROR_EXPANDING while it is
     * null, so a LOAD or a setCurrentPlaylist call must come first.
     */
    static private Playlist currentPlaylist = null;
    
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread; broadcastError and the not-loaded broadcast send its name, so it must be
     * set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by the same
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save and kept in a field so onStartCommand and onDestroy can mark
     * it CANCELLED from the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Created in onCreate; every broadcast goes through it and stays inside the app's process.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1612635513_9fe9303dfb_PlaylistManager() {
		super("Audioplayer_1612635513_9fe9303dfb_PlaylistManager");
	}

    /**
     * Builds the intent that starts a LOAD for the given file; because the maximum age is always
     * set here, the 24-hour default in onHandleIntent applies only to LOAD intents built
     * elsewhere.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1612635513_9fe9303dfb_PlaylistManager.class);
        
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of 0 accepts the saved playlist regardless of its age.
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        
        return intent;
    }

	static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        
    	return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isExpanding(ContextWrapper context) {
    	return PlaylistStatus.EXPANDING == getStatus(context);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        
    	return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }
    
    /**
     * Reads the status last stored by setStatus in any instance, since preferences persist, or
     * UNKNOWN if none was stored; the stored text goes through PlaylistStatus.valueOf, which
     * throws IllegalArgumentException for a name that is not an enum constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus val = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager", Context.MODE_PRIVATE);
        
        return (null != pref && pref.contains("STATUS")) ? PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : val;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Instantiate broadcaster.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader is left running while the status is SAVING, so destroying the service does not
        // cut a save short; a load in progress is marked CANCELLED.
        if (PlaylistStatus.SAVING != status && null != loader && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (null != expander && (expander.isPreparing() || expander.isExpanding())) {
            expander.cancelExpanding();
        }
        
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, unlike onHandleIntent, so a CANCEL reaches the job that is
        // currently running instead of waiting behind it; the intent is still passed to super and
        // queued, and onHandleIntent ignores it there.
        if (null != intent && "com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            
            if (null != loader) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            if (null != expander) expander.cancelExpanding();
            
            // Stopping the service leads to onDestroy, which again cancels a loader or expander
            // that is still busy.
            this.stopSelf();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    	
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = null;
        
        if (null == intent) return;
        
        String action = intent.getAction();
        
        if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.LOAD".equals(action)) {
            // Stored before the filename is checked, so polling callers see LOADING as soon as the
            // job starts.
            setStatus(PlaylistStatus.LOADING);
            
            filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
            // 24 hours = 1,000 millisecs * 60 seconds * 60 minutes * 24 hours
            long maxAge = intent.getLongExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 1000 * 60 * 60);
            
            // ERROR_LOADING is set before broadcastError so the error broadcast carries it.
            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            
            Playlist pl = loadPlaylist(filename, maxAge);
            
            // Cancellation wins over any result, even a playlist that did load; the expander
            // tested here is whatever an earlier EXPAND in this instance left behind.
            if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (null != pl) {
                // Playlist was successfully loaded.
                if (null == pl) return;
                
                Intent broadcastIntent = new Intent();
                
                broadcastIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = pl;
                broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
                // Receivers get only the id; the object itself is reachable through
                // getCurrentPlaylist, set just above.
                broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", pl.id);
               
                broadcaster.sendBroadcast(broadcastIntent);
            } else {
                Intent broadcastIntent = new Intent();
                
                broadcastIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the status set by loadPlaylist: NOT_FOUND, STALE or ERROR_LOADING. If
                // the loader failed without throwing, it is ERROR_LOADING too.
                broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);

                broadcaster.sendBroadcast(broadcastIntent);
            }            
        } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.EXPAND".equals(action)) {
        	// Set before any check, so the early exits below overwrite it with ERROR_EXPANDING or
        	// CANCELLED_EXPANDING.
        	setStatus(PlaylistStatus.EXPANDING);
            
            // Expecting not a pojo object, but an id of the playlist or resource id's
            // NOTE: Special handling for cancelled expanding.
            
            Playlist pl = currentPlaylist;
            
            if (null == pl) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            
            String id = pl.id;
            // The four ids must name string-array resources; a missing extra defaults to 0, and
            // getStringArray throws Resources.NotFoundException for an id that does not exist.
            int files = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
            int titles = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descr = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int typeRefs = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            
            filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");

            // If a filename is provided and saving was requested, then the expanded
            // playlist (if successfully expanded) will be saved.
            boolean autoSave = (!"".equals(filename)) && intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            
            Playlist expanded = null;

            // A CANCEL that arrived earlier ends the job before any resource is read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pl.id);
                return;
            } else {
                // Create a new playlist object and expand it.
                assert pl != null;
                
                Resources res = getResources();
                
                if (null != res) {
                    // The expander copies the id, title and metadata of the current playlist; its
                    // built result replaces currentPlaylist only if expansion was not cancelled.
                    expander = new Playlist.PlaylistExpander(pl.id, pl.title);
                    
                    if (null != expander) {                    
                        String[] files_arr = res.getStringArray(files);
                        String[] titles_arr = res.getStringArray(titles);
                        String[] descr_arr = res.getStringArray(descr);
                        String[] typeRefs_arr = res.getStringArray(typeRefs);

                        expander.description = pl.description;
                        expander.artwork = pl.artwork;
                        expander.author = pl.author;
                        expander.category = pl.category;
                        expanded = expander.addTracks(files_arr, titles_arr, descr_arr, typeRefs_arr).build();
                    }
                }
            }

            // The cancel test comes first, so whatever build returned for a cancelled expander is
            // dropped and currentPlaylist keeps the unexpanded playlist.
            if (null != expander && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
            } else if (null != expanded) {
                // Save the expanded playlist as the current playlist.
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before currentPlaylist is replaced and before the broadcast
                // goes out.
                AudioService.playlistExpanded(expanded);

                if (null == expanded) return;
                
                Intent broadcastIntent = new Intent();

                broadcastIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expanded;
                broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", expanded.id);

                broadcaster.sendBroadcast(broadcastIntent);

                // Saving follows the broadcast, so the status moves from EXPANDED to SAVING and
                // then to SAVED or ERROR_SAVING.
                if (autoSave) {
                    savePlaylist(expanded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
                return;
            }
        } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever currentPlaylist holds; a null playlist or a missing filename ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            
            // Expecting a filename.
            String file = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");

            savePlaylist(currentPlaylist, file);
        } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * Sends the ERROR broadcast with the status name current at call time, plus whichever of
     * filename and playlistId are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        if (null != playlistId) broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        broadcaster.sendBroadcast(broadcastIntent);
    }
    
    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING; otherwise a fresh
     * loader wraps the playlist and the status stays SAVING for the whole write, which keeps
     * onDestroy from cancelling it. Only IOException is caught, and SAVED and PLAYLIST_SAVED
     * follow a save call that returns normally.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (null == pl || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // Recreate the loader for the given playlist.
        loader = new Playlist.PlaylistLoader(pl);
        
        if (null == loader) return;
        
        try {
            loader.save(this, filename);
            
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * The field and the preference are always written together, so code in this instance and other
     * components calling getStatus see the same value.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        putStatusPref("STATUS", stat);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
        
        broadcaster.sendBroadcast(broadcastIntent);
    }
    
    /**
     * commit writes synchronously; every call comes from onHandleIntent on the worker thread, so
     * the main thread never waits on it.
     */
    private void putStatusPref(String key, PlaylistStatus stat) {
        SharedPreferences pref = getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager", Context.MODE_PRIVATE);
        
        if (null == pref) return;

        SharedPreferences.Editor edit = pref.edit();
        
        if (null == edit) return;
        
        edit.putString(key, stat.name());
        edit.commit();
    }

    /**
     * Loads a {@code Playlist} previously saved to the specified file. If the
     * loading operation was unsuccessful, did not complete or the saved
     * {@code Playlist} is older than {@code maxAge}, {@code null} will be returned.
     * 
     * @param filename The name of the {@code Playlist} instance's associated file.
     * @param maxAge The maximum accepted age in milliseconds, or {@code 0} to accept any age.
     * 
     * @return The {@code Playlist} instance or {@code null} if an error occurred, the operation was cancelled, the playlist is stale or the corresponding file doesn't exist.
     */
    // @formatter:on
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist pl = null;
        long now = -1;
        
        loader = new Playlist.PlaylistLoader();
        
        if (null == loader) return null;
        
        try {
            // Taken before load, so the time spent loading does not count toward the playlist's
            // age.
            now = System.currentTimeMillis();
            
            loader.load(this, filename);

            // If the loader was cancelled or failed without throwing, this returns null. A failure
            // sets ERROR_LOADING; a cancel leaves the status unchanged.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                // With maxAge 86,400,000 (24 hours) and a timestamp 90,000,000 ms before now, age
                // exceeds maxAge and the status becomes STALE; a timestamp later than now gives a
                // negative age, also STALE, and maxAge 0 skips the test.
                long age = now - loader.timestamp;
                
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    
                    return null;
                }
                
                pl = loader.getPlaylist(this);                
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told only when the playlist is fresh, before onHandleIntent
                // publishes it.
                AudioService.playlistLoaded(pl);
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND apart from other I/O failures; this catch
            // must stay before the IOException one because FileNotFoundException is its subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return pl;
    }

    /**
     * Keeps a reference to the current {@code Playlist} object along with its
     * expanded items.
     * 
     * @param pl The current {@link Playlist}.
     */
    // @formatter:off
    static void setCurrentPlaylist(Playlist pl) {
        // Writes the same static field that LOAD and EXPAND set, so the value given here is what
        // the next EXPAND or SAVE uses.
        currentPlaylist = pl;
    }

    /**
     * Returns a reference to the current {@code Playlist} object along with its
     * expanded items.
     */
    // @formatter:off
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This matches the action and broadcast names above. Extras use the shorter
     * "com.ixlerel.dev291430.app1170589.PlaylistManager.extra." prefix instead.
     */
    static public String getActionPrefix() {
    	return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635513_9fe9303dfb.PlaylistManager.";
    }
}
