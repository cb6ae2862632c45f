/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the branch by intent action. Each step records a PlaylistStatus both in a field and in
 * a private preferences file, and the static helpers read that file so other components can check
 * progress without touching the service. The status field is also copied into error broadcasts, so
 * it is set before each broadcast. A loaded or expanded playlist is kept in a static field that a
 * later save or expand acts on. Cancel requests are caught in onStartCommand on the main thread,
 * which sets volatile flags that the worker checks around loading and expanding.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev291430.app1170589.Playlist.PlaylistExpander;
import com.ixlerel.dev291430.app1170589.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loading, expanding and saving of the playlist happens on this service.
 * 
 * The status of the playlist is stored in shared preferences so that UI components
 * can avoid accessing a playlist that is still in process.
 * 
 * If the status is LOADING or EXPANDING, the playlist is assumed to be in process.
 * If the status is ERROR*, the operation failed.
 */
public class Audioplayer_1612635542_eb78d74d82_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts share this prefix, and with its trailing dot dropped it also names
	 * the preferences file that readStatus reads and saveStatus writes.
	 */
	public static String getIntentPrefix() {
		return "com.ixlerel.dev291430.app1170589." +
			"Audioplayer_1612635542_eb78d74d82.PlaylistManager.";
	}

	/**
	 * A separate instance of SharedPreferences is used for PlaylistManager.
	 * 
	 * @return A PlaylistStatus value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The prefix minus its final character, so this opens the same file that saveStatus writes
		// to.
		SharedPreferences prefs =
			context.getSharedPreferences(getIntentPrefix().substring(0, getIntentPrefix().length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	/**
	 * Creates an intent with a "load" action.
	 * 
	 * The loading is handled by onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit class routes the intent to this service, where onHandleIntent picks the
		// load branch by action.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612635542_eb78d74d82_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so intents built here load
		// the file whatever its age; without this extra onHandleIntent would fall back to
		// 86400000.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	 * A playlist is loaded and then returned.
	 * 
	 * This method runs on the service, off of the UI thread.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null on cancel, failure, staleness or a missing file, leaving the reason in
		// status for onHandleIntent to broadcast; the loader goes into the field so onStartCommand
		// and onDestroy can cancel it.
		loader = new PlaylistLoader();
		Playlist result = null;
		
		if (loader != null) {
			try {
				// Current time, compared below with the file's modification time.
				long millis = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Cancelled or failed; go no further.
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					// For example, maxAgeMillis 60000 and a file modified 90000 ms ago give
					// millisDiff 90000, which is over the limit, so status becomes STALE and null
					// is returned; a modification time in the future gives a negative diff and is
					// also STALE.
					long oldMillis = loader.lastModified;
					long millisDiff = millis - oldMillis;

					if (maxAgeMillis > 0 && (millisDiff < 0 || millisDiff > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Only this branch yields a non-null result, and AudioService receives the
						// playlist before onHandleIntent broadcasts it.
						result = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException FNFEx) {
				// FileNotFoundException is caught ahead of IOException because it is a subclass,
				// so a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException IOEx) {
				IOEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	// Extras use a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app1170589.PlaylistManager.";
	
	// Intents
	public static final String ACTION_LOAD = getIntentPrefix() + "action.LOAD";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String ACTION_EXPAND = getIntentPrefix() + "action.EXPAND";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String ACTION_SAVE = getIntentPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getIntentPrefix() + "action.CANCEL";
	public static final String BROADCAST_ERROR = getIntentPrefix() + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = getIntentPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getIntentPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getIntentPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getIntentPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String STATUS_KEY = "STATUS";
	
	// Active resources
	private volatile PlaylistLoader loader;
	/**
	 * Loader and expander are volatile because onStartCommand and onDestroy cancel them on the
	 * main thread while the worker thread is using them.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Static so the playlist outlives one service instance; it is set after a load or expand or
	 * through setCurrentPlaylist, and read by the save and expand branches.
	 */
	private static Playlist currentPlaylist;
	
	// Status and cancel support.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never reset on this instance; the worker
	 * checks it after loading and before expanding.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1612635542_eb78d74d82_PlaylistManager() {
		super("Audioplayer_1612635542_eb78d74d82_PlaylistManager");
	}
	
	/**
	 * This should be called sometime before calling savePlaylist();
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** 
	 * This saves the given playlist.
	 * 
	 * @param currentPlaylist The playlist to save.
	 * @param filename The destination filename.
	 */
	private void savePlaylist(Playlist currentPlaylist, String filename) {
		// A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
		// broadcast.
		if ((currentPlaylist == null || filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			Playlist newPlaylist = currentPlaylist;
			loader = new PlaylistLoader(newPlaylist);
			if (loader == null) {
				return;
			}
			
			try {
				// While status is SAVING, onDestroy leaves the loader alone, so a save in progress
				// is not marked cancelled.
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException IOEx) {
				IOEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Keeps the field, which broadcasts copy into EXTRA_STATUS, in step with the stored value that
	 * readStatus and the is* helpers return.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs =
			getSharedPreferences(getIntentPrefix().substring(0, getIntentPrefix().length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers run setStatus before this to report the right cause.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	
	/**
	 * @return The current playlist that's tied to PlaylistManager.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * @return true if the stored status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if the stored status is SAVING or EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving, since an expand request can end in savePlaylist when
		// EXTRA_SAVE_AFTER_EXPANDING is set.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so every broadcast from onHandleIntent has a manager; local broadcasts stay
		// within the app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Loads and expansions still pending or running are cancelled, but the loader is spared
		// during SAVING.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())){
				loader.state = PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		Playlist playlist = null;
				
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so readers see the request as in
			// process from the start.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);				
				return;
			}

			playlist = loadPlaylist(filename, maxAgeMillis);
			
			// A cancel delivered through onStartCommand during loading wins over any result, so
			// even a loaded playlist is reported as CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				// Broadcast success.
				if (playlist != null) {
					Intent successIntent = new Intent();
					successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					successIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					
					successIntent.putExtra(EXTRA_FILENAME, filename);
					successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(successIntent);
				}
			}
			else {
				// A null result carries the status loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING, in EXTRA_STATUS.
				Intent errorIntent = new Intent();
				errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
				errorIntent.putExtra(EXTRA_STATUS, status.name());
				errorIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(errorIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the static playlist from an earlier load, expand or
			// setCurrentPlaylist; without one it fails with ERROR_EXPANDING.
			currentPlaylist = getCurrentPlaylist();
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String filename = null;
			String playlistId = currentPlaylist.id;
			// All four array resource ids must be supplied; an absent one reads as 0, which
			// getStringArray cannot resolve.
			int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
			int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
			int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			boolean doSaveAfterExpanding = false;
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename also passes this test, and a save requested with it ends in
			// savePlaylist's ERROR_SAVING path; an empty filename turns saving off.
			if (!"".equals(filename)) {
				doSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
	
			playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
				broadcastError(null, currentPlaylist.id);
				return;
			}
			else {
				if (currentPlaylist == null) {
	    			playlist = null;
	    		}
	    		else {
	    			Resources resources = getResources();
	    			
	    			if (resources != null) {
    					// Description, category, author and image are copied from the current
    					// playlist onto the expander before the four arrays are expanded.
    					expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResourceId);
							String[] titles = resources.getStringArray(titlesResourceId);
							String[] descriptions = resources.getStringArray(descriptionsResourceId);
							
							String[] trackTypes = resources.getStringArray(trackTypesResourceId);
							expander.description = currentPlaylist.description;
							expander.category = currentPlaylist.category;
							expander.author = currentPlaylist.author;
							expander.image = currentPlaylist.image;
							
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
	    		}
			}
			
			// Checked after expand because onStartCommand may cancel the expander while it runs;
			// playlistId was captured before currentPlaylist could change.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				// Runs before currentPlaylist is replaced below, and receives the expanded
				// playlist.
				AudioService.onPlaylistExpanded(playlist);
				
				// Broadcast success.
				if (playlist != null) {
					Intent successIntent = new Intent();
					successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					successIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing the static playlist means a later ACTION_SAVE writes the expanded
					// version.
					currentPlaylist = playlist;
					successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(successIntent);
				}
				// The save runs after the EXPANDED broadcast and moves status on to SAVING, then
				// SAVED or ERROR_SAVING.
				if (doSaveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// Saves whatever the static playlist holds; savePlaylist fails with ERROR_SAVING if
			// nothing was stored.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			playlist = currentPlaylist;
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread before super queues the intent, so a worker busy with an
				// earlier intent sees the flag and the cancelled loader or expander without
				// waiting.
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoadState.CANCELLED;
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
