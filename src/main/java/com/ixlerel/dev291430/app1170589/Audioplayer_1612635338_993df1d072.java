/*
 * Shows a track list with transport controls and drives a bound playback service: it starts that
 * service with action intents and also sets the service's playlist and track fields directly. The
 * playlist is either built at once from resource arrays in onCreate or loaded and expanded by a
 * separate playlist manager service. That service signals through local broadcasts, and the
 * activity collects the finished list with a static take call, syncs it into the playback service
 * and redraws the rows. Playback changes reach the screen through other local broadcasts and a
 * one-second seek-bar poller, and shuffle and repeat modes persist in shared preferences.
 * Context-menu actions set a track as a system sound after permission checks, share text, show
 * track metadata in dialogs, and manage cached downloads.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own item-click listener
 * and context-menu creator for the list adapter, so refreshList passes this three times when it
 * builds the PlaylistAdapter.
 */
public class Audioplayer_1612635338_993df1d072 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator
{
  private static boolean initialized = true;
  /**
   * Shared by every instance of this activity; isParentReachable asks it whether the parent screen
   * can be reached.
   */
  private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
  private int toolbarColor;
  /**
   * Set from the binder in onServiceConnected and cleared in onDestroy; almost every use checks it
   * for null first, because the connection arrives asynchronously after onStart.
   */
  private AudioService audioService;
  private AudioCacheService cacheService;

  /**
   * The list the rows show. It may be replaced whole when the playlist manager broadcasts a loaded
   * or expanded list, and onServiceConnected may swap it for the service's own instance so both
   * sides share one object.
   */
  private Playlist playlist;
  /**
   * True only on a first launch that did not come from the notification (see onCreate);
   * onServiceConnected or refreshList uses it at most once to start track 0, then clears it.
   */
  private boolean shouldAutoPlay;
  /**
   * -1 means the app index has not been looked up yet; onCreate fills it, and the share fallbacks
   * use it to pick the app title.
   */
  int appIndex = -1;
  /**
   * pendingType holds the context-menu group (1 ringtone, 2 notification, 3 alarm) and
   * pendingTrack the row while a permission dialog or the system settings screen is open; -1 in
   * either means nothing is pending. pendingType also serves as the permission request code.
   */
  private int pendingType = -1;
  private int pendingTrack = -1;
  /**
   * Refreshed from the podcast preferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing; several handlers
   * compare it with the no_track string to decide whether a real title is on screen.
   */
  private String statusText;
  /**
   * A single Toast is created lazily and reused, so a new message replaces the old one on screen
   * instead of queuing behind it.
   */
  private Toast toast = null;
  private int primaryColor = 0xDFFFFFFF;     // 87% white
  private int secondaryColor = 0xDFFFFFFF;   // 87% white
  /**
   * True from the moment bindService is called until onStop unbinds. It stops onStart from binding
   * twice and lets onStop unbind even if onServiceConnected has not fired yet.
   */
  private boolean bindRequested = false;
  /**
   * These four flags gate both the context-menu entries built in createContextMenu and the
   * matching handlers in onContextItemSelected; each starts true.
   */
  private boolean ringtoneAllowed = true;
  private boolean notificationAllowed = true;
  private boolean alarmAllowed = true;
  private boolean shareAllowed = true;
  /**
   * When true, onCreateOptionsMenu forces the share item into the toolbar; when false it removes
   * the item.
   */
  private boolean shareMenuEnabled = true;
  /**
   * Records that a refresh animation was asked for before the options menu, and so refreshItem,
   * existed; onCreateOptionsMenu replays it. It is saved across recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist can be
   * expanded and is saved across recreation.
   */
  private boolean needRefresh;
  private boolean playlistExpandable;
  /**
   * The running metadata fetch, kept so the progress dialog's cancel listener and onDestroy can
   * stop it; null when no fetch is running.
   */
  MetadataTask metadataTask;
  /**
   * True while the track-info dialog (id 2) is meant to be open. It is saved across recreation and
   * also makes onCreate load the playlist with a max age of 0.
   */
  boolean showingTrackInfo;
  /**
   * Set when the activity hands over a non-configuration instance and cleared again in onPause.
   */
  private boolean isRetaining;
  protected LinearLayoutManager layoutManager;
  protected RecyclerView recyclerView;
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * Cancelled and dropped in onStop so a reconciliation pass does not outlive the visible
   * activity.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * The refresh menu item whose action view is expanded while the playlist expands; null when the
   * menu has not been built or the item was removed.
   */
  private MenuItem refreshItem;
  private View trackInfoView;
  /**
   * Vertical scroll of the track-info dialog; it is captured in onSaveInstanceState and posted
   * back in onPrepareDialog so the description keeps its place across rotation.
   */
  int trackInfoScrollY;
  /**
   * URI of the last live stream whose lookup produced no result; onPrepareDialog skips a new
   * network lookup for that same URI and shows the info without stream data.
   */
  volatile String lastBadHtml;
  /**
   * The item whose metadata is being fetched for the progress dialog (id 3). It is saved as a
   * parcelable, and a non-null value on restore makes onCreate treat the fetch as still pending.
   */
  AudioItem trackInfoItem;
  /**
   * The trackInfo strings feed the sections of dialog 2; onPrepareDialog hides a section whose
   * string is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoDescription;
  String trackInfoShoutcast;
  private LocalBroadcastManager localBroadcastManager;

  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  /**
   * Toggled on each blink tick; the view takes the old value's visibility before the flip, so
   * visible and invisible alternate.
   */
  private boolean blinkVisible = false;
  /**
   * Created with the activity on the main thread; task callbacks post dialog work through it so
   * removeDialog and showDialog run on that looper.
   */
  private final Handler handler = new Handler();
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Display rotation taken at the end of onCreate.
   */
  private int lastRotation = -1;
  /**
   * Row index from the launching intent's AutoPlayTrack extra, or -1. It takes precedence over
   * shouldAutoPlay and is cleared after one attempt.
   */
  private int autoPlayTrack = -1;


