/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread. A
 * cancel request is caught in onStartCommand on the main thread, so it can reach a loader or
 * expander that is still running. Each step records a PlaylistStatus in memory and in
 * SharedPreferences, so the static getStatus helpers can report progress without a service
 * instance. Results go out as local broadcasts. The last loaded or expanded playlist is kept in a
 * static field, which a later expand or save reads.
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

public class Audioplayer_1612635569_1e08cd3956_PlaylistManager extends IntentService
{

// -- Constants ------------------------------------------------

  private static final String PREFS_NAME = "com.ixlerel.dev291430.app1170589.Audioplayer_1612635569_1e08cd3956.PlaylistManager";

  private static final String PREFIX = "com.ixlerel.dev291430.app1170589.";
  private static final String APP_PREFIX = PREFIX + "Audioplayer_1612635569_1e08cd3956" + ".";

  public static final String ACTION_LOAD = APP_PREFIX + "PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = APP_PREFIX + "PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = APP_PREFIX + "PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = APP_PREFIX + "PlaylistManager.action.CANCEL";

  /**
   * Extra keys use only PREFIX, without the app segment that actions and broadcasts carry.
   */
  public static final String EXTRA_FILENAME = PREFIX + "PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_FILES_RES_ID = PREFIX + "PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = PREFIX + "PlaylistManager.extra.STATUS";
  public static final String EXTRA_PLAYLIST_ID = PREFIX + "PlaylistManager.extra.PLAYLIST_ID";

  public static final String BROADCAST_PLAYLIST_LOADED = APP_PREFIX + "PlaylistManager." + "broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = APP_PREFIX + "PlaylistManager." + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = APP_PREFIX + "PlaylistManager." + "broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = APP_PREFIX + "PlaylistManager." + "broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR = APP_PREFIX + "PlaylistManager." + "broadcast.ERROR";

  /**
   * 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int. It is used when a load intent
   * has no max-age extra.
   */
  private static final long DEFAULT_MAX_AGE = 24 * 3600 * 1000;

  public static final String PREF_KEY_STATUS = "STATUS";

// -- Fields ------------------------------------------------

  private LocalBroadcastManager _bm;
  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy read them
   * on the main thread.
   */
  private volatile Playlist.PlaylistLoader _currLoader;
  private volatile Playlist.PlaylistExpander _currExpander;
  private volatile boolean _isCancelled;

  /**
   * In-memory copy of the status; setStatus also persists it for readers outside this instance.
   */
  private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so every instance and the static accessors share one playlist. It is set only by the
   * loaded and expanded broadcasts.
   */
  private static Playlist _currPlaylist;

// -- Methods ------------------------------------------------

