/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, one queued intent
 * at a time. Each step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, so other components can read it through getStatus and the is* helpers.
 * onHandleIntent dispatches on the action: LOAD reads a file, EXPAND builds a new playlist from
 * the static current playlist plus string-array resources, and SAVE writes the current playlist.
 * Results go out as local broadcasts whose actions are getActionPrefix() plus a suffix. Cancelling
 * happens in onStartCommand, which sets flags that the worker checks after each step.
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

public class Audioplayer_1612619340_5467fd0cb2_PlaylistManager extends IntentService
{
	/**
	 * Intent actions that onHandleIntent dispatches on; loadIntent builds LOAD intents for
	 * callers.
	 */
	public static final String ACTION_LOAD = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.CANCEL";
	
	// Appended to getActionPrefix()
	public static final String BROADCAST_ACTION_SAVED = "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_LOADED = "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_ERROR = "broadcast.ERROR";
	
	/**
	 * Keys for intent and broadcast extras. A MAX_AGE of 0 turns the staleness check off, and an
	 * intent without it gets one day (86400000 ms).
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Names the SharedPreferences file that holds the status, and with a trailing dot it also
	 * prefixes every broadcast action.
	 */
	private static final String PREFES = "com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Last status written by updateStatus; the broadcasts copy this value into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus volatile_status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader, expander and cancelled fields are volatile because onStartCommand writes them on
	 * the main thread while the worker thread is reading them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is shared with
	 * getCurrentPlaylist callers.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1612619340_5467fd0cb2_PlaylistManager() 
	{
		super("Audioplayer_1612619340_5467fd0cb2_PlaylistManager");
	}
	
	/**
	 * Passes a max age of 0, so loadPlaylist accepts the stored playlist however old its timestamp
	 * is.
	 */
	static Intent loadIntent(Context sourceContext, String filename)
	{
		Intent intent = new Intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_LOAD, null, sourceContext, Audioplayer_1612619340_5467fd0cb2_PlaylistManager.class);

		intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
        