  private boolean serviceBound = false;
  /**
   * Connection for the playback service; onStart binds it, and playTrack binds it again if a play
   * request arrives while unbound.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      // The binder carries a reference to the service; later lines still test audioService for
      // null before using it.
      audioService = (AudioService)((ServiceBinder)paramIBinder).ref.get();
      serviceBound = true;
      // Refresh first so the controls match the service's current state before any playlist
      // handover below.
      refreshControls();
      // A paused track of this list keeps its current time shown steadily instead of blinking.
      if ((audioService != null) && (isPlayingQueue()) && (audioService.getState() == AudioService.PlaybackState.Paused) && (blinkTimer != null))
        blinkTimer.stop();

      if ((playlist != null) && (audioService != null))
      {
        Playlist activePlaylist = audioService.getPlaylist();
        // A service with no list, or an empty one, simply takes this activity's list; trackIndex 0
        // and autostart off mean the handover does not start playback by itself.
        if ((activePlaylist == null) || (activePlaylist.size() == 0))
        {
          audioService.setPlaylist(playlist);
          audioService.trackIndex = 0;
          audioService.setAutoStart(false);
        }
        else if (playlist.matches(activePlaylist))
        {
          playlist = activePlaylist;
          audioService.trackIndex = 0;
          audioService.setAutoStart(false);
          PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
          if (adapter != null)
            adapter.setPlaylist(activePlaylist);
        }

        // Auto-play may start only if the service is idle, or paused on some other list. For
        // example, reopening the screen while this same list is paused gives false, so the paused
        // position is not lost; a stopped service gives true.
        boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
        // An explicit track from the intent wins over the generic start at row 0; both flags are
        // cleared whether or not playback started, so the attempt happens once per creation.
        if (autoPlayTrack >= 0)
        {
          if (canAutoPlay)
            playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          shouldAutoPlay = false;
        }
        else if (shouldAutoPlay)
        {
          if (canAutoPlay)
            playTrack(0);
          shouldAutoPlay = false;
        }
      }
      // Modes are redrawn after binding because getShuffleMode and getRepeatMode can fall back to
      // the service's defaults.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * Set and cleared by cacheConnection's callbacks.
   */
  private boolean cacheBound = false;
  private AudioCacheEventListener cacheListener;
  /**
   * Connection for the cache service. On connect it selects the shared cache file and starts
   * merging this screen's own cache file into it; disconnect drops the listener.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).ref.get();
      cacheBound = true;
      cacheService.selectFile("audio_cache.dat");
      cacheService.startMergeAndDelete("Audioplayer_1612635338_993df1d072_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      cacheBound = false;
      cacheListener = null;
    }
  };

  /**
   * Each tick flips the current-time view between visible and invisible; startBlinking and
   * stopBlinking control the timer, which marks a stopped or preparing track.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public final void run()
    {
      if (currentTimeView != null)
      {
        if (blinkVisible)
          currentTimeView.setVisibility(View.VISIBLE);
        else
          currentTimeView.setVisibility(View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Polls the service once a second while it plays. A position of -1 means none is known, and the
   * label then shows 0:00. The runnable re-posts itself only while isPlaying is true, so pausing
   * ends the chain and refreshControls starts a new one.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if ((audioService != null) && (seekBar != null))
      {
        int i = audioService.getPosition();
        if (i != -1)
        {
          seekBar.setProgress(i);
          setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          seekBar.setProgress(i);
          setCurrentTime("0:00");
        }
        if (audioService.isPlaying())
          seekBar.postDelayed(this, 1000L);
      }
    }
  };

  /**
   * Builds share text from an item's tags. Example: title "Song", artist "A", no album, year
   * "1999", uri "u" gives "Song (A, 1999) u", which is then wrapped in the listening_to string. An
   * item with no title falls back to its uri alone, and a null item gives an empty argument.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);

        // The parenthesis is added only when at least one of artist, album or year is non-empty,
        // and its parts are joined with ", " in that fixed order.
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          title = details + ")";
        }
        // Here title is known to be non-empty, so a space always separates it from the uri.
        if (item.hasUri())
          text = (title.length() > 0 ? title + " " : title) + item.uri;
        else
          text = title;
      }
      else
      {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0))
          text = item.uri;
      }
    }
    return getString(R.string.listening_to, new Object[] { text });
  }

  /**
   * Sets a track as a system sound once storage write permission (0 means granted) is held.
   * Without it, the method shows a rationale dialog or asks directly, with the menu group as
   * request code so onRequestPermissionsResult can finish the job. With it, the group maps to a
   * sound type: 1 to 1 (ringtone), 2 to 2 (notification), 3 to 4 (alarm).
   */
  private void setSoundOrRequest(int paramInt1, int paramInt2)
  {
    this.pendingType = paramInt1;
    this.pendingTrack = paramInt2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface paramDialogInterface, int paramInt)
          {
            // -2 is the negative button, which drops the pending request; -1 is the positive
            // button, which asks for the permission. Any other value also clears the pending
            // fields.
            switch (paramInt)
            {
            case -2:
              pendingType = -1;
              pendingTrack = -1;
              return;

            case -1:
              // pendingType, still 1 to 3 at this point, becomes the request code so the result
              // can be routed by group.
              ActivityCompat.requestPermissions(Audioplayer_1612635338_993df1d072.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingType);
              return;
            }
            pendingType = -1;
            pendingTrack = -1;
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface paramDialogInterface)
          {
            pendingType = -1;
            pendingTrack = -1;
          }
        });
        return;
      }

      // Without a rationale to show, the system prompt comes up directly; pending fields stay set
      // until onRequestPermissionsResult clears them.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, paramInt1);
      return;
    }

    // Unknown groups fall through and only clear the pending fields below.
    switch (paramInt1)
    {
    default:
      break;

    case 1:
      setSound(paramInt2, 1);
      break;

    case 2:
      setSound(paramInt2, 2);
      break;

    case 3:
      setSound(paramInt2, 4);
      break;
    }

    this.pendingType = -1;
    this.pendingTrack = -1;
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist if it is younger than the
   * given age in milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast, and the second one makes the receiver call expandPlaylist.
   */
  private void loadPlaylist(long paramLong)
  {
    Intent localIntent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.LOAD", null, this, Audioplayer_1612635338_993df1d072_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635338_993df1d072_playlist.json");
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Ends a live-stream metadata lookup: it clears the fetch fields, then on the main handler swaps
   * the progress dialog (3) for the info dialog (2). A null or empty result stores the uri in
   * lastBadHtml, so the next request for the same stream skips the lookup.
   */
  private void showTrackInfo(final AudioItem paramAudioItem, final LoadResult paramLoadResult)
  {
    this.metadataTask = null;
    this.trackInfoItem = null;
    if (this.handler != null)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          setTrackInfo(paramAudioItem, paramLoadResult);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          if ((paramLoadResult == null) || (paramLoadResult == LoadResult.empty()))
            lastBadHtml = paramAudioItem.uri;
        }
      });
    }
  }

  /**
   * Fills the dialog fields from a stream result. With data, the title gets the result's
   * description after a blank line, and the stream section lists five lines: online or offline,
   * current and unique listeners, peak, max and bitrate. Without data, only the item title and
   * description remain. Artist, album and year are always emptied, which hides those sections.
   */
  private void setTrackInfo(AudioItem item, LoadResult result)
  {
    String shoutcast;
    if ((result != null) && (result != LoadResult.empty()))
    {
      String separator = System.getProperty("line.separator");
      trackInfoTitle = result.getDescription().length() > 0
              ? item.title + separator + separator + result.getDescription()
              : item.title;
      shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
              + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + separator
              + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + separator
              + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + separator
              + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
    }
    else
    {
      trackInfoTitle = item.title;
      shoutcast = "";
    }
    trackInfoShoutcast = shoutcast;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * In SEQUENTIAL mode the plain shuffle icon is tinted with the secondary colour; in SHUFFLE mode
   * the current drawable is kept and tinted with the primary colour. Any other mode gets the
   * secondary look and returns early.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode paramShuffleMode)
  {
    ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      int color;
      switch (paramShuffleMode) {
        case SEQUENTIAL:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = secondaryColor;
          break;
        case SHUFFLE:
          color = primaryColor;
          break;
        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          return;
      }

      indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies a shuffle mode to both lists. The activity's list is reshuffled first. The service's
   * list is reshuffled only when its order differs from the activity's, or when the activity has
   * none, so a shared or already matching order is not scrambled a second time. The mode is then
   * saved with commit, and a non-empty message shows as a toast; the options menu passes null.
   */
  private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString)
  {
    if (this.playlist != null)
    {
      this.playlist.shuffleMode = paramShuffleMode;
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE)
        this.playlist.shuffle();
    }

    Playlist servicePlaylist = null;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = paramShuffleMode;
      // isSameOrder is only reached when this.playlist is non-null; a null activity list counts as
      // a differing order.
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE
              && (this.playlist != null ? !servicePlaylist.isSameOrder(this.playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }

    updateShuffleIndicator(paramShuffleMode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        // commit writes synchronously, so a getShuffleMode call right after this returns the new
        // value.
        editor.commit();
      }
    }
    String message = paramString;
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * OFF uses the repeat icon in the secondary colour, ALL_TRACKS the same icon in the primary
   * colour, and ONE_TRACK the repeat-one icon in the primary colour.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null)
      switch (repeatMode) {
        case OFF:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
  }

  /**
   * Pushes the repeat mode to the service and to the activity's list, redraws the indicator, saves
   * the mode name under REPEAT_MODE and shows an optional toast.
   */
  private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString) {
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.repeatMode = paramRepeatMode;
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", paramRepeatMode.name());
        editor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument (-1
   * positive, -2 negative); a back press or outside tap goes to the cancel listener.
   */
  private void showConfirmDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(paramString)
            .setPositiveButton(android.R.string.ok, paramOnClickListener)
            .setNegativeButton(android.R.string.cancel, paramOnClickListener)
            .setOnCancelListener(paramOnCancelListener)
            .create()
            .show();
  }

  /**
   * Shows play or pause, never both. Playing counts only when the service is playing this
   * activity's list, so another list playing in the background still shows the play button here.
   * The buttons are looked up lazily, because onCreate may run before the controls exist.
   */
  private void updateControls(boolean isPlaying) {
    isPlaying = (isPlaying) && (isPlayingQueue());
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      if (!isPlaying)
        this.playButton.setVisibility(View.VISIBLE);
      else
        this.playButton.setVisibility(View.GONE);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      if (!isPlaying)
        this.pauseButton.setVisibility(View.GONE);
      else
        this.pauseButton.setVisibility(View.VISIBLE);
  }

  private boolean cachedFileExists(String path)
  {
    // False without a cache service or with a null or empty path; otherwise the service turns the
    // stored path into a file path, which is then checked on disk.
    return (cacheService != null) && (path != null) && (path.length() > 0)
            && new File(cacheService.getFilePath(path)).exists();
  }

  private boolean differsFromLastBad(String paramString)
  {
    // A null uri gives false, so onPrepareDialog shows such an item's info without a lookup.
    return (paramString != null) && (!paramString.equals(lastBadHtml));
  }

  /**
   * Asks the user to grant the write-settings permission. On OK it opens the system screen for
   * this package with request code 50, and onActivityResult then retries the pending request.
   */
  private void requestWriteSettings(int paramInt1, int paramInt2) {
    this.pendingType = paramInt1;
    this.pendingTrack = paramInt2;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        switch (paramInt)
        {
        case -2:
          pendingType = -1;
          pendingTrack = -1;
          return;

        case -1:
          Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          localIntent.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
          startActivityForResult(localIntent, 50);
          return;
        }
        pendingType = -1;
        pendingTrack = -1;
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface paramDialogInterface)
      {
        pendingType = -1;
        pendingTrack = -1;
      }
    });
  }

  // Hands the freshly loaded playlist to the audio service, keeping the service's current track selected.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // The early return leaves the service untouched when there is nothing to hand over or no bound
    // service.
    if ((audioService == null) || (newPlaylist == null))
      return;
    Playlist servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null)
    {
      Playlist.prepare();
      // When the service still holds the activity's current list object, the index search is
      // skipped and only the playback state is copied.
      if (!servicePlaylist.sameAs((Object) playlist))
      {
        // A new list that does not match the service's list is not given to it.
        if (!servicePlaylist.matches(newPlaylist))
          return;
        int index = servicePlaylist.getCurrentIndex();
        // The service's own index is kept when it points at the item now playing; otherwise the
        // playing item is searched in the new list, first by item and then by uri. Example: the
        // item sits at row 5 of the new list, so index 5 is selected. -1 leaves the new list's
        // index as it was.
        if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
        {
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null)
          {
            index = newPlaylist.indexOf(currentItem);
            if (index == -1)
              index = newPlaylist.indexOf(currentItem.uri);
          }
          else
          {
            index = -1;
          }
        }
        if (newPlaylist.isValidIndex(index))
          newPlaylist.setCurrentIndex(index);
      }
      // Copying the state lets the list rows show whether the selected track is playing or paused.
      newPlaylist.playbackState = audioService.getState();
    }
    audioService.setPlaylist(newPlaylist);
    // trackIndex is reset to 0 after every playlist handover here, as in the other handover spots.
    audioService.trackIndex = 0;
  }

  /**
   * Empty or null messages are ignored. Duration 0 is the short toast length.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", 0);
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  /**
   * Validates the request and then leaves the work to SetRingtoneService, which gets the item, the
   * playlist folder and the type (1 ringtone, 2 notification, 4 alarm). It refuses without mounted
   * external storage, with no list, with an invalid row, for live streams, and for ringtones on
   * devices without telephony, each time with a long toast.
   */
  private void setSound(int paramInt1, int paramInt2) {
    if (isStorageMounted()) {
      if (playlist != null) {
        AudioItem localAudioItem = null;
        if (playlist.isValidIndex(paramInt1)) {
          localAudioItem = playlist.getItem(paramInt1);
        }
        if (localAudioItem != null) {
          if (localAudioItem.source.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getSoundName(paramInt2) }), 1).show();
            return;
          }
          if ((!hasTelephony()) && (paramInt2 == 1)) {
            Toast.makeText(
                    this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    1).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", localAudioItem);
          intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", paramInt2);
          startService(intent);
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else {
      Toast.makeText(this,
              getString(R.string.unable_to_set_no_external_storage,
                      new Object[] { getSoundName(paramInt2) }), 1)
              .show();
    }
  }

  /**
   * -1 means no colour was given: primary is then read from the toolbar theme, and it stays as it
   * was if the theme attribute is missing. Secondary starts equal to primary and is replaced by a
   * blend of the toolbar theme with primary when that theme exists. Buttons and time texts get
   * primary. Both indicators get secondary whatever the mode, until updateShuffleIndicator and
   * updateRepeatIndicator next recolour them.
   */
  private void applyThemeColor(int paramInt) {
    if (paramInt == -1) {
      int i = ThemeUtils.findThemeRes(this, R.attr.toolbar_theme);
      if (i != 0) {
        paramInt = ThemeUtils.readColor(ThemeUtils.resolveTheme(this, i));
        this.primaryColor = paramInt;
      }
    } else {
      this.primaryColor = paramInt;
    }
    this.secondaryColor = this.primaryColor;
    int i = ThemeUtils.findThemeRes(this, R.attr.toolbar_theme);
    if (i != 0) {
      paramInt = ThemeUtils.blendColor(
              ThemeUtils.resolveTheme(this, i),
              this.primaryColor);
      this.secondaryColor = paramInt;
    }

    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) {
      play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleTextView = (TextView) findViewById(R.id.track_title);
    if (titleTextView != null) {
      titleTextView.setTextColor(primaryColor);
    }
    TextView currentTimeText = (TextView) findViewById(R.id.time_current);
    if (currentTimeText != null) {
      currentTimeText.setTextColor(primaryColor);
    }
    ImageView prev = (ImageView) findViewById(R.id.prev);
    if (prev != null) {
      prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView next = (ImageView) findViewById(R.id.next);
    if (next != null)
      next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView totalTimeText = (TextView) findViewById(R.id.time_total);
    if (totalTimeText != null)
      totalTimeText.setTextColor(primaryColor);
  }

  /**
   * Looks the view up lazily and does nothing if the layout has no total-time view.
   */
  private void setTotalTime(String paramString) {
    if (totalTimeView == null)
      totalTimeView = ((TextView)findViewById(R.id.time_total));
    if (totalTimeView != null)
      totalTimeView.setText(paramString);
  }

  /**
   * Starts playback of a row. The list's index moves first so the row highlights. The item comes
   * from the adapter, and with no adapter, no item or no service nothing is started. The play
   * intent carries the row as TRACK_INDEX. titleView is dropped so the next setTrackTitle looks
   * the view up again. An unbound service is bound here; a bound one gets an immediate control
   * refresh.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem startingItem = null;
    if (adapter != null)
      startingItem = (AudioItem)adapter.getItem(position);
    if ((startingItem != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.trackIndex = 0;
      audioService.setAutoStart(false);
      Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      localIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
      startService(localIntent);
      titleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(localIntent, serviceConnection, 1);
      } else {
        refreshControls();
      }
    }
  }

  private void setCurrentTime(String paramString) {
    if (currentTimeView == null)
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (currentTimeView != null)
      currentTimeView.setText(paramString);
  }

  /**
   * Gives the constant "audio_event".
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Turns a sound type into its display name. Only 1 (ringtone), 2 (notification) and 4 (alarm)
   * are valid; any other value throws IllegalArgumentException.
   */
  private String getSoundName(int paramInt)
  {
    int i;
    switch (paramInt) {
    default:
      throw new IllegalArgumentException("Invalid type: " + String.valueOf(paramInt));
    case 4:
      i = R.string.alarm_sound;
      break;
    case 2:
      i = R.string.notification_sound;
      break;
    case 1:
      i = R.string.ringtone;
    }

    return getString(i);
  }

  private void setTrackTitle(String paramString)
  {
    // statusText is recorded before the view lookup, so the text survives even when the title view
    // is missing.
    this.statusText = paramString;
    if (this.titleView == null)
      this.titleView = ((TextView)findViewById(R.id.track_title));
    if (this.titleView != null)
      this.titleView.setText(paramString);
  }

  /**
   * Asks the playlist manager to rebuild the list from the resource arrays and save it afterwards.
   * The template list, with the current shuffle and repeat modes, is placed in the manager's
   * static pending slot before the service starts. The result arrives as PLAYLIST_EXPANDED or
   * ERROR, and both stop the refresh animation started here.
   */
  private void expandPlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1612635338_993df1d072_PlaylistManager.class);
    Playlist.PlaylistExpander playExpander = new Playlist.PlaylistExpander(this);
    playExpander.key = "Audioplayer_1612635338_993df1d072/playlist_6";
    playExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
    playExpander.shuffleMode = getShuffleMode();
    playExpander.repeatMode = getRepeatMode();
    playExpander.ownerClass = getClass().getName();
    Audioplayer_1612635338_993df1d072_PlaylistManager.setPendingPlaylist(playExpander.build());
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612635338_993df1d072_track_files);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612635338_993df1d072_track_titles);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612635338_993df1d072_track_descriptions);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612635338_993df1d072_track_types);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635338_993df1d072_playlist.json");
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    startRefreshAnimation();
  }

  /**
   * Puts this.playlist into the list: the first call creates the adapter with this activity as
   * listeners, later calls only swap the list. The saved scroll position is then restored. It
   * repeats the auto-play rule of onServiceConnected, so auto-play works whichever arrives last,
   * the list or the service connection. The explicit track path falls through to clear
   * shouldAutoPlay as well.
   */
  private void refreshList() {
    if (this.recyclerView == null)
      return;
    if (this.recyclerView.getAdapter() == null) {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1612635338_993df1d072));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(this.playlist);
    }
    restoreListPosition();
    if ((this.playlist == null) || (this.audioService == null))
      return;
    if (this.autoPlayTrack >= 0) {
      boolean useMatch = this.playlist.matches(this.audioService.getPlaylist());
      // Same rule as in onServiceConnected: play only if the service is stopped, or paused on a
      // different list.
      if (this.audioService.isStopped() || (this.audioService.isPaused() && !useMatch))
        playTrack(this.autoPlayTrack);
      this.autoPlayTrack = -1;
    } else {
      if (!this.shouldAutoPlay)
        return;
      boolean useMatch = this.playlist.matches(this.audioService.getPlaylist());
      if (this.audioService.isStopped() || (this.audioService.isPaused() && !useMatch))
        playTrack(0);
    }
    this.shouldAutoPlay = false;
  }

  private SharedPreferences getPrefs() {
    // One private preferences file (mode 0) holds the shuffle and repeat modes under PLAYLIST_MODE
    // and REPEAT_MODE.
    return getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", 0);
  }

  /**
   * The saved preference wins. Because getSavedRepeatMode falls back to OFF whenever the
   * preferences exist, the list and service fallbacks below apply only when getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
    if (repeatMode == null)
    {
      if (this.playlist != null) {
        repeatMode = this.playlist.repeatMode;
      } else {
        if (this.audioService != null) {
          repeatMode = this.audioService.getDefaultRepeatMode();
        } else {
          repeatMode = Playlist.RepeatMode.OFF;
        }
      }
    }

    return repeatMode;
  }

  /**
   * Same order as getRepeatMode: the saved value (SEQUENTIAL by default), then the list's mode,
   * then the service default, then SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
    if (shuffleMode == null)
    {
      if (this.playlist != null) {
        shuffleMode = this.playlist.shuffleMode;

      } else {
        if (this.audioService != null) {
          shuffleMode = this.audioService.getDefaultShuffleMode();
        } else {
          shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
      }
    }

    return shuffleMode;
  }

  private Playlist.RepeatMode getSavedRepeatMode() {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences prefs = this.getPrefs();
    if (prefs != null) {
      String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      // valueOf needs the stored name to be a RepeatMode constant, or it throws.
      repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
    }
    return repeatMode;
  }

  private Playlist.ShuffleMode getSavedShuffleMode() {
    Playlist.ShuffleMode shuffleMode = null;
    SharedPreferences prefs = this.getPrefs();
    if (prefs != null) {
      String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      // The stored name must be a ShuffleMode constant for valueOf to succeed.
      shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
    }
    return shuffleMode;
  }

  /**
   * Reads listIndex from this activity's own preferences, 0 if it was never saved, and scrolls
   * that row into view.
   */
  private void restoreListPosition()
  {
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      int i = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null)
        this.layoutManager.scrollToPosition(i);
    }
  }

  /**
   * Saves the first fully visible row, with -1 (none fully visible) stored as 0, plus the list's
   * playback state and current index, in this activity's own preferences.
   */
  private void saveListPosition()
  {
    if (this.layoutManager == null)
      return;
    int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
    if (i == -1)
      i = 0;
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        if (this.playlist != null)
        {
          String str = this.playlist.playbackState.name();
          localEditor.putString("playerState", str);
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }

  /**
   * True only when the service is bound, this activity has a list and Playlist.matches accepts the
   * service's list. Most UI updates and every broadcast in AudioServiceReceiver are gated on it.
   */
  private boolean isPlayingQueue()
  {
    boolean bool = false;
    if (audioService != null)
    {
      Playlist local = playlist;
      if (local != null)
      {
        Playlist queue = audioService.getPlaylist();
        bool = local.matches(queue);
      }
    }

    return bool;
  }

  private boolean canWriteSettings()
  {
    // Below API 23 there is no separate write-settings grant, so it counts as held.
    return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
  }

  private boolean hasTelephony()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager counts as telephony present; phone type 0 (no radio) counts as
    // none, which hides and blocks the ringtone option.
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
  }

  private static boolean isStorageMounted()
  {
    // External storage must be in the mounted state for setSound to proceed.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view while the playlist is being expanded.
   */
  private void startRefreshAnimation()
  {
    if (this.refreshItem != null)
    {
      android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      this.startProgressWhenReady = false;
    }
    else
    {
      // The menu item does not exist yet; start once the options menu is created.
      this.startProgressWhenReady = true;
    }
  }

  /**
   * Collapses the action view if the item exists and always clears the deferred request, so a menu
   * built later does not restart the animation.
   */
  private void stopRefreshAnimation()
  {
    if (this.refreshItem != null)
      android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
    this.startProgressWhenReady = false;
  }

  /**
   * Rebuilds the control bar from the service. The seek bar is looked up again every time because
   * onStop drops it. When the service is missing or plays another list, the bar shows an idle
   * state: disabled, 0:00, no_track title, blinking time, rows redrawn. Otherwise it sets max,
   * position and totals from the current track, keeps a real title already shown, restarts the
   * one-second poller while playing, and attaches the seek listener.
   */
  private void refreshControls()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar == null)
      return;
    if ((this.audioService == null) || (!isPlayingQueue()))
    {
      this.seekBar.setEnabled(false);
      this.seekBar.setProgress(0);
      updateControls(false);
      setCurrentTime("0:00");
      setTotalTime("0:00");
      setTrackTitle(getString(R.string.no_track));
      startBlinking();
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
      return;
    }

    this.seekBar.setEnabled(true);
    if (this.audioService.hasCurrentTrack())
    {
      this.seekBar.setMax(this.audioService.getDuration());
      // Only an empty or no_track title is replaced, so text from a NOW_PLAYING_TEXT broadcast is
      // not overwritten.
      if ((this.titleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track))))
      {
        setTrackTitle(this.audioService.getCurrentTitle());
      }

      String str;
      int i = this.audioService.getPosition();
      if (i != -1)
      {
        this.seekBar.setProgress(i);
        str = TimeFormatter.format(i);
      }
      else
      {
        this.seekBar.setProgress(0);
        str = "0:00";
      }
      setCurrentTime(str);

      int duration = this.audioService.getDuration();
      // A duration of -1 means unknown and is shown as 0:00.
      setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

      if (this.audioService.isPlaying())
        this.seekBar.postDelayed(progressUpdater, 1000L);
    }
    else
    {
      this.seekBar.setProgress(0);
    }

    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
      {
        // Only drags by the user seek, and only when the service plays this list; the time label
        // follows the thumb in both cases.
        if ((paramBoolean) && (audioService != null))
        {
          if (isPlayingQueue())
            audioService.seekTo(paramInt);

          String currentTime = TimeFormatter.format(paramInt);
          setCurrentTime(currentTime);
        }
      }

      @Override
      public final void onStartTrackingTouch(SeekBar paramSeekBar)
      {
      }

      @Override
      public final void onStopTrackingTouch(SeekBar paramSeekBar)
      {
      }
    });
    updateControls(this.audioService.isPlaying());
  }

  /**
   * Hands this.playlist to the manager through the static pending slot and starts a save; the
   * PLAYLIST_SAVED broadcast that follows is ignored by the receiver.
   */
  private void savePlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.action.SAVE", null, this, Audioplayer_1612635338_993df1d072_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635338_993df1d072_playlist.json");
    Audioplayer_1612635338_993df1d072_PlaylistManager.setPendingPlaylist(this.playlist);
    startService(localIntent);
  }

  /**
   * Redraws both indicators from the effective modes, which come from preferences first.
   */
  private void updateIndicators()
  {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  private void stopBlinking()
  {
    if (blinkTimer != null)
      blinkTimer.stop();
  }

  private void startBlinking() {
    // Needs currentTimeView to have been looked up already, and otherwise does nothing. The view
    // is made visible so each blink cycle starts shown.
    if ((blinkTimer == null) || (currentTimeView == null)) return;
    blinkTimer.start();
    currentTimeView.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onItemClick(int position)
  {
    // Negative positions, such as a row being removed, are ignored.
    if (position < 0)
      return;
    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
  }

  @Override
  public final void createContextMenu(ContextMenu menu, int position)
  {
    if ((playlist != null) && (playlist.isValidIndex(position))) {
      AudioItem selectedItem = playlist.getItem(position);
      if (selectedItem != null) {
        menu.setHeaderTitle(selectedItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneAllowed) && (hasTelephony())) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1612635338_993df1d072_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    // Reachability is decided by the shared helper with the "material" argument.
    return activityHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 50 is the code used by requestWriteSettings. If the permission is now granted and a request
    // is pending, setSoundOrRequest runs again, which may still ask for storage permission;
    // otherwise the pending request is dropped.
    if (requestCode == 50)
      if (canWriteSettings())
      {
        if ((pendingType != -1) && (pendingTrack != -1))
          setSoundOrRequest(pendingType, pendingTrack);
      }
      else
      {
        pendingType = -1;
        pendingTrack = -1;
      }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
    }
    int id = view.getId();
    if (id == R.id.play) {
      if (audioService != null) {
        // The service gets the list again before every play so it plays what this screen shows.
        audioService.setPlaylist(playlist);
        audioService.trackIndex = 0;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
        startService(intent);
        getEventName();
        getActivityTitleForAnalytics();
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.prev) {
      // When another list is playing, prev and next only move this list's selection, so the
      // running playback is not disturbed.
      if (isPlayingQueue()) {
        startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.next) {
      if (isPlayingQueue()) {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.indicator_shuffle) {
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
      // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
      // toast.
      Playlist.RepeatMode mode = getRepeatMode();
      switch (mode) {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    int track = item.getItemId();
    // An item id of -1 carries no row, so the superclass handles the selection.
    if (track == -1) {
      return super.onContextItemSelected(item);
    }
    int type = item.getGroupId();
    Intent intent;
    switch (type) {
      case 1:
        if (!ringtoneAllowed) return true;
        // Write-settings permission is checked before the storage permission; without it the
        // system settings screen opens first.
        if (canWriteSettings()) {
          setSoundOrRequest(1, track);
        } else {
          requestWriteSettings(1, track);
        }
        break;
      case 2:
        if (!notificationAllowed) return true;
        if (canWriteSettings()) {
          setSoundOrRequest(2, track);
        } else {
          requestWriteSettings(2, track);
        }
        break;
      case 3:
        if (!alarmAllowed) return true;
        if (canWriteSettings()) {
          setSoundOrRequest(3, track);
        } else {
          requestWriteSettings(3, track);
        }
        break;
      case 4:
        if (!shareAllowed) return true;
        // intent stays null when there is no list or item, and then nothing is started.
        intent = null;
        if (playlist != null) {
          AudioItem selectedItem = playlist.getItem(track);
          if (selectedItem != null) {
            String sharedText = buildNowPlayingText(selectedItem);
            // buildNowPlayingText wraps even an empty part in listening_to; an empty result falls
            // back to the app title.
            if (sharedText.length() == 0) {
              sharedText = getString(R.string.listening_to, AppTitles.getTitle(this, appIndex));
            }
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
            intent = shareIntent;
          } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        if (intent != null) {
          startActivity(intent);
        }
        break;
      case 6:
        if (playlist == null) return true;
        AudioItem infoItem = playlist.getItem(track);
        if (infoItem != null) {
          // The progress dialog (id 3) starts the actual fetch in onPrepareDialog, using
          // trackInfoItem.
          trackInfoItem = infoItem;
          showDialog(3);
        }
        break;
      case 11:
        if (playlist == null) return true;

        AudioItem downloadItem = playlist.getItem(track);
        // Only downloadable items that are not live streams are fetched.
        if ((downloadItem == null) || (!downloadItem.isDownloadable()) || (downloadItem.source.isLive()))
          return true;

        // Fresh request codes keep each PendingIntent distinct from earlier ones with equal
        // intents, so an older pending play is not replaced.
        int requestCode = RequestCodes.next();
        String title = downloadItem.title;
        Intent playIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY", null, this, AudioService.class);
        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", track);
        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
        if (playlist != null) {
          playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612635338_993df1d072_PlaylistManager.getPrefix());
        if ((title != null) && (!title.isEmpty())) {
          playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
        }
        // A pending load intent for the saved playlist file travels inside the play intent, next
        // to the playlist id and the manager prefix.
        Intent loadIntent = Audioplayer_1612635338_993df1d072_PlaylistManager.createLoadIntent(this, "Audioplayer_1612635338_993df1d072_playlist.json");
        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
        // The play intent is wrapped as a PendingIntent for the cache service to fire when the
        // download finishes; if it cannot be created, the user gets an error toast and nothing
        // downloads.
        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
        if (autoplayIntent == null) {
          Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          return true;
        }
        // A bound cache service is called directly; otherwise a DOWNLOAD intent with the same uri
        // and autoplay extras starts it.
        if (cacheService != null) {
          cacheService.download(downloadItem.uri, false, true, autoplayIntent);
        } else {
          intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", downloadItem.uri);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", autoplayIntent);
          startService(intent);
        }
        getEventName();
        getActivityTitleForAnalytics();
        break;
      case 12:
        if (playlist == null) return true;

        final AudioItem cacheItem = playlist.getItem(track);
        if ((cacheItem == null) || (!cacheItem.isDownloadable()) || (cacheItem.source.isLive()))
          return true;

        // Without a bound cache service the download starts by intent with AUTOPLAY false; a bound
        // one just queues the uri.
        if (cacheService == null) {
          intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", cacheItem.uri);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
          startService(intent);
        } else {
          cacheService.enqueueDownload(cacheItem.uri);
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it the choice is ignored.
        if ((playlist == null) || (cacheService == null)) {
          return true;
        }

        AudioItem cancelItem = playlist.getItem(track);
        if (cancelItem != null) {
          cacheService.cancelDownload(cancelItem.uri);
        }
        break;
      case 14:
      case 15:
        playTrack(track);
        getEventName();
        getActivityTitleForAnalytics();
        break;
      case 16:
        if ((audioService == null) || (playlist == null)) return true;

        // Pause and stop act only when the service plays this list and Playlist.isEditable accepts
        // the row.
        if ((playlist.matches(audioService.getPlaylist())) && (playlist.isEditable(track))) {
          audioService.trackIndex = 0;
          audioService.setAutoStart(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if ((audioService == null) || (playlist == null)) return true;

        if ((playlist.matches(audioService.getPlaylist())) && (playlist.isEditable(track))) {
          audioService.trackIndex = 0;
          audioService.setAutoStart(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18:
        if ((audioService == null) || (playlist == null)) return true;

        // On the playing list the service also seeks to 0; in every case the cached progress for
        // the row's uri is reset when a cache service exists. Rows are redrawn only if something
        // changed.
        boolean progressReset = false;
        if ((playlist.matches(audioService.getPlaylist())) && (playlist.isEditable(track))) {
          audioService.trackIndex = 0;
          audioService.setAutoStart(false);
          audioService.seekTo(0);
          if (cacheService != null) {
            cacheService.setItemProgress(playlist.getUri(track), 0);
          }
          progressReset = true;
        } else if (cacheService != null) {
          cacheService.setItemProgress(playlist.getUri(track), 0);
          progressReset = true;
        }

        if (progressReset) {
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (playlist == null) return true;

        final AudioItem deleteItem = playlist.getItem(track);
        if (deleteItem == null) return true;

        // As with downloads, an unbound cache service is reached through a DELETE intent and a
        // bound one through a direct call.
        if (cacheService == null) {
          intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", deleteItem.uri);
          startService(intent);
        } else {
          cacheService.deleteFile(deleteItem.uri);
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1612635338_993df1d072_activity_title);

    ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.music_controls);
      // -1 keeps the inflated root's own id instead of giving it the stub's id.
      viewStub.setInflatedId(-1);
      View inflated = viewStub.inflate();
      if (inflated == null) {
        // If inflation yields nothing, the stub is hidden so it takes no space.
        viewStub.setVisibility(View.GONE);
      }
    }

    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      shuffleIndicator.setOnClickListener(this);
    }
    ImageButton defaultRepeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (defaultRepeatButton != null) {
      defaultRepeatButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    // The layout must contain the recycler, because it is used here without a null check.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (appIndex == -1) {
      appIndex = AppTitles.getIndex(this);
    }

    boolean refreshPressed = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved trackInfoItem means a metadata fetch was under way, which also forces a fresh
      // playlist load below.
      if (trackInfoItem != null)
        refreshPressed = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    boolean fromNotification = false;
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    // Auto-play is for a first launch only: rotation or a return from the notification must not
    // restart playback.
    shouldAutoPlay = savedInstanceState == null && !fromNotification;
    // When the manager is not already restoring, expandable lists are loaded from the saved file,
    // with max age 0 if the info dialog is involved and otherwise 86400000 ms (24 hours). Plain
    // lists are built at once from the four resource arrays.
    if (!Audioplayer_1612635338_993df1d072_PlaylistManager.isRestoring(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612635338_993df1d072_track_types, R.array.Audioplayer_1612635338_993df1d072_track_files);
      if (playlistExpandable) {
        needRefresh = true;
        loadPlaylist(showingTrackInfo || refreshPressed ? 0L : 86400000L);
      } else {
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.key = "Audioplayer_1612635338_993df1d072/playlist_6";
        Playlist.PlaylistExpander builder = playlistExpander.fromResources(this, R.array.Audioplayer_1612635338_993df1d072_track_files, R.array.Audioplayer_1612635338_993df1d072_track_titles, R.array.Audioplayer_1612635338_993df1d072_track_descriptions, R.array.Audioplayer_1612635338_993df1d072_track_types);
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = this.getClass().getName();
        playlist = builder.build();
        this.refreshList();
      }
    } else {
      // While the manager is restoring, no new load starts. Only a fresh start works out
      // expandability again, and a running refresh shows its animation.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612635338_993df1d072_track_types, R.array.Audioplayer_1612635338_993df1d072_track_files);
        needRefresh = playlistExpandable;
      }
      if (Audioplayer_1612635338_993df1d072_PlaylistManager.isRefreshing(this)) {
        startRefreshAnimation();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadInto(this, contentAd);
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
    // -1 makes applyThemeColor take its colours from the toolbar theme.
    applyThemeColor(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 3:
        ProgressDialog localProgressDialog = new ProgressDialog(this);
        localProgressDialog.setMessage(getString(R.string.getting_track_info));
        localProgressDialog.setIndeterminate(true);
        localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface paramDialogInterface)
          {
            if (metadataTask != null)
            {
              metadataTask.cancel(true);
              metadataTask = null;
              trackInfoItem = null;
              removeDialog(3);
            }
          }
        });
        dialog = localProgressDialog;
        break;
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.audio_context_menu_track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                  @Override
                  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
                  {
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                  @Override
                  public final void onCancel(DialogInterface paramDialogInterface)
                  {
                    showingTrackInfo = false;
                  }
                })
                .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (needRefresh) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadInto(this, contentAd);
  }

  @Override
  public void onDestroy() {
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    stopBlinking();

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    Intent intent;
    String noTrack;
    AudioItem currentAudioItem;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.share:
        noTrack = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
          String currentTitle = audioService.getCurrentTitle();
          // A title equal to no_track is treated as none, so "listening to" is not built around
          // placeholder text.
          if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track)))) {
            noTrack = getString(R.string.listening_to, currentTitle);
          }
          currentAudioItem = audioService.getCurrentItem();
          if ((currentAudioItem != null) && (currentAudioItem.hasUri())) {
            if (noTrack.length() > 0) {
              noTrack = noTrack + " ";
            }
            noTrack = noTrack + currentAudioItem.uri;
          }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
          currentAudioItem = playlist.getCurrentItem();
          noTrack = buildNowPlayingText(currentAudioItem);
        }

        if (noTrack.length() == 0) {
          noTrack = getString(R.string.listening_to, AppTitles.getTitle(this, appIndex));
        }
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, noTrack);
        startActivity(intent);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.stop:
        handled = true;
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      default:
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the scroll position at every pause so refreshList can restore it.
    saveListPosition();
    isRetaining = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 2:
        if ((showingTrackInfo) && (trackInfoView != null)) {
          TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            String title;
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              title = trackInfoTitle;
            } else {
              title = getString(R.string.track_has_no_title);
            }
            titleText.setText(title);
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              final ScrollView scrollView2 = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView2 != null) {
                // Posted because the scroll view has not laid out the new text yet, and an
                // immediate scrollTo would be clamped.
                scrollView2.post(new Runnable() {
                  @Override
                  public final void run() {
                    scrollView2.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
        return;

      case 3:
        final AudioItem pendingItem = trackInfoItem;
        if (pendingItem != null) {
          // Live streams go through ResolveCallback unless this uri is the last one that produced
          // nothing, in which case the info shows at once with an empty result.
          if (pendingItem.source.isLive()) {
            if (differsFromLastBad(pendingItem.uri)) {
              trackInfoItem = pendingItem;
              ResolveCallback.Listener resolveListener = new ResolveCallback.Listener() {
                @Override
                public void onResolved(LoadResult result) {
                  showTrackInfo(pendingItem, result);
                }
              };
              ResolveCallback resolveCallback = new ResolveCallback(resolveListener);
              metadataTask = resolveCallback;
              resolveCallback.execute(new String[] { pendingItem.uri });
            } else {
              showTrackInfo(pendingItem, LoadResult.empty());
            }
            return;
          }
          trackInfoItem = pendingItem;
          // Shared by the asset and cache fetches: it clears the fetch fields, then on the main
          // handler swaps dialog 3 for dialog 2 with the tags found.
          MetadataTask.Listener callback = new MetadataTask.Listener() {
            @Override
            public void onMetadataLoaded(final String title, final String artist, final String album, final String year) {
              metadataTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(3);
                    // A tag title that is null or empty falls back to the item's own title.
                    trackInfoTitle = (title != null) && (title.length() > 0) ? title : pendingItem.title;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = pendingItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          };
          // Asset tracks are opened from the APK, prefixed with the playlist folder when one is
          // set; an IOException still shows the info dialog, but without tags.
          if (pendingItem.isAsset()) {
            AssetFetchTask assetTask = new AssetFetchTask(callback);
            metadataTask = assetTask;
            try {
              String path = pendingItem.uri;
              String folder = playlist != null ? playlist.folder : null;
              if ((folder != null) && (!"".equals(folder)))
                path = folder + "/" + path;
              assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            } catch (IOException e) {
              e.printStackTrace();
              metadataTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(3);
                    setTrackInfo(pendingItem, null);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
            return;
          }
          // Other items are fetched by uri through the cache task.
          CacheFetchTask cacheTask = new CacheFetchTask(callback);
          metadataTask = cacheTask;
          cacheTask.execute(new String[] { pendingItem.uri });
          return;
        }
        // With no item, the progress dialog is just removed.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override
            public final void run() {
              removeDialog(3);
            }
          });
        }
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null)
    {
      SubMenu localSubMenu = menuItem.getSubMenu();
      if (localSubMenu != null)
      {
        MenuItem shuffleMenuItem = localSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (shuffleMenuItem != null)
          shuffleMenuItem.setChecked(true);
      }
    }

    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null)
    {
      SubMenu localSubMenu = repeatMenuItem.getSubMenu();
      if (localSubMenu != null)
      {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int j = R.id.repeat_mode_off;
        switch (repeatMode)
        {
          case ONE_TRACK:
            j = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            j = R.id.repeat_mode_all;
            break;
          default:
            break;
        }
        MenuItem checkedItem = localSubMenu.findItem(j);
        if (checkedItem != null)
          checkedItem.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1:
      if (grantResults.length > 0 && grantResults[0] == 0)
        setSound(pendingTrack, 1);
      break;
    case 2:
      if (grantResults.length > 0 && grantResults[0] == 0)
        setSound(pendingTrack, 2);
      break;
    case 3:
      if (grantResults.length > 0 && grantResults[0] == 0)
        setSound(pendingTrack, 4);
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }

    this.pendingType = -1;
    this.pendingTrack = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      AdManager.resume();
      PlaylistStatus status = Audioplayer_1612635338_993df1d072_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that a configuration change is retaining state; onPause resets it.
    isRetaining = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefresh);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if ((!serviceBound) && (!bindRequested)) {
      bindRequested = true;
      Intent serviceIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter audioServiceIntentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
      audioServiceIntentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceIntentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
      audioServiceIntentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
      audioServiceIntentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
      audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneIntentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
      ringtoneIntentFilter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
      ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter playlistIntentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistIntentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistIntentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistIntentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistIntentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.ERROR");
      playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        localBroadcastManager.registerReceiver(playlistReceiver, playlistIntentFilter);
      }
    }
    refreshControls();
  }

  @Override
  public void onStop() {
    super.onStop();
    if ((playlistExpandable) && (!Audioplayer_1612635338_993df1d072_PlaylistManager.isSaved(this))) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if ((serviceBound) || (bindRequested)) {
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    titleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  @Override
  protected void onToolbarSwatchReady(int primaryColor, int secondaryColor)
  {
    if (primaryColor != -1)
    {
      toolbarColor = primaryColor;
      LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
      if (layout != null)
        layout.setBackgroundColor(toolbarColor);
    }

    applyThemeColor(secondaryColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Registered in onStart for the ringtone service's success and error broadcasts.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver {
    public SetRingtoneReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Handles playlist manager results. LOADED and EXPANDED both replace the list while keeping the
   * current modes, sync it into the service and redraw. LOADED also saves and refreshes controls,
   * and EXPANDED stops the animation. NOT_LOADED falls back to expansion, and an ERROR with
   * ERROR_EXPANDING stops the animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    public PlaylistManagerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean refreshedService;
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        refreshedService = true;
        // Worked out against the list about to be replaced: false with no service, or when the
        // service holds some other list; true when the service has no list or one matching the old
        // list. The service then follows the refreshed version of what it was already playing.
        if ((Audioplayer_1612635338_993df1d072.this.audioService == null)
                || ((Audioplayer_1612635338_993df1d072.this.audioService.getPlaylist() != null)
                && (!Audioplayer_1612635338_993df1d072.this.audioService.getPlaylist().matches(Audioplayer_1612635338_993df1d072.this.playlist)))) {
          refreshedService = false;
        }
        // Modes are read before the swap, because the fallbacks may consult the old list; the
        // user's choice then carries into the new one.
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

        Playlist loadedPlaylist = Audioplayer_1612635338_993df1d072_PlaylistManager.takePlaylist();
        if (loadedPlaylist != null) {
          Audioplayer_1612635338_993df1d072.this.playlist = loadedPlaylist;
          Audioplayer_1612635338_993df1d072.this.playlist.repeatMode = currentRepeatMode;
          Audioplayer_1612635338_993df1d072.this.playlist.shuffleMode = currentShuffleMode;
          Audioplayer_1612635338_993df1d072.this.syncServicePlaylist(Audioplayer_1612635338_993df1d072.this.playlist);
          Audioplayer_1612635338_993df1d072.this.refreshList();
          Audioplayer_1612635338_993df1d072.this.updateIndicators();
          Audioplayer_1612635338_993df1d072.this.savePlaylist();
          if (refreshedService) {
            Audioplayer_1612635338_993df1d072.this.audioService.setPlaylist(Audioplayer_1612635338_993df1d072.this.playlist);
            Audioplayer_1612635338_993df1d072.this.audioService.trackIndex = 0;
          }

          Audioplayer_1612635338_993df1d072.this.refreshControls();
          // A paused track of this list keeps its time shown steadily, as in onServiceConnected.
          if ((Audioplayer_1612635338_993df1d072.this.audioService != null) && (Audioplayer_1612635338_993df1d072.this.isPlayingQueue()) && (Audioplayer_1612635338_993df1d072.this.audioService.getState() == AudioService.PlaybackState.Paused)) {
            Audioplayer_1612635338_993df1d072.this.stopBlinking();
          }
        }
      } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        Audioplayer_1612635338_993df1d072.this.expandPlaylist();
      } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same handover decision as for LOADED, made before the list is replaced.
        refreshedService = true;
        if ((Audioplayer_1612635338_993df1d072.this.audioService == null)
                || ((Audioplayer_1612635338_993df1d072.this.audioService.getPlaylist() != null)
                && (!Audioplayer_1612635338_993df1d072.this.audioService.getPlaylist().matches(Audioplayer_1612635338_993df1d072.this.playlist)))) {
          refreshedService = false;
        }
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

        Playlist loadedPlaylist = Audioplayer_1612635338_993df1d072_PlaylistManager.takePlaylist();
        if (loadedPlaylist != null) {
          Audioplayer_1612635338_993df1d072.this.playlist = loadedPlaylist;
          Audioplayer_1612635338_993df1d072.this.playlist.repeatMode = currentRepeatMode;
          Audioplayer_1612635338_993df1d072.this.playlist.shuffleMode = currentShuffleMode;
          Audioplayer_1612635338_993df1d072.this.syncServicePlaylist(Audioplayer_1612635338_993df1d072.this.playlist);
          Audioplayer_1612635338_993df1d072.this.refreshList();
          Audioplayer_1612635338_993df1d072.this.updateIndicators();

          if (refreshedService) {
            Audioplayer_1612635338_993df1d072.this.audioService.setPlaylist(Audioplayer_1612635338_993df1d072.this.playlist);
            Audioplayer_1612635338_993df1d072.this.audioService.trackIndex = 0;
          }
        }
        Audioplayer_1612635338_993df1d072.this.stopRefreshAnimation();
      } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

      } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635338_993df1d072.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
        if (statusName != null) {
          // The STATUS extra must name a PlaylistStatus constant for valueOf.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
            case ERROR_EXPANDING:
              Audioplayer_1612635338_993df1d072.this.stopRefreshAnimation();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    public AudioCacheServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Reflects playback service broadcasts on screen, but only while the service plays this
   * activity's list; anything else is ignored. STATE_CHANGED sets buttons, blinking and title by
   * state and then redraws the rows. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED
   * updates the title. ERROR shows its message as the title.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    public AudioServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!Audioplayer_1612635338_993df1d072.this.isPlayingQueue()) {
        return;
      } else if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
        // The STATE extra must name an AudioService.PlaybackState constant.
        AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
        switch (audioState) {
          case Stopped:
            if (Audioplayer_1612635338_993df1d072.this.seekBar == null) {
              Audioplayer_1612635338_993df1d072.this.seekBar = (SeekBar) Audioplayer_1612635338_993df1d072.this.findViewById(R.id.seekbar);
            }
            if (Audioplayer_1612635338_993df1d072.this.seekBar != null) {
              Audioplayer_1612635338_993df1d072.this.seekBar.setProgress(0);
            }
            Audioplayer_1612635338_993df1d072.this.setCurrentTime("0:00");
            Audioplayer_1612635338_993df1d072.this.updateControls(false);
            Audioplayer_1612635338_993df1d072.this.startBlinking();
            // A stopped track blanks a real title but leaves a no_track message as it is.
            if (Audioplayer_1612635338_993df1d072.this.statusText != null && !Audioplayer_1612635338_993df1d072.this.statusText.equals(Audioplayer_1612635338_993df1d072.this.getString(R.string.no_track))) {
              Audioplayer_1612635338_993df1d072.this.setTrackTitle("");
            }
            break;
          case Paused:
            Audioplayer_1612635338_993df1d072.this.updateControls(false);
            Audioplayer_1612635338_993df1d072.this.stopBlinking();
            break;
          // While preparing, the pause button shows and the zeroed time blinks until playback
          // starts.
          case Preparing:
            if (Audioplayer_1612635338_993df1d072.this.audioService != null) {
              String currentTitle = Audioplayer_1612635338_993df1d072.this.audioService.getCurrentTitle();
              Audioplayer_1612635338_993df1d072.this.setTrackTitle(currentTitle);
            }
            Audioplayer_1612635338_993df1d072.this.updateControls(true);
            Audioplayer_1612635338_993df1d072.this.startBlinking();
            if (Audioplayer_1612635338_993df1d072.this.seekBar != null) {
              Audioplayer_1612635338_993df1d072.this.seekBar.setProgress(0);
            }
            Audioplayer_1612635338_993df1d072.this.setCurrentTime("0:00");
            break;
          case Playing:
            // Playing does a full refresh, which restarts the one-second poller and the seek
            // listener.
            Audioplayer_1612635338_993df1d072.this.refreshControls();
            Audioplayer_1612635338_993df1d072.this.updateControls(true);
            Audioplayer_1612635338_993df1d072.this.stopBlinking();
            if (Audioplayer_1612635338_993df1d072.this.currentTimeView != null) {
              Audioplayer_1612635338_993df1d072.this.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          default:
            break;
        }

        RecyclerView.Adapter adapter = Audioplayer_1612635338_993df1d072.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
        if (Audioplayer_1612635338_993df1d072.this.seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
          Audioplayer_1612635338_993df1d072.this.seekBar.setProgress(position);
          String currentTime = TimeFormatter.format(position);
          Audioplayer_1612635338_993df1d072.this.setCurrentTime(currentTime);
        }
      } else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
        // Empty text becomes no_track. Fresh text that arrives while the service is stopped blanks
        // a title that is still shown, matching the Stopped case above.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.no_track);
        } else if (Audioplayer_1612635338_993df1d072.this.audioService != null
                && Audioplayer_1612635338_993df1d072.this.audioService.getState() == AudioService.PlaybackState.Stopped
                && Audioplayer_1612635338_993df1d072.this.statusText != null
                && !Audioplayer_1612635338_993df1d072.this.statusText.equals(Audioplayer_1612635338_993df1d072.this.getString(R.string.no_track))) {
          nowPlayingText = "";
        }
        Audioplayer_1612635338_993df1d072.this.setTrackTitle(nowPlayingText);
      } else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {

      } else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Reconciles cache entries for every playlist row with the cache settings and the playback state
   * in the background. It returns true if any entry changed, and onPostExecute then redraws the
   * rows. It reads everything through the activity field and stops early once cancelled.
   */
  final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
  {
    Audioplayer_1612635338_993df1d072 activity;

    @Override
    protected final Boolean doInBackground(Void[] paramArrayOfVoid)
    {
      boolean result = false;
      if ((activity.playlist != null) && (activity.cacheService != null))
      {
        boolean isCacheKept = CacheSettings.isKeepFiles();
        boolean isAutoDownloadEnabled = CacheSettings.isAutoDownload();
        if (activity.audioService != null)
        {
          boolean isSamePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
          // When the service plays another list, the empty item stands in as current, so no row
          // counts as current.
          AudioItem currentTrack = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int itemCount = activity.playlist.size();
          for (int i = 0; (i < itemCount) && (!isCancelled()); ++i)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item == null)
              continue;
            String uri = item.uri;
            boolean isSameAsCurrent = item.isSameAs(currentTrack);
            if (activity.cacheService.hasItem(uri))
            {
              CacheItem cacheItem = activity.cacheService.getItem(uri);
              // A kept entry loses its keep flag when keeping is switched off or its file is gone.
              // A downloaded entry that is not kept becomes kept if the setting is on and the file
              // exists, and otherwise resets to NONE.
              if (cacheItem.keep)
              {
                if (!(isCacheKept && activity.cachedFileExists(cacheItem.path)))
                {
                  activity.cacheService.setItemKeep(uri, false);
                  result = true;
                }
              }
              else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
              {
                if (isCacheKept && activity.cachedFileExists(cacheItem.path))
                  activity.cacheService.setItemKeep(uri, true);
                else
                  activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                result = true;
              }

              // This state comes from the entry fetched before the updates above, so changes made
              // in this pass are not seen here.
              CacheItem.CacheState state = cacheItem.state;
              // With auto-download on, queued entries are enqueued again if downloadable and not
              // live. Entries still marked playing or streaming but not current are set to
              // STOPPED.
              if ((isAutoDownloadEnabled) && (state == CacheItem.CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.source.isLive()))
                  activity.cacheService.enqueueDownload(item.uri);
              }
              else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && (!isSamePlaylist || !isSameAsCurrent))
              {
                activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                result = true;
              }
            }
            // The current row gets STREAMING or PLAYING while the service plays, or PAUSED; a
            // stopped service leaves it as it was and does not count as a change.
            if ((isSamePlaylist) && (isSameAsCurrent))
            {
              if (activity.audioService.isPlaying())
              {
                if (activity.audioService.isStreaming())
                  activity.cacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                else
                  activity.cacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
              }
              else
              {
                if (!activity.audioService.isPaused())
                  continue;
                activity.cacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
              }
              result = true;
            }
          }
        }
        else
        {
          // Without a bound playback service, only the keep and downloaded reconciliation runs,
          // and there is no playback-state marking.
          int i = activity.playlist.size();
          for (int j = 0; (j < i) && (!isCancelled()); ++j)
          {
            AudioItem item = activity.playlist.getItem(j);
            if (item == null) continue;
            String uri = item.uri;
            if (!activity.cacheService.hasItem(uri)) continue;
            CacheItem cacheItem = activity.cacheService.getItem(uri);
            if (cacheItem.keep)
            {
              if (isCacheKept && activity.cachedFileExists(cacheItem.path))
                continue;
              activity.cacheService.setItemKeep(uri, false);
            }
            else
            {
              if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
              if (isCacheKept && activity.cachedFileExists(cacheItem.path))
                activity.cacheService.setItemKeep(uri, true);
              else
                activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
            }

            result = true;
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService service = activity.cacheService;
      }

      return result;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
      // Rows are redrawn only after an uncancelled run that changed something and while the
      // recycler still exists.
      if ((!isCancelled()) && (result.booleanValue()) && (activity.recyclerView != null))
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }
}