  public Audioplayer_1612635569_1e08cd3956_PlaylistManager()
  {
    super("Audioplayer_1612635569_1e08cd3956_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    _bm = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId)
  {
    // This runs before the intent is queued, so it can stop work in progress. The cancel intent is
    // still handed to super and later reaches onHandleIntent, where it does nothing.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
    {
      _isCancelled = true;
      if (_currLoader != null)
        _currLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (_currExpander != null)
        _currExpander.cancel();
      this.stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy()
  {
    // A running loader is left alone while SAVING, so a save in progress is not cut off when the
    // service is destroyed.
    if (_status != PlaylistStatus.SAVING && (_currLoader != null &&
        (_currLoader.isRunning() || _currLoader.isPending())))
      _currLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if (_currExpander != null && (_currExpander.isRunning() || _currExpander.isPending()))
      _currExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra gives one day; buildLoadIntent passes 0, which turns off the age check
        // in loadPlaylist.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
        Playlist result = null;
        // A null or empty filename skips loading and ends as ERROR_LOADING with an error
        // broadcast.
        if (filename != null && !"".equals(filename))
          result = loadPlaylist(filename, maxAge);
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        // was the playlist loading cancelled?
        if (_isCancelled || _currLoader != null && _currLoader.isCancelled() ||
            _currExpander != null && _currExpander.isCancelled())
        {
          // Cancellation is checked only after loadPlaylist returns, because the loader signals it
          // only through its state. Any status loadPlaylist set is replaced here.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        // no, playlist loading was not cancelled.
        if (result != null)
          broadcastPlaylistLoaded(result, filename);
        else
          broadcastPlaylistNotLoaded(filename);
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        String playlistId = null;
        Playlist result = null;
        // Expanding needs a playlist already published by a load or expand broadcast; without one
        // the request fails as ERROR_EXPANDING.
        final Playlist origList = getCurrentPlaylist();
        if (origList != null)
          playlistId = origList.id;
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int caplionsResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Only an empty filename forces this to false. A null filename keeps the extra's value,
        // and savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExp = ("".equals(filename))
                                     ? false
                                     : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        if (_isCancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, origList.id);
          return;
        }
        else if (origList != null)
        {
          final Resources resources = this.getResources();
          if (resources != null)
          {
            // The expander is kept in a field so a cancel arriving on the main thread can reach
            // it.
            _currExpander = new Playlist.PlaylistExpander(origList.id, origList.name);
            if (_currExpander != null)
            {
              final String[] files = resources.getStringArray(filesResId);
              final String[] captions = resources.getStringArray(caplionsResId);
              final String[] descriptions = resources.getStringArray(descriptionsResId);
              final String[] trackTypes = resources.getStringArray(trackTypesResId);

              // Metadata is copied from the original list so the expanded playlist keeps it.
              _currExpander.category = origList.category;
              _currExpander.language = origList.language;
              _currExpander.description = origList.description;
              _currExpander.version = origList.version;

              result = _currExpander.expand(files, captions, descriptions, trackTypes).getPlaylist();
            }
          }
        }

        // was the expanding cancelled?
        if (_currExpander != null && _currExpander.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }

        // no, expanding was not cancelled.
        if (result != null)
        {
          // The order matters: the status is set, AudioService is told, and the broadcast replaces
          // the current playlist. The save then writes the expanded list.
          setStatus(PlaylistStatus.EXPANDED);
          // Receives the expanded result.
          AudioService.onPlaylistExpanded(result);

          // Broadcast playlist expanded info
          if (result != null)
            broadcastPlaylistExpanded(result);

          // save playlist afterwards
          if (saveAfterExp)
            savePlaylist(result, filename);

        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // This saves whatever playlist is current; if there is none, savePlaylist reports
        // ERROR_SAVING.
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Only a successful save returns early with SAVED and a saved broadcast. A null list, a null or
   * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast. The
   * loader is stored in _currLoader so onDestroy can see it.
   */
  private void savePlaylist(final Playlist nextList, final String filename)
  {
    if (nextList != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      _currLoader = new Playlist.PlaylistLoader(nextList);
      if (_currLoader == null)
        return;
      try
      {
        _currLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Returns null on cancel, failure, staleness or I/O error. On cancel the status stays LOADING, and
   * the caller decides what to broadcast; on failure it becomes ERROR_LOADING.
   */
  private Playlist loadPlaylist(final String filename, final long maxAge)
  {
    _currLoader = new Playlist.PlaylistLoader();
    if (_currLoader != null)
    {
      try
      {
        // The time is taken before loading, so the time spent loading does not count toward the
        // age. For example, with maxAge 86,400,000 and a timestamp 90,000,000 ms earlier, the
        // result is STALE and null. A timestamp in the future gives a negative age, which is not
        // fresh.
        final long now = System.currentTimeMillis();
        _currLoader.load(this, filename);
        if (_currLoader.hasFailed() && !_currLoader.isCancelled())
          setStatus(PlaylistStatus.ERROR_LOADING);
        if (_currLoader.isCancelled() || _currLoader.hasFailed())
          return null;
        else
        {
          final long age = now - _currLoader.timestamp;
          final boolean fresh = (age >= 0 && age <= maxAge);
          // A maxAge of 0 or less accepts a playlist of any age.
          if (maxAge <= 0 || fresh)
          {
            final Playlist result = _currLoader.buildPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist here, before the caller broadcasts it.
            AudioService.onPlaylistLoaded(result);
            return result;
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
        }
      }
      catch (FileNotFoundException fnfe)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return null;
  }

  /**
   * Every status change goes through here, so memory and preferences stay in step.
   */
  private void setStatus(final PlaylistStatus status)
  {
    _status = status;
    writeStatus(PREF_KEY_STATUS, _status);
  }

  private void writeStatus(final String key, final PlaylistStatus status)
  {
    final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
    final SharedPreferences.Editor editor;
    if (prefs != null && (editor = prefs.edit()) != null)
    {
      editor.putString(key, status.name());
      // commit writes synchronously, so a getStatus call straight after sees the new value.
      editor.commit();
    }
  }

  private void broadcastPlaylistLoaded(final Playlist playlist, final String filename)
  {
    if (playlist != null)
    {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);

      // The current playlist is set before sending, so receivers calling getCurrentPlaylist get
      // this playlist.
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      _bm.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(final String filename)
  {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and a cancelled LOADING
    // apart.
    intent.putExtra(EXTRA_STATUS, _status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    _bm.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(final String filename)
  {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    _bm.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(final Playlist playlist)
  {
    if (playlist != null)
    {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist); // replace with this one
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      _bm.sendBroadcast(intent);
    }
  }

  private void broadcastError(final String filename, final String playlistId)
  {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The filename and playlist id extras are added only when non-null; the status is always
    // included.
    intent.putExtra(EXTRA_STATUS, _status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    _bm.sendBroadcast(intent);
  }

  static boolean isLoadingOrExpanding(
    final ContextWrapper context)
  {
    // The status is read from preferences rather than from a service instance, so any context can
    // check it.
    final PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(
    final ContextWrapper context)
  {
    final PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static PlaylistStatus getStatus(
    final ContextWrapper context)
  {
    // UNKNOWN is returned when no status has been stored yet. A stored value must be a
    // PlaylistStatus name, as writeStatus writes it.
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

    if (prefs != null && prefs.contains(PREF_KEY_STATUS))
    {
      final String status = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
      result = PlaylistStatus.valueOf(status);
    }
    return result;
  }

  static boolean isExpanding(
    final ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist()
  {
    return _currPlaylist;
  }

  static void setCurrentPlaylist(
    final Playlist playlist)
  {
    _currPlaylist = playlist;
  }

  static Intent buildLoadIntent(
    final Context context,
    final String filename)
  {
    final Intent intent =
      new Intent(ACTION_LOAD, null, context, Audioplayer_1612635569_1e08cd3956_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 makes loadPlaylist accept the stored playlist no matter how old it is.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public static String getPrefix()
  {
    return APP_PREFIX + "PlaylistManager.";
  }
}
