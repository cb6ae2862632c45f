/*
 * Runs playlist loading, expansion and saving as queued background work. onHandleIntent handles
 * each LOAD, EXPAND or SAVE intent in turn, records progress through setStatus and reports the
 * outcome with a local broadcast. setStatus keeps the status in a volatile field and in a
 * shared-preferences copy, which the static isLoading, isSaving and isExpanding queries read. The
 * in-memory playlist is a static field that only a successful load or expansion (or setPlaylist)
 * replaces, so EXPAND and SAVE work on whatever came before them. CANCEL is caught in
 * onStartCommand on the main thread, which flags the running loader or expander so that the worker
 * thread's next check reports a cancelled status.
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

public class Audioplayer_1612635338_993df1d072_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance of the service and by the static getPlaylist and setPlaylist, so it
   * outlives a single service run; the worker thread assigns it after a successful load or
   * expansion.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread creates it while onStartCommand and onDestroy read it on
   * the main thread to cancel it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only by a CANCEL intent and never cleared, so every later intent on this instance sees it;
   * LOAD checks it after loading, EXPAND before expanding.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its name,
   * while other components read the persisted copy through getStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1612635338_993df1d072_PlaylistManager()
  {
    super("Audioplayer_1612635338_993df1d072_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent whose max age is 0, which turns the age check in loadPlaylist off, so a
   * playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.LOAD", null, context, Audioplayer_1612635338_993df1d072_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Puts a new loader in the field so CANCEL can reach it, loads synchronously, and returns a
   * playlist only when the load neither failed nor was cancelled and passes the age check; every
   * other path returns null. A cancelled load leaves status at LOADING until onHandleIntent sets
   * CANCELLED_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        // A failed load returns null and sets ERROR_LOADING.
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // a positive max age rejects playlists saved too long ago or in the future
          long age = now - loader.timestamp;
          // With maxAgeMillis 1000 and a timestamp 1500 ms before now, age is 1500, so the result
          // is STALE and null; with maxAgeMillis 0 the check is skipped whatever the age.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sets currentPlaylist and sends the loaded
          // broadcast.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // This catch must come before the IOException one, its superclass, for a missing file to
        // get its own NOT_FOUND status.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status that setStatus stored under STATUS in private mode, and returns UNKNOWN
   * before any status was written; valueOf throws IllegalArgumentException if the stored string is
   * not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  /**
   * Every status change goes through here, so the field and the persisted copy that getStatus
   * reads stay in step.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit() writes synchronously on the calling worker thread, so the new status is stored
        // before the next step runs.
        editor.commit();
      }
    }
  }
  
  /**
   * Action and broadcast strings begin with this prefix; extra keys use a shorter prefix without
   * the class part and don't match it.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.";
  }
  
  /**
   * A null playlist or a null or empty file name ends in ERROR_SAVING and an error broadcast, and
   * so does an IOException while saving; otherwise the playlist is saved through a new loader
   * wrapping it and PLAYLIST_SAVED is broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Kept in the shared field, so onDestroy leaves it alone while status is SAVING, but a
      // CANCEL in onStartCommand still marks it cancelled.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Carries the current status name so receivers can tell which operation failed and how; the file
   * name and playlist id are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * These static queries read preferences rather than the field, so they work from any
   * ContextWrapper; EXPANDING counts as loading here and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, because every broadcast method sends through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // On destruction an unfinished load or expansion is marked cancelled, except that the loader
    // is left alone while status is SAVING.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isStarted()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    }
    if ((expander != null) && ((expander.isStarted()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.LOAD".equals(action))
    {
      // Status stays LOADING from here until one of the outcomes below replaces it.
      setStatus(PlaylistStatus.LOADING);
      String fileName = paramIntent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
      // The 86400000 ms default applies only when the extra is absent; createLoadIntent always
      // puts 0.
      long maxAgeMillis = paramIntent.getLongExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Checked after loading, so a load cancelled midway ends as CANCELLED_LOADING even when a
      // playlist came back.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // currentPlaylist changes only on this success path, so a failed, stale or missing file
          // keeps the previous playlist.
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
          broadcastManager.sendBroadcast(loadedIntent);
        }
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // Status here is STALE, NOT_FOUND or ERROR_LOADING.
      notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
      notLoadedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", fileName);
      broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.EXPAND".equals(action))
    {
      // EXPAND needs a current playlist from an earlier load, expansion or setPlaylist; without
      // one it fails with ERROR_EXPANDING and a broadcast without file name or id.
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.playlistId;
      // All four array ids must be supplied; an absent extra leaves 0, which names no resource.
      int filesResId = paramIntent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = paramIntent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = paramIntent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = paramIntent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = paramIntent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // A missing file name is null, which is not equal to the empty string, so the save flag is
      // still read; savePlaylist then rejects the null name with ERROR_SAVING.
      if (!"".equals(fileName)) {
        saveAfterExpanding = paramIntent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      }
      Playlist expanded = null;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.playlistId);
        return;
      }
      else if (playlist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander takes the current playlist's id and title here and its folder, prefix,
          // extra and suffix just below, before expanding the four arrays.
          expander = new Playlist.PlaylistExpander(playlist.playlistId, playlist.title);
          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander currentExpander = expander;
            currentExpander.folder = playlist.folder;
            currentExpander.prefix = playlist.prefix;
            currentExpander.extra = playlist.extra;
            currentExpander.suffix = playlist.suffix;
            expanded = currentExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked after expanding, so a CANCEL that arrived midway discards the result.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist before currentPlaylist is replaced.
        AudioService.onPlaylistExpanded(expanded);
        if (expanded != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expanded;
          expandedIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", expanded.playlistId);
          broadcastManager.sendBroadcast(expandedIntent);
        }
        // Saving runs after the EXPANDED broadcast, so status moves on to SAVING and then SAVED or
        // ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expanded, fileName);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      String fileName = paramIntent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
      // Writes whatever currentPlaylist holds; a null playlist ends as ERROR_SAVING.
      savePlaylist(currentPlaylist, fileName);
      return;
    }
    "com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.CANCEL".equals(action);
  }
  
  /**
   * Runs on the main thread before the intent is queued for onHandleIntent, so CANCEL reaches the
   * loader or expander the worker thread is running at that moment.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