        return intent;
	}
	
    /**
     * A simple wrapper function for PlaylistLoader.load().
     * 
     * @param filename		The filename of the playlist.
     */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis)
	{
		// Returns null when the file is stale, missing, failed or cancelled, and sets the matching
		// status in every case except a cancel.
		long now;
		long age;
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// The time is taken before the load, so the age is measured against the moment the
				// request began.
				now = System.currentTimeMillis();
				
				loader.load(this, filename);
				// If the load is cancelled, no status is set here and null is returned; a failure
				// without an exception sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					age = now - loader.timestamp;
					// Wenn eine maximale Zeitdauer angegeben wurde und die Playlist abgelaufen ist,
					// wird die Funktion abgebrochen
					if (maxAgeInMillis > 0)
					{
						// Example: with the max at 86400000 and a timestamp 90000000 ms before
						// now, the age exceeds the max and the result is STALE with null. A
						// timestamp in the future gives a negative age and is also treated as
						// stale.
						if (age < 0 || age > maxAgeInMillis)
						{
							updateStatus(PlaylistStatus.STALE);
						
							return playlist;
						}
					}
					
					// Reached only when the playlist is fresh or the age check is off;
					// AudioService is told before the caller broadcasts LOADED.
					playlist = loader.getPlaylist(this);
					
					updateStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
				}
				else if (loader.hasFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay ahead of IOException, because FileNotFoundException is a
				// subclass of it and would otherwise give ERROR_LOADING instead of NOT_FOUND.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * @param context
	 * @return	Der aktuelle Playlist-Status. Wenn der Status nicht festgestellt werden
	 * 			konnte, wird {@link PlaylistStatus}.UNKNOWN zurückgegeben.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// Reads the persisted value rather than the field, so any ContextWrapper can query it
		// without a service instance. The stored string always comes from name() in saveStatus, so
		// valueOf gets a valid constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefes;
		
		prefes = context.getSharedPreferences(PREFES, Context.MODE_PRIVATE);
		if (prefes != null && prefes.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefes.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
    /**
     * Example: the saved action becomes PREFES + "." + "broadcast.PLAYLIST_SAVED".
     */
    public static String getActionPrefix()
    {
    	return PREFES + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	Audioplayer_1612619340_5467fd0cb2_PlaylistManager.currentPlaylist = playlist;
    }
    
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A missing playlist or a missing or empty name ends as ERROR_SAVING; broadcastError
		// leaves out a null filename.
		if ((playlist == null) || (filename == null) || (filename.equals("")))
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Needed here as well as in the SAVE branch, because the expand path calls this method
		// directly.
		updateStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;

		try
		{
			// On success the order is SAVED status, then the SAVED broadcast; an IOException gives
			// ERROR_SAVING and an error broadcast instead.
			loader.save(this, filename);

			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Keeps the field and the preference in step; callers must call this before broadcastError,
	 * which reads the field.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.volatile_status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit() writes synchronously, so the status is persisted before any broadcast that follows,
	 * and a receiver calling getStatus sees it.
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences prefes = getSharedPreferences(PREFES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor; 
		
		if (prefes != null)
		{
			editor = prefes.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		// Wenn kein filename oder playlistId übergeben wurden,
		// dann werden auch keine Daten im Broadcast mitgeschickt.
		
		Intent intent = new Intent();
        // The status sent is whatever updateStatus last set, for example CANCELLED_LOADING or
        // ERROR_SAVING.
        intent.setAction(getActionPrefix() + BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, volatile_status.name());
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These predicates read the persisted status through getStatus, not the live field.
	 */
	static boolean isExpanding(ContextWrapper context)
    {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
		
	static boolean isLoadingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
	
	static boolean isSavingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
	
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        // Every broadcast helper uses broadcastManager, which is set here before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
    	// A loader that is loading, or saving outside a SAVING status, is marked cancelled. A
    	// SAVING status leaves the loader alone, so a save that is running is not interrupted.
    	if (volatile_status != PlaylistStatus.SAVING 
    			&& loader != null
				&& (loader.isLoading() || loader.isSaving()))
		{
    		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
    	if (expander != null 
    			&& (expander.isStarted() || expander.isRunning()))
    		expander.cancel();
    	
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	if (intent == null)
    		return;
    	
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))  // Wenn der Intent über loadIntent() erzeugt wurde
        {
        	final String filename;
        	final long maxAgeInMillis;
        	Playlist playlist;
        	
        	// LOADING is persisted first, so isLoadingOrExpanding is true for the whole load.
        	updateStatus(PlaylistStatus.LOADING);
        	
        	filename = intent.getStringExtra(EXTRA_FILENAME);
        	maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        	
        	// An empty or missing name is rejected before any file access, and the error broadcast
        	// carries ERROR_LOADING.
        	if (filename == null || filename.equals(""))
        	{
        		updateStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
        		return;
        	}
        	
        	playlist = loadPlaylist(filename, maxAgeInMillis);
        	
        	// A cancel from onStartCommand overrides whatever status loadPlaylist set. cancelled
        	// is never reset, so after a cancel every later LOAD in this instance reports
        	// CANCELLED_LOADING.
        	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
        	{
        		updateStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        	
        	// null covers stale, missing, failed and cancelled loads; EXTRA_STATUS tells receivers
        	// which one happened.
        	if (playlist == null)
            {
            	Intent notLoaded = new Intent();
                notLoaded.setAction(getActionPrefix() + BROADCAST_ACTION_NOT_LOADED);
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra(EXTRA_STATUS, volatile_status.name());
                notLoaded.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoaded);
            }
        	else if (playlist != null)
            {
                Intent loaded = new Intent();
                loaded.setAction(getActionPrefix() + BROADCAST_ACTION_LOADED);
                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast, so receivers that call
                // getCurrentPlaylist get the new one.
                setCurrentPlaylist(playlist);
                loaded.putExtra(EXTRA_FILENAME, filename);
                loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loaded);
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
        	Playlist original;
        	Playlist expanded = null;
        	String filename = "";
        	boolean save_after_expanding = false;
        	int filesResId;
        	int titlesResId;
			int descriptionsResId;
			int trackTypeResIds;
			String[] files;
			String[] titles;
			String[] descriptions;
			String[] tracktypes;
			Resources res;
        	
        	updateStatus(PlaylistStatus.EXPANDING);
        	
        	// Expanding needs a playlist that was already loaded; without one the branch ends with
        	// ERROR_EXPANDING and an error broadcast that carries no extras.
        	original = getCurrentPlaylist();
        	if (original != null)
        	{
        		// Each of the four ids is passed to getStringArray and defaults to 0 if absent, so
        		// callers supply all four.
        		filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		trackTypeResIds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving is requested only when the flag is true and the filename is not "". With
				// a null filename the flag alone decides, and savePlaylist then reports
				// ERROR_SAVING.
				save_after_expanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled)
		        {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		broadcastError(null, original.id);
	        		return;
		        }
				else if (original != null)
				{
					res = getResources();
					
        			if (res != null)
        			{
			    		// The new playlist keeps the original's id, title and metadata, and the
			    		// four arrays supply its tracks.
			    		expander = new Playlist.PlaylistExpander(original.id, original.title);
			    		if (expander != null)
						{
							files = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							tracktypes = res.getStringArray(trackTypeResIds);
			    			
			    			expander.description = original.description;
			    			expander.author = original.author;
			    			expander.artwork = original.artwork;
			    			expander.options = original.options;
			    			expander.owner = original.owner;
			    					    			
			    			expanded = expander.addTracks(files, titles, descriptions, tracktypes).build();
						}
        			}
				}
        	}
        	else
        	{
        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, null);
        		return;
        	}
        	
        	// The expander may be cancelled from onStartCommand while building; this check turns
        	// that into CANCELLED_EXPANDING.
        	if (expander != null && expander.isCancelled())
        	{
        		updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, original.id);
        		return;
        	}
        	
        	if (expanded != null)
            {
        		// The order is EXPANDED status, then AudioService, then the static playlist and
        		// the broadcast, and lastly an optional save that sends its own SAVED or error
        		// broadcast.
        		updateStatus(PlaylistStatus.EXPANDED);
        		
        		// AudioService receives the expanded playlist, before currentPlaylist is replaced.
        		AudioService.onPlaylistExpanded(expanded);
        		
        		if (expanded != null)
                {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(getActionPrefix() + BROADCAST_ACTION_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expanded);
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
        		
        		if (save_after_expanding)
					savePlaylist(expanded, filename);
            }
        	else
	        {
            	updateStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, original.id);
	        }
        }
        else if (ACTION_SAVE.equals(action))
        {
        	// Saves the static current playlist; if none was loaded, savePlaylist reports
        	// ERROR_SAVING.
        	updateStatus(PlaylistStatus.SAVING);
        	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action))
        {
        	// Abbrechen wird in onStartCommand() behandelt.
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Runs on the main thread when the intent arrives, so a cancel takes effect while the
    	// worker is still busy. The cancel intent still goes to super and reaches onHandleIntent,
    	// where nothing is done.
    	if (intent != null)
    	{
    		final String action = intent.getAction();
    		
    		if (ACTION_CANCEL.equals(action))
    		{
    			cancelled = true;
    	    	
    	    	if (loader != null)
    	    		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	    		
    	    	if (expander != null)
    	    		expander.cancel();
    	    	
    	    	// stopSelf asks the service to stop, and onDestroy then cancels whatever loader or
    	    	// expander is still active.
    	    	stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
}
