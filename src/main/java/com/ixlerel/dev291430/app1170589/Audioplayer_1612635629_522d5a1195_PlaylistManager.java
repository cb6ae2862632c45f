/*
 * Runs playlist load, expand and save jobs as queued intents on the IntentService worker thread,
 * one at a time, and reports each outcome through local broadcasts. Each status change is kept
 * both in a volatile field and in private shared preferences, so the static query helpers can
 * check progress from other components without a reference to the service. Load and expand replace
 * the static current playlist, and a SAVE request writes that playlist, so a save only has
 * something to write after one of them succeeds or after setCurrentPlaylist is called. Cancel
 * requests are caught in onStartCommand before they are queued: they flag the active loader or
 * expander, and the running job checks those flags to report a cancelled status.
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

public class Audioplayer_1612635629_522d5a1195_PlaylistManager extends IntentService
{ private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Set only by a CANCEL intent; a load checks it after loading, and an expansion checks it before
   * starting.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Last status set by this instance; broadcastError and the not-loaded broadcast copy its name
   * into the STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Shared by all instances: the last playlist loaded or expanded, and the playlist a SAVE intent
   * writes.
   */
  private static Playlist currentPlaylist;
  public Audioplayer_1612635629_522d5a1195_PlaylistManager()
  { super("Audioplayer_1612635629_522d5a1195_PlaylistManager");
  }
  /**
   * Builds a LOAD request whose max-age extra is 0, which turns off the staleness check in
   * loadPlaylist so the file is read whatever its timestamp.
   */
  static Intent buildLoadIntent(Context ctx, String filename)
  { Intent result = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.LOAD", null, ctx, Audioplayer_1612635629_522d5a1195_PlaylistManager.class);
    result.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
    result.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return result;
  }
  /**
   * Opens the file and reads it only if it is fresh enough; otherwise it returns null and sets
   * STALE, NOT_FOUND or ERROR_LOADING, or leaves LOADING in place when the loader was cancelled
   * without an error. A positive maxAgeSecs rejects a timestamp later than start or older than the
   * limit: with a limit of 86400000 and a timestamp 90000000 before start, age exceeds the limit
   * and the status becomes STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeSecs)
  { Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    { try
      { long start = System.currentTimeMillis();

        loader.open(this, filename);
        if (!loader.isCancelled() && !loader.hasError())
        { long age = start-loader.timestamp;
          if (maxAgeSecs > 0 && (age < 0 || age > maxAgeSecs))
          { setStatus(PlaylistStatus.STALE);
          }
          else
          { result = loader.read(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService learns of the new playlist before onHandleIntent broadcasts
            // PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(result);
          }
        }
        else if (loader.hasError())
        { setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException fnf)
      { setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      { ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }
  /**
   * Reads the persisted status so code outside the service can check it; returns UNKNOWN when no
   * status has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper cntxWrp)
  { PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = cntxWrp.getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager", MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS"))
    { result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  /**
   * Prefix shared by the action strings this service accepts and broadcasts.
   */
  public static String getActionPrefix()
  { return "com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.";
  }
  static void setCurrentPlaylist(Playlist playlist)
  { currentPlaylist = playlist;
  }
  static Playlist getCurrentPlaylist()
  { return currentPlaylist;
  }
  static boolean isExpanding(ContextWrapper cntxWrp)
  { return readStatus(cntxWrp) == PlaylistStatus.EXPANDING;
  }
  static boolean isLoadingOrExpanding(ContextWrapper cntxWrp)
  { PlaylistStatus status = readStatus(cntxWrp);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  static boolean isSavingOrExpanding(ContextWrapper cntxWrp)
  { PlaylistStatus status = readStatus(cntxWrp);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  /**
   * The broadcast manager must exist before any intent is handled, because every outcome is
   * reported through it.
   */
  public void onCreate()
  { super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  /**
   * Flags running or pending jobs as cancelled when the service is destroyed, but leaves the
   * loader alone while the status is SAVING.
   */
  public void onDestroy()
  { if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
    { loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending()))
    { expander.cancel();
    }
    super.onDestroy();
  }
  /**
   * Runs on the worker thread, and the action selects load, expand or save. Each load and expand
   * branch ends with a status and either a success broadcast or an error broadcast; SAVE leaves
   * that reporting to savePlaylist.
   */
  protected void onHandleIntent(Intent intent)
  { if (intent != null)
    { String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.LOAD".equals(action))
      { setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
        // Without this extra the limit defaults to 86400000, but buildLoadIntent always supplies
        // 0.
        long maxAgeSecs = intent.getLongExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename != null && !"".equals(filename))
        { Playlist playlist = loadPlaylist(filename, maxAgeSecs);
          // Cancellation is checked after loading, so a cancelled load reports CANCELLED_LOADING
          // even when a playlist was read.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
          { setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else
          { if (playlist != null)
            { if (playlist != null)
              { Intent i = new Intent();
                i.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;

                i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
                i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(i);
              }
            }
            else
            { Intent i = new Intent();
              i.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // STATUS carries the reason loadPlaylist gave for returning no playlist.
              i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
              i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
              broadcastManager.sendBroadcast(i);
            }
          }
        }
        else
        { setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.EXPAND".equals(action))
      { setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;
        Playlist original = currentPlaylist;
        String origId = null;

        if (original != null)
        { origId = original.id;

          // Resource ids of the parallel string arrays handed to the expander; each is taken from
          // the intent and is 0 when the extra is absent.
          int filesRes = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesRes = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descRes = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesRes = intent.getIntExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String name = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
          // An empty name skips saving, while a missing name still attempts the save and ends in
          // ERROR_SAVING inside savePlaylist.
          boolean saveAfterExpanding = !"".equals(name) && intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // The flag is captured once, so a cancel that arrives during expansion is detected
          // through the expander and is not reported twice.
          boolean cancelledBefore = cancelled;
          if (!cancelledBefore)
          { if (original != null)
            { Resources res = getResources();
              if (res != null)
              { expander = new Playlist.PlaylistExpander(original.id, original.name);
                if (expander != null)
                { String[] files = res.getStringArray(filesRes);
                  String[] titles = res.getStringArray(titlesRes);
                  String[] descriptions = res.getStringArray(descRes);
                  String[] types = res.getStringArray(typesRes);
                  expander.description = original.description;
                  expander.imageUrl = original.imageUrl;
                  expander.author = original.author;
                  expander.category = original.category;

                  playlist = expander.expand(files, titles, descriptions, types).build();
                }
              }
            }
          }
          else
          { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original.id);
          }
          // A cancel seen by the expander after the snapshot ends as CANCELLED_EXPANDING and
          // reports the original id.
          if (!cancelledBefore && expander != null && expander.isCancelled())
          { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, origId);
          }
          else if (!cancelledBefore)
          { if (playlist != null)
            { setStatus(PlaylistStatus.EXPANDED);

              // AudioService is told first, then the broadcast goes out, and only then is the
              // playlist saved, so a SAVED status follows EXPANDED.
              AudioService.onPlaylistExpanded(playlist);

              if (playlist != null)
              { Intent i = new Intent();
                i.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;

                i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(i);
              }
              if (saveAfterExpanding)
              { savePlaylist(playlist, name);
              }
            }
            else
            { setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, origId);
            }
          }
        }
        else
        { setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, origId);
        }
      }
      else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.SAVE".equals(action))
      { setStatus(PlaylistStatus.SAVING);
        
        String name = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME");
        // Writes whichever playlist is current at this moment; if it is null, the result is
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, name);
      }
      else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.CANCEL".equals(action))
      { // cancellation is handled in onStartCommand
      }
    }
  }
  /**
   * Saves through a new loader that wraps the playlist, and that loader replaces the field, so
   * onDestroy and cancel now see it. A null playlist, a null or empty filename, or an IOException
   * each end in ERROR_SAVING and an error broadcast naming the file.
   */
  private void savePlaylist(Playlist playlist, String filename)
  { if (playlist != null && filename != null && !"".equals(filename))
    { setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
      { return;
      }
      try
      { loader.save(this, filename);

        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      { e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  /**
   * commit writes synchronously, so readStatus sees the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus s)
  { status = s;
    saveStatus("STATUS", s);
  }
  private void broadcastPlaylistSaved(String filename)
  { Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }
  private void saveStatus(String key, PlaylistStatus status)
  { SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager", MODE_PRIVATE);
    if (prefs != null)
    { SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      { editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  /**
   * Callers must set the status first, because the STATUS extra is taken from the current field;
   * the filename and id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  { Intent i = new Intent();
    i.setAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.ERROR");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
    {  i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    { i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(i);
  }
  /**
   * Runs on the main thread before the intent is queued, so a cancel reaches the job in progress
   * instead of waiting behind it; the CANCEL intent is still queued afterwards, and onHandleIntent
   * ignores it.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  { if (intent != null)
    { String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.CANCEL".equals(action))
      { cancelled = true;
        if (loader != null)
        { loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null)
        { expander.cancel();
        }
        // Asks the service to stop; onDestroy then flags any job that is still running or pending.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
