/*
 * Runs playlist load, expand and save requests as an IntentService, so each action intent is
 * handled in turn on one worker thread through onHandleIntent. Load reads a saved playlist if it
 * is young enough. Expand builds a larger playlist from the current one plus string-array
 * resources. Save writes the current playlist out, and the static currentPlaylist carries each
 * result on to the next request. Every stage change goes through updateStatus, which also persists
 * it to shared preferences so the static helpers can check progress from any context, while cancel
 * is caught in onStartCommand on the main thread and outcomes are announced with local broadcasts.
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

public class Audioplayer_1612635460_8a11fd00d4_PlaylistManager extends IntentService {

	/**
	 * Ends with a dot so action, broadcast and preference names can be built by appending to it;
	 * PLAYLIST_MANAGER_PREFS strips that dot again.
	 */
	private static final String lblActionsPrefix = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.";

	private static final String ACTION_LOAD = lblActionsPrefix + "action.LOAD";
	private static final String ACTION_SAVE = lblActionsPrefix + "action.SAVE";
	private static final String ACTION_EXPAND = lblActionsPrefix + "action.EXPAND";
	private static final String ACTION_CANCEL = lblActionsPrefix + "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Volatile because these fields cross threads: status, loader and expander are written on the
	 * worker thread and read on the main thread, and cancelled goes the other way.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so the playlist outlives each service instance, which stops once its intent queue is
	 * empty; load and expand replace it and save writes it out.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	private static final String lblBroadcastPrefix = lblActionsPrefix + "broadcast.";

	static final String BROADCAST_PLAYLIST_LOADED = lblBroadcastPrefix + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = lblBroadcastPrefix + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = lblBroadcastPrefix + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = lblBroadcastPrefix + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = lblBroadcastPrefix + "ERROR";

	/**
	 * Drops the trailing dot, so "...PlaylistManager." becomes "...PlaylistManager", which is used
	 * as the shared preferences file name.
	 */
	static final String PLAYLIST_MANAGER_PREFS = lblActionsPrefix.substring(0, lblActionsPrefix.length() - 1);
	static final String SP_KEY_STATUS = "STATUS";

	public static String getActionPrefix() {
		return lblActionsPrefix;
	}

	public Audioplayer_1612635460_8a11fd00d4_PlaylistManager() {
		super("Audioplayer_1612635460_8a11fd00d4_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel has to be handled here because onHandleIntent only sees it after every earlier
		// queued intent has finished, which would be too late to stop them; setting the flags lets
		// a running load or expand notice at its next check.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Cancel intents are still passed on, so they are queued as well and reach onHandleIntent,
		// where they do nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, loader wraps the playlist being written, so it is not marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Receivers tell which stage failed from the status name; the file name and playlist id are
	 * attached only when known, so either extra may be absent.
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

	/**
	 * Keeps both the in-memory status for this instance and the persisted copy that the static
	 * helpers read without an instance.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(SP_KEY_STATUS, status);
	}

	/**
	 * Returns the playlist only when the file opened, was neither cancelled nor failed, and is
	 * fresh; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with the
	 * status unchanged if the loader was cancelled.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMs) {
		Playlist playlist = null;
		// Stored in the field before open so a cancel from onStartCommand or onDestroy can reach
		// this loader.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long timeNow = System.currentTimeMillis();
				loader.open(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// a non-positive max age accepts a saved playlist of any age
					long dt = timeNow - loader.timestamp;
					// Example: with the default 86400000 ms (one day) and a file saved two hours
					// ago, dt is 7200000, so the file is read; a timestamp in the future gives a
					// negative dt and counts as stale.
					if (maxAgeMs <= 0 || (dt >= 0 && dt <= maxAgeMs)) {
						playlist = loader.read(this);
						updateStatus(PlaylistStatus.FRESH);
						// The audio service gets the playlist before onHandleIntent stores it as
						// current and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fileNotFoundException) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Status becomes SAVING before the write so onDestroy will not cancel this loader; success
	 * sends PLAYLIST_SAVED, and a bad argument or an IOException sends an error with ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		// This loader wraps the given playlist for writing and replaces any loader left over from
		// an earlier load.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.write(this, fileName);
			updateStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} catch (IOException ioException) {
			ioException.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, saved playlists older than one day are treated as stale.
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName == null || "".equals(fileName)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(fileName, maxAgeMs);
				// Checked after loading because a cancel can arrive from the main thread at any
				// point while the loader runs.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// The NOT_LOADED broadcast carries the status left by loadPlaylist, such as STALE
				// or NOT_FOUND, so receivers can tell why nothing was loaded.
				if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(broadcast);
					return;
				}
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before broadcasting so a receiver that calls getCurrentPlaylist sees
					// the new playlist.
					currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_FILENAME, fileName);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a later setCurrentPlaylist cannot swap the source
				// partway through.
				Playlist source = currentPlaylist;
				if (source == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String sourcePlaylistId = source.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name turns saving off; a null one leaves the choice to the extra,
				// and savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpand = ("".equals(fileName)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				} else if (source != null) {
					Resources res = getResources();
					if (res != null) {
						// The expanded playlist keeps the source's id and title and copies its
						// description, artwork, source and options before the tracks are added.
						expander = new Playlist.PlaylistExpander(source.id, source.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = source.description;
							expander.artwork = source.artwork;
							expander.source = source.source;
							expander.options = source.options;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after build because a cancel may arrive while tracks are being added;
				// cancellation is reported ahead of a null result.
				if (expander != null && expander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylistId);
					return;
				}
				if (expandedPlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId);
					return;
				}
				if (expandedPlaylist != null) {
					// The audio service gets the expanded playlist first, and it then becomes
					// current before the broadcast so receivers see it.
					updateStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
				// Saving runs after the EXPANDED broadcast, so receivers get that first and then
				// either PLAYLIST_SAVED or an error.
				if (saveAfterExpand) {
					savePlaylist(expandedPlaylist, fileName);
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Saves whatever is current, whether it came from a load, an expand or
				// setCurrentPlaylist; a null playlist or file name ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Lets other code supply the playlist that later expand and save requests work on, without a
	 * load.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These checks read the persisted status, so they work from any context even when no service
	 * instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously, so a readStatus called right after sees the new value.
	 */
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, value.name());
				ed.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise the name written by
	 * persistStatus is turned back into its enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(SP_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Passes a max age of 0, so the load accepts a saved playlist of any age instead of using the
	 * one-day default.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(context, Audioplayer_1612635460_8a11fd00d4_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

}
