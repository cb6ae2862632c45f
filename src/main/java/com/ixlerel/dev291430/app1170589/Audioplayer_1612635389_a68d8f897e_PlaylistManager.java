/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND rebuilds the shared playlist with tracks from string-array resources, and
 * SAVE writes the shared playlist to a file. Every step is recorded by updateStatus, both in the
 * status field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is* helpers. Results go out as local broadcasts. The static sharedPlaylist
 * hands a loaded or expanded playlist to later requests, so EXPAND and SAVE depend on an earlier
 * LOAD, EXPAND or setSharedPlaylist call. CANCEL is handled at once in onStartCommand; onDestroy
 * also stops unfinished work.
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

public class Audioplayer_1612635389_a68d8f897e_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance; it is replaced after a successful LOAD or
	 * EXPAND, and EXPAND and SAVE read it.
	 */
	private static Playlist sharedPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The worker fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.Serializer serializer;
	private volatile Playlist.Builder builder;
	/**
	 * Holds the last status written; broadcastError and the NOT_LOADED broadcast report it in
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
    public Audioplayer_1612635389_a68d8f897e_PlaylistManager() {
        super("Audioplayer_1612635389_a68d8f897e_PlaylistManager");
    }

	/**
	 * Only action names use this prefix; the EXTRA keys below use a different fixed prefix.
	 */
	public static String getPrefix() {
		return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635389_a68d8f897e.PlaylistManager.";
	}
	
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	static void setSharedPlaylist(Playlist sharedPlaylist) {
		Audioplayer_1612635389_a68d8f897e_PlaylistManager.sharedPlaylist = sharedPlaylist;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand can end with a
	 * save.
	 */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing has been written yet; valueOf throws IllegalArgumentException
	 * if the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences pref = context.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635389_a68d8f897e.PlaylistManager", Context.MODE_PRIVATE);		
		if (pref != null && pref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	private void writeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences pref = this.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635389_a68d8f897e.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit(); 
			
			if (ed != null) {
				ed.putString(key, status.name());
				// commit writes synchronously, so the new status can be read as soon as
				// updateStatus returns.
				ed.commit();
			}
		}		
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A serializer is left running while status is SAVING, so a save can complete during
		// teardown; a builder is cancelled in every state.
		if (status != PlaylistStatus.SAVING) {
			if (serializer != null && (serializer.isPending() || serializer.isRunning())) {
				serializer.state = Playlist.Serializer.State.CANCELLED;
			}
		}

		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives a limit of 86,400,000 ms (one day); 0, as createLoadIntent
				// sends, turns the age check off.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, C_DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					final Playlist playlist = loadPlaylist(fileName, maxAge);
					
					// Catches cancellation from the flag or from either worker; loadPlaylist
					// returns null on a cancelled read without setting a status, so the status is
					// set here.
					if (cancelled || (serializer != null && serializer.isCancelled())
					|| (builder != null && builder.isCancelled())) {						
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						return;
					}
					
					if (playlist != null) {
						if (playlist != null) {
							final Intent intent_ = new Intent();
							intent_.setAction(C_BROADCAST_ACTION_PLAYLIST_LOADED);						
							intent_.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is set before the broadcast, so receivers can
							// fetch it with getSharedPlaylist.
							Audioplayer_1612635389_a68d8f897e_PlaylistManager.setSharedPlaylist(playlist);
							intent_.putExtra(EXTRA_FILENAME, fileName);
							intent_.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intent_);
						}						
					} else {
						final Intent intent_ = new Intent();
						intent_.setAction(C_BROADCAST_ACTION_PLAYLIST_NOT_LOADED);						
						intent_.addCategory(Intent.CATEGORY_DEFAULT);
						// This is whatever loadPlaylist left behind: STALE, NOT_FOUND or
						// ERROR_LOADING, also when the read failed without an exception.
						intent_.putExtra(EXTRA_STATUS, status.name());
						intent_.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(intent_);
					}
				} else {
					// A null or empty file name is reported as ERROR_LOADING and no read is tried.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				Playlist newPlaylist = null;
				
				final Playlist playlist = getSharedPlaylist();
				// Expanding needs a playlist already in memory; without one the request fails
				// before any resource is read.
				if (playlist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = playlist.id;
				// Each id must name a string-array resource; a missing extra gives 0.
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this check when the flag is set; savePlaylist then
				// rejects it and reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {					
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					final Resources res = getResources();

					if (res != null) {
						// Only id, title and the metadata copied below come from the old playlist;
						// its tracks are not passed to the builder, so the result holds the
						// resource tracks from the four parallel arrays.
						builder = new Playlist.Builder(playlist.id, playlist.title);

						if (builder != null) {
							final String[] files = res.getStringArray(filesId);
							final String[] titles = res.getStringArray(titlesId);
							final String[] descriptions = res.getStringArray(descriptionsId);
							final String[] trackTypes = res.getStringArray(trackTypesId);
							builder.description = playlist.description;
							builder.location = playlist.location;
							builder.creator = playlist.creator;
							builder.image = playlist.image;
							newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// The builder can be cancelled from the main thread while build runs; a cancelled
				// build is not published.
				if (builder != null && builder.isCancelled()) {					
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (newPlaylist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					// The playlist passed here is the expanded one; newPlaylist becomes the
					// shared one just below.
					AudioService.onPlaylistExpanded(newPlaylist);
					
					if (newPlaylist != null) {
						final Intent intent_ = new Intent();
						intent_.setAction(C_BROADCAST_ACTION_PLAYLIST_EXPANDED);						
						intent_.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1612635389_a68d8f897e_PlaylistManager.setSharedPlaylist(newPlaylist);
						intent_.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(intent_);
					}
					
					// The save moves the status on from EXPANDED to SAVING and then SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, fileName);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the write begins, so onDestroy leaves this serializer
				// alone; a null shared playlist ends in ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = getSharedPlaylist();
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);				
			}
		}
	}

	/**
	 * Only a completed write returns early; bad arguments and an IOException both fall through to
	 * the ERROR_SAVING broadcast.
	 */
	private void savePlaylist(final Playlist newPlaylist, final String fileName) {
		if (newPlaylist != null && fileName != null && !"".equals(fileName)) {
			updateStatus(PlaylistStatus.SAVING);
											
			serializer = new Playlist.Serializer(newPlaylist);
			if (serializer == null) return;
			
			try {
				serializer.write(this, fileName);								
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} catch (final IOException e) {
				e.printStackTrace();											
			}
		}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
	 * of waiting behind queued work. The intent is still passed to super and queued, but
	 * onHandleIntent has no branch for it; the cancelled flag stays set for the rest of this
	 * instance.
	 */
	@Override public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.state = Playlist.Serializer.State.CANCELLED;					
				}
				if (builder != null) {					
					builder.cancel();
				}

				stopSelf();				
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The current time is taken before the read, and the age is that time minus the timestamp
	 * stored in the file. With maxAge 86,400,000 and a file written 90,000,000 ms earlier, the
	 * difference exceeds maxAge and the result is STALE; a negative difference, from a timestamp
	 * in the future, is also STALE. A cancelled read returns null and leaves the status unchanged.
	 * Success sets FRESH and also hands the playlist to AudioService.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		Playlist result = null;
		serializer = new Playlist.Serializer();
		if (serializer == null) return null;
		
		try {
			final long timeStamp = System.currentTimeMillis();
			serializer.read(Audioplayer_1612635389_a68d8f897e_PlaylistManager.this, fileName);
			if (serializer.isCancelled() || serializer.hasFailed()) {
				if (serializer.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;    
			}
			
			final long difference = timeStamp - serializer.timestamp;
			if (maxAge > 0l && (difference < 0 || difference > maxAge)) {						
				updateStatus(PlaylistStatus.STALE);
				return null;
			} else {
				result = serializer.createPlaylist(Audioplayer_1612635389_a68d8f897e_PlaylistManager.this);
				updateStatus(PlaylistStatus.FRESH);
				AudioService.setSharedPlaylist(result);
			}
		} catch (final FileNotFoundException e) {
			updateStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
	}
	
	/**
	 * Keeps the field and the stored preference equal; the broadcasts read the field.
	 */
	private void updateStatus(final PlaylistStatus status) {		
		this.status = status;
		writeStatus("STATUS", status);
	}
	
	/**
	 * Each error broadcast carries the current status; the file name and playlist id are added
	 * only when not null.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		final Intent intent_ = new Intent();
		intent_.setAction(C_BROADCAST_ACTION_ERROR);
		intent_.addCategory(Intent.CATEGORY_DEFAULT);
		intent_.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {				
			intent_.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {				
			intent_.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent_);
	}
	
	private void broadcastPlaylistSaved(final String fileName) {
		final Intent i = new Intent();
		i.setAction(C_BROADCAST_ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Passes a max age of 0, so the loaded file is accepted however old it is.
	 */
	final static Intent createLoadIntent(final Context context, final String fileName) {
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1612635389_a68d8f897e_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, fileName);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}
	
	public final static String ACTION_LOAD = getPrefix() + "action.LOAD";
	public final static String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String C_BROADCAST_ACTION_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	private final static String C_BROADCAST_ACTION_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	public final static String ACTION_EXPAND = getPrefix() + "action.EXPAND";	
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
	public final static String C_BROADCAST_ACTION_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";	

	public final static String ACTION_SAVE = getPrefix() + "action.SAVE";	
	public final static String C_BROADCAST_ACTION_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";

	private final static String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
	public static final String C_BROADCAST_ACTION_ERROR = getPrefix() + "broadcast.ERROR";
	
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private final static long C_DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000L;
}
