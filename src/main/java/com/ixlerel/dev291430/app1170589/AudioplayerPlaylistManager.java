/*
 * Handles playlist LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread.
 * Each step's status is kept in a field and in private SharedPreferences, so other components can
 * poll it through readStatus. LOAD reads a saved file. EXPAND rebuilds the current playlist from
 * four string-array resources, and SAVE writes the current playlist to a file. Results go out as
 * local broadcasts. A successful load or expand replaces the static currentPlaylist, which EXPAND
 * and SAVE then use. CANCEL is caught in onStartCommand on the main thread, so it can stop work
 * that is already running.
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

public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * These fields are volatile because onStartCommand writes them on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Once set, this flag stays true for the life of this service instance. Any later LOAD or EXPAND
   * handled by the instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Shared by every instance of the service. It is the input for EXPAND and SAVE and is replaced
   * after each successful load or expand.
   */
  private static Playlist currentPlaylist;

  public AudioplayerPlaylistManager()
  {
    super("Audioplayer_1612635602_b70ce2d939_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this extra
   * defaults to one day instead.
   */
  static Intent newLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null for a stale, missing, unreadable or cancelled file, and sets the matching status
   * for all but cancelled. A cancelled load leaves the status at LOADING until onHandleIntent
   * replaces it.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
      try
      {
        // The time is taken before reading, so the read's own duration does not count toward the
        // age.
        long now = System.currentTimeMillis();
        loader.read(this, fileName);
        if ((!loader.isCancelled()) && (!loader.hasError()))
        {
          // A positive max age rejects saved playlists that are too old or dated in the future
          long age = now - loader.timestamp;
          // Example: with a maxAge of 86400000, a file stamped 90000000 ms ago has an age above
          // the limit and becomes STALE. So does a timestamp after now, since that gives a
          // negative age.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.buildPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears about the playlist before the LOADED broadcast goes out.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (!loader.isCancelled())
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException notFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return playlist;
  }

  /**
   * Reads the status from preferences rather than the field, so it works from any component
   * without a service instance. valueOf throws if the stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS")))
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  /**
   * This is the preferences file name followed by a dot. It is also the start of every action name
   * used here.
   */
  public static String getKeyPrefix()
  {
    return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty file name fails straight away with ERROR_SAVING and an
   * error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null)
      return;
    try
    {
      loader.write(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
      return;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * Every change updates both copies. commit() writes synchronously, so readStatus sees the new
   * value as soon as this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    putStatus("STATUS", newStatus);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * A null preferences object or editor skips the write silently, which leaves the field and the
   * stored status out of step.
   */
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager", 0);
    if (preferences == null)
      return;
    SharedPreferences.Editor editor = preferences.edit();
    if (editor == null)
      return;
    editor.putString(key, value.name());
    editor.commit();
  }

  /**
   * The STATUS extra comes from the current status field, so setStatus must run before this call.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
      intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These helpers all poll the stored status through readStatus and need no running service.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // IntentService calls onCreate before handling any intent, so broadcastManager is always set
    // before the broadcast methods use it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is left alone while the status is SAVING, so a write in progress is not flagged as
    // cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending())))
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending())))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent can arrive when the system restarts the service, and it is ignored.
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
      // Without this extra the max age is 86400000 ms, which is one day. newLoadIntent passes 0 to
      // turn the check off.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation from either source counts here. This includes a CANCEL received before
      // loading began, because loadPlaylist still runs.
      if ((cancelled) || (((loader != null) && (loader.isCancelled()))) || (((expander != null) && (expander.isCancelled()))))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      // The status here comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
      if (playlist == null)
      {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
        notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      if (playlist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // currentPlaylist is set before the broadcast, so receivers can read it through
        // getCurrentPlaylist.
        currentPlaylist = playlist;
        loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
        loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(loadedIntent);
      }
      return;
    }
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on the last loaded or expanded playlist, not on anything carried in the
      // intent.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = source.id;
      int filesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
      // A null file name passes the empty-string test. savePlaylist then rejects it with
      // ERROR_SAVING after the EXPANDED broadcast has already been sent.
      boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expanded = null;
      // The early cancel check skips reading resources entirely.
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, source.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          expander = new Playlist.PlaylistExpander(source.id, source.title);
          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            // The expander starts from the source's id and title, and the remaining metadata is
            // copied across so the expanded playlist keeps it.
            Playlist.PlaylistExpander playlistExpander = expander;
            playlistExpander.description = source.description;
            playlistExpander.author = source.author;
            playlistExpander.artwork = source.artwork;
            playlistExpander.category = source.category;
            expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A cancel that arrives while expanding wins over any result that was built.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      setStatus(PlaylistStatus.EXPANDED);
      // AudioService is told first, then currentPlaylist is replaced and the broadcast carries the
      // new id.
      AudioService.onPlaylistExpanded(expanded);
      Intent expandedIntent = new Intent();
      expandedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      expandedIntent.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = expanded;
      expandedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
      broadcastManager.sendBroadcast(expandedIntent);
      // The save runs on the same worker thread, after the EXPANDED broadcast.
      if (saveAfterExpanding)
        savePlaylist(expanded, fileName);
      return;
    }
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // This saves whatever currentPlaylist holds, which may be null and then fails with
      // ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread as soon as the intent arrives, not after the intents queued
    // ahead of it. That lets it flag work that is already running.
    if ((intent != null) && ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (expander != null)
        expander.cancel();
      // stopSelf leads to onDestroy, which also cancels any loader or expander that is still
      // running or pending.
      stopSelf();
    }
    // The CANCEL intent is still queued by super, and onHandleIntent does nothing when it reaches
    // it.
    return super.onStartCommand(intent, flags, startId);
  }
}
