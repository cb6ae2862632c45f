/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step goes through updateStatus, which sets
 * the volatile status field and also writes it to SharedPreferences, so the static getStatus and
 * is* helpers can read progress from other components without binding. The static currentPlaylist
 * links the actions: a successful load or expand replaces it, while expand and save read it.
 * Cancel is handled in onStartCommand on the main thread, so it can reach the loader or expander
 * that onHandleIntent is running.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1612635657_de0bbc8291_PlaylistManager extends IntentService {
	static final String ACTION_LOAD = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.CANCEL";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";

	private static final String DEFAULT_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager";
	private static final String STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives any one service instance and is shared with callers of the static
	 * accessors without synchronization.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Held in volatile fields rather than locals so the main thread (onStartCommand, onDestroy)
	 * can flag or cancel whatever the worker thread is running.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Set only by a cancel request and not cleared anywhere shown, so once set it also cancels
	 * later load and expand requests handled by the same instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1612635657_de0bbc8291_PlaylistManager() {
		super("Audioplayer_1612635657_de0bbc8291_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612635657_de0bbc8291_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, because that check only
		// runs for a positive max age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader reports
	 * cancelled or finished after load(). Finished sets ERROR_LOADING; on cancel the status is
	 * left unchanged (LOADING).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		PlaylistStatus finalStatus = null;
		Playlist playlist = null;

		// A new loader is made on every call and published to the field before load() starts, so a
		// cancel arriving during load() can mark it.
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The clock is read before load() so the file's age is measured from the start of
				// the request. Example: currentMillis 100000, lastModified 40000 gives timeSpan
				// 60000, and a maxAge of 50000 makes the file STALE.
				long currentMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFinished()) {
					long lastModified = playlistFile.lastModified;
					long timeSpan = currentMillis - lastModified;

					// a positive max age rejects files older than it (or dated in the future)
					if (maxAgeMillis > 0 && (timeSpan < 0 || timeSpan > maxAgeMillis)) {
						finalStatus = PlaylistStatus.STALE;
						updateStatus(finalStatus);
					}
					else {
						playlist = playlistFile.read(this);
						finalStatus = PlaylistStatus.FRESH;
						updateStatus(finalStatus);

						// The fresh playlist reaches AudioService here, before onHandleIntent sets
						// currentPlaylist and sends the loaded broadcast.
						AudioService.setPlaylist(playlist);
					}
				}
				else if (playlistFile.isFinished()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				finalStatus = PlaylistStatus.NOT_FOUND;
				updateStatus(finalStatus);
			}
			catch (IOException e) {
				e.printStackTrace();
				finalStatus = PlaylistStatus.ERROR_LOADING;
				updateStatus(finalStatus);
			}
		}
		// Non-null only on the FRESH path. The caller tells a cancel apart from other nulls by
		// checking the cancel flags afterwards.
		return playlist;
	}

	public static String getKeyPrefix() {
		// Example: the result is DEFAULT_NAME followed by a single '.' character.
		return DEFAULT_NAME + '.';
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus defValue = PlaylistStatus.UNKNOWN;
		// Reads the preferences file that persistStatus writes. A missing STATUS key yields
		// UNKNOWN, and a stored string that is not a PlaylistStatus name makes valueOf throw
		// IllegalArgumentException.
		SharedPreferences sp = context.getSharedPreferences(DEFAULT_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS)) {
			String status = sp.getString(STATUS, defValue.name());
			return PlaylistStatus.valueOf(status);
		}
		return defValue;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving, since an expand request
		// may end with a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as soon as the intent arrives, ahead of the worker queue,
		// which is why a cancel can interrupt a request that is already running.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}

				stopSelf();
			}
		}
		// The cancel intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING, playlistFile holds the loader made by savePlaylist, and it is
		// left unmarked here.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 *
	 * @param intent The value passed to {@link Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				PlaylistStatus finalStatus;
				Playlist loadedPlaylist;

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the max age defaults to one day in milliseconds.
				// createLoadIntent always sets 0 instead.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename ends the request with ERROR_LOADING and an error
				// broadcast, without loadPlaylist being called.
				if (filename != null && "".equals(filename) == false) {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
				}
				else {
					loadedPlaylist = null;
					finalStatus = PlaylistStatus.ERROR_LOADING;
					updateStatus(finalStatus);
					broadcastError(filename, null);
					return;
				}

				// Checked after the load because a cancel may land while load() runs. A
				// still-cancelled expander left over from an earlier expand request also takes
				// this path.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled()))
				{
					finalStatus = PlaylistStatus.CANCELLED_LOADING;
					updateStatus(finalStatus);
					broadcastError(filename, null);
					return;
				}

				if (loadedPlaylist != null) {
					Playlist p = loadedPlaylist;
					if (p != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast is sent, so receivers that
						// call getCurrentPlaylist see the new playlist.
						setCurrentPlaylist(p);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.playlistId);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					Intent notFoundIntent = new Intent();
					notFoundIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notFoundIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries whatever the load left: STALE, NOT_FOUND or ERROR_LOADING.
					notFoundIntent.putExtra(EXTRA_STATUS, status.name());
					notFoundIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notFoundIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					Playlist expandedPlaylist = null;
					final String playlistId = playlist.playlistId;
					// An absent extra gives resource ID 0, and getStringArray then throws
					// Resources.NotFoundException, so all four IDs must be supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test here, so with the flag set it
					// reaches savePlaylist, which ends it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					PlaylistStatus finalStatus;
					// Testing before the build skips the resource reads when a cancel has already
					// been received.
					if (cancelled)
					{
						finalStatus = PlaylistStatus.CANCELLED_EXPANDING;
						updateStatus(finalStatus);
						broadcastError(null, playlist.playlistId);
						return;
					}
					else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistBuilder = new Playlist.PlaylistExpander(playlist.playlistId, playlist.sourceName);
								if (playlistBuilder != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The expander starts from the current playlist's own arrays,
									// and withEntries then gets the four resource arrays.
									playlistBuilder.files = playlist.files;
									playlistBuilder.titles = playlist.titles;
									playlistBuilder.descriptions = playlist.descriptions;
									playlistBuilder.trackTypes = playlist.trackTypes;
									expandedPlaylist = playlistBuilder.withEntries(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancel delivered through onStartCommand during build() is caught here, and
					// no expanded broadcast is sent.
					if (playlistBuilder != null && playlistBuilder.isCancelled())
					{
						finalStatus = PlaylistStatus.CANCELLED_EXPANDING;
						updateStatus(finalStatus);
						broadcastError(null, playlistId);
						return;
					}

					if (expandedPlaylist != null) {
						finalStatus = PlaylistStatus.EXPANDED;
						updateStatus(finalStatus);

						// AudioService is given the expanded playlist;
						// currentPlaylist is replaced just below.
						AudioService.notifyExpanded(expandedPlaylist);

						Playlist p = expandedPlaylist;
						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(p);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.playlistId);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs only after the expanded broadcast, so status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						finalStatus = PlaylistStatus.ERROR_EXPANDING;
						updateStatus(finalStatus);
						broadcastError(null, playlistId);
					}
				}
				else {
					PlaylistStatus finalStatus;
					finalStatus = PlaylistStatus.ERROR_EXPANDING;
					updateStatus(finalStatus);
					// With no current playlist, the error broadcast carries neither a filename nor
					// a playlist ID.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever currentPlaylist holds at that moment. A null playlist or filename
				// is turned into ERROR_SAVING inside savePlaylist.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);

		// The loader that wraps the playlist replaces playlistFile, so onDestroy and cancel act on
		// this save. onDestroy leaves it unmarked while status is SAVING.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null)
			return;
		try {
			// Only an IOException is caught. Status becomes SAVED only when save() returns
			// normally.
			playlistFile.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously on the worker thread, so the stored value is on disk
		// before the next broadcast goes out.
		persistStatus(STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(DEFAULT_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status field, so each caller sets the failure status with
		// updateStatus first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
