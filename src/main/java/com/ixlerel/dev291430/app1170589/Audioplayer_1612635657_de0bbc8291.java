/*
 * Drives a music-player screen: a RecyclerView lists a Playlist, a bound AudioService plays it,
 * and the service's state is mirrored into a seek bar, time labels, a title line and the
 * transport, shuffle and repeat buttons. The playlist is built at once from array resources in
 * onCreate or, when expandable, loaded or expanded by the playlist manager service, whose local
 * broadcasts PlaylistManagerReceiver handles. onStart binds the service and registers three
 * receivers; onStop reverses both and saves an expandable playlist. Shuffle and repeat modes are
 * kept in shared preferences and pushed to the local and service playlists, and row context menus
 * set sounds, share, show metadata and drive the cache.
 */
package com.ixlerel.dev291430.app1170589;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

import com.ixlerel.dev291430.app1170589.Playlist.RepeatMode;
import com.ixlerel.dev291430.app1170589.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the transport buttons and as the row-click and context-menu
 * callback of PlaylistAdapter. refreshPlaylistAdapter passes this activity to the adapter, so row
 * taps land in onItemClick and long presses in createContextMenu.
 */
public class Audioplayer_1612635657_de0bbc8291 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuCreator {
    /**
     * Index handed to AppTitles.getTitle when a share message has no track text. -1 means unset,
     * and onCreate replaces it with AppTitles.getDefaultIndex before anything reads it.
     */
    int themeResId = -1;
    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the "material" parent can be
     * reached from this activity.
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();
    /**
     * With pendingItemIndex, remembers which sound action (1 ringtone, 2 notification, 3 alarm)
     * and which playlist row are waiting on a permission step. This is needed because the
     * write-settings screen and the runtime permission dialog each answer through a separate
     * callback. -1 in either field means nothing is pending, and every cancel, denial or
     * completion path resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so each new shuffle or repeat notice changes
     * the text of one toast instead of stacking separate toasts.
     */
    private Toast toast = null;
    // Style customization.
    private int activeColor = 0xdfffffff;
    /**
     * Tint for shuffle and repeat while their mode is off. applyThemeColors resets it to
     * activeColor, then derives a theme-specific inactive shade when a toolbar theme is set.
     */
    private int inactiveColor = 0xdfffffff;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop.
     * bindRequested covers the gap between bindService and the connection, so onStart does not
     * bind twice and onStop unbinds in either state.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text put in the title view, kept even when the view is missing. It is saved in the
     * instance state, and several methods compare it with the no_track string to decide whether
     * the title may be replaced or blanked.
     */
    private String statusText;
    private AudioService audioService;
    /**
     * Binding callback for AudioService. Once connected it refreshes the controls and resumes
     * blinking for a paused track of this playlist. It then reconciles which playlist object the
     * service holds and performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder or the cast throws. serviceRef.get() may yield
            // null, which is why each later step checks audioService again.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackControls();
            if (audioService != null &&
                    isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            // A service with no playlist, or an empty one, is given this activity's playlist. If
            // sameAs reports the service's playlist as this one, the service keeps its own
            // instance and the activity and adapter switch to it. Both sides then read one current
            // index and one player state.
            if (playlist != null && audioService != null) {
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.sameAs(svcPlaylist)) {
                    playlist = svcPlaylist;
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter =
                            (PlaylistAdapter) recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(svcPlaylist);
                    }
                }
                // Auto-play may interrupt only a stopped service or one paused on another
                // playlist. For example, reopening the screen while this playlist's track is
                // paused leaves it paused instead of restarting at the requested row.
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !playlist.sameAs(audioService.getPlaylist()));
                // An explicit AutoPlayTrack row wins over the fresh-launch default of row 0. Both
                // flags are cleared after one attempt, played or not, so reconnects after a later
                // onStop and onStart never auto-play again.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
            // Icons are refreshed here because the mode lookups can fall back to the service,
            // which is now available.
            updateShuffleIcon(getCurrentShuffleMode());
            updateRepeatIcon(getCurrentRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its last reference. bindRequested stays set
        // until onStop, so onStart does not rebind in the meantime.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Binding callback for AudioCacheService. It selects the "audio_cache.dat" record file, then
     * calls startMergeAndDelete with this activity's own cache file name.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.startMergeAndDelete("Audioplayer_1612635657_de0bbc8291_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Losing the cache service also drops pendingItemState.
            cacheBound = false;
            pendingItemState = null;
        }
    };
    /**
     * Each receiver is created and registered in onStart, then unregistered and set to null in
     * onStop. A null field therefore means not registered, which prevents double registration.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean blinkVisible = false;
    /**
     * Each tick flips the current-time label between visible and invisible, so the time blinks
     * while paused. blinkVisible holds the visibility the next tick applies. startBlinkingTitle
     * stops the timer and forces the label visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Seek bar refresher. Each run copies the service position into the bar and label, and reposts
     * itself one second later only while the service is playing. The loop therefore ends by itself
     * on pause or stop, and updatePlaybackControls starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                final int currentTime = audioService.getCurrentPosition();
                // A position of -1 means unknown, and the label then shows 0:00.
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    setCurrentTimeText(TimeFormatter.format(currentTime));
                } else {
                    seekBar.setProgress(currentTime);
                    setCurrentTimeText("0:00");
                }
                // If playing, schedule the next update one second from now.
                if (audioService.isPlaying()) {
                    // Posting through the seek bar ties the loop to that view. onStop sets seekBar
                    // to null, so a run after that neither updates nor reschedules.
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };
    /**
     * Set from Playlist.isExpandable over the track types and files arrays, and kept in the
     * instance state. When true, the playlist goes through the playlist manager, is saved on stop,
     * and is reloaded or re-expanded on restart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. It asks for row 0 to
     * start once both the playlist and the service are ready.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    private View trackInfoView;
    /**
     * Contents of the track info dialog (id 2). These fields and its scroll offset are saved in
     * onSaveInstanceState and read back in onCreate, so the dialog can be rebuilt after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata the progress dialog (id 3) is fetching. null means no fetch; the cancel
     * and completion paths set it to null.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    MetadataTask trackInfoTask;
    /**
     * Holds the uri of the last live stream whose metadata lookup came back empty. A later info
     * request for that same uri skips the lookup and opens the dialog at once.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner start requested before the options menu existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; onPrepareDialog fills dialog 2 only
     * when it is set.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Context menu switches. createContextMenu adds an entry only when its flag is set, and
     * onContextItemSelected ignores the entry when the flag is off.
     */
    private boolean ringtoneContextEnabled = true;
    private boolean notificationContextEnabled = true;
    private boolean alarmContextEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean showShareMenuItem = true;
    /**
     * Created with the activity on the main thread, so runnables posted through it run on the UI
     * thread even when a metadata task calls back.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Row index from the AutoPlayTrack intent extra. -1 means none, and the first auto-play
     * attempt resets it.
     */
    private int autoPlayTrack = -1;
    private CacheEventListener pendingItemState;
    private CacheSyncTask cacheTask;
    private int toolbarColor;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Builds the action bar from audio_list_options_menu. The share item is pinned as an action
     * with its icon, or removed. The refresh item is kept only when needRefreshAction is set, and
     * its reference is stored so the spinner can be expanded or collapsed later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenuItem) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested while the menu did not yet exist starts now.
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            // Clearing the reference makes startRefreshSpinner fall back to remembering the
            // request.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the radio entries matching the current modes each time the menu opens, since the
     * toolbar buttons can change the modes between openings. A repeat mode other than ONE_TRACK or
     * ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getCurrentShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                final RepeatMode mode = getCurrentRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Background pass that reconciles each playlist item's cache record with the files on disk and
     * with current playback, and returns whether any record changed. activity must be assigned
     * before execute, because doInBackground reads its playlist and services without checking
     * activity itself. onStop cancels a running pass, and the loops stop at the next item once
     * cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {
        Audioplayer_1612635657_de0bbc8291 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean playlistUpdated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Cache settings are read once per pass, so a change made mid-pass takes effect on
                // the next run.
                final boolean enabled = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownload();
                if (activity.audioService != null) {
                    final boolean playingThisPlaylist =
                            activity.playlist.sameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is used as the
                    // current item. Every later use of isCurrentItem is also guarded by
                    // playingThisPlaylist.
                    final AudioItem currentItem = playingThisPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        // Cache records are keyed by the item's uri, so two rows with the same uri
                        // share one record.
                        final String itemKey = item.uri;
                        final boolean isCurrentItem = item.isSame(currentItem);
                        if (activity.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
                            if (cacheItem.keep) {
                                // 1. Check "keep" flags.
                                final boolean cacheExists = enabled
                                        && activity.isCacheFileAvailable(cacheItem.cacheFileName);
                                // Step 1: a kept record loses its keep flag when its file is gone
                                // or caching is off. For example, switching caching off makes
                                // cacheExists false for every kept item, so each one is unkept and
                                // the list is redrawn.
                                if (!cacheExists) {
                                    activity.audioCacheService.setItemKeep(itemKey, false);
                                    playlistUpdated = true;
                                }
                            } else if (cacheItem.state ==
                                    CacheItem.CacheState.DOWNLOADED) {
                                // 2. Item was not marked as "keep", so clear
                                //    its state if the local cache file was not
                                //    found, or mark it as "keep" if it was.
                                final boolean cacheExists = enabled
                                        && activity.isCacheFileAvailable(cacheItem.cacheFileName);
                                // Step 2: a downloaded but unkept record is promoted to keep when
                                // its file exists, or reset to NONE when it does not. Either way
                                // the row changes.
                                if (cacheExists) {
                                    activity.audioCacheService.setItemKeep(itemKey, true);
                                } else {
                                    activity.audioCacheService.setItemState(itemKey,
                                            CacheItem.CacheState.NONE);
                                }
                                playlistUpdated = true;
                            }
                            // 3. Maintain the download queue if "auto-download"
                            //    is enabled, and stop items that are no longer playing.
                            final CacheItem.CacheState cacheState = cacheItem.state;
                            // Step 3 reads the state captured before steps 1 and 2. With
                            // auto-download on, queued remote items are enqueued again; live
                            // streams are never enqueued.
                            if (autoDownload &&
                                    cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.trackType.isLiveStream()) {
                                    activity.audioCacheService.enqueueDownload(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                    cacheState == CacheItem.CacheState.STREAMING) {
                                // A record left in PLAYING or STREAMING whose item is no longer
                                // the service's current one is marked STOPPED.
                                if (!playingThisPlaylist || !isCurrentItem) {
                                    activity.audioCacheService.setItemState(itemKey,
                                            CacheItem.CacheState.STOPPED);
                                    playlistUpdated = true;
                                }
                            }
                        }
                        // 4. Get the correct state for the current item.
                        if (playingThisPlaylist && isCurrentItem) {
                            // Step 4: the current item's record follows the live service state. It
                            // becomes STREAMING or PLAYING while playing and PAUSED while paused;
                            // other service states leave it untouched.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemState(itemKey,
                                            CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemState(itemKey,
                                            CacheItem.CacheState.PLAYING);
                                }
                                playlistUpdated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemState(itemKey,
                                        CacheItem.CacheState.PAUSED);
                                playlistUpdated = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only steps 1 and 2 run, since playback states
                    // cannot be read.
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String itemKey = item.uri;
                        if (activity.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
                            if (cacheItem.keep) {
                                // "Keep" the item if the cache file exists.
                                final boolean cacheExists = enabled
                                        && activity.isCacheFileAvailable(cacheItem.cacheFileName);
                                // A kept item whose file is present needs no change.
                                if (cacheExists) {
                                    continue;
                                }
                                activity.audioCacheService.setItemKeep(itemKey, false);
                                playlistUpdated = true;
                            } else if (cacheItem.state ==
                                    CacheItem.CacheState.DOWNLOADED) {
                                final boolean cacheExists = enabled
                                        && activity.isCacheFileAvailable(cacheItem.cacheFileName);
                                if (cacheExists) {
                                    activity.audioCacheService.setItemKeep(itemKey, true);
                                } else {
                                    activity.audioCacheService.setItemState(itemKey,
                                            CacheItem.CacheState.NONE);
                                }
                                playlistUpdated = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // true means at least one record was rewritten, so the list must be redrawn.
            return playlistUpdated;
        }

        @Override
        protected void onPostExecute(Boolean playlistUpdated) {
            // Runs on the UI thread. A cancelled pass or an unchanged result leaves the adapter
            // alone.
            if (!isCancelled() && playlistUpdated && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    @Override
    public void onItemClick(int position) {
        // Row taps play the tapped row; negative positions such as RecyclerView.NO_POSITION are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Each entry encodes its action in the group id and the playlist row in the item id, which
     * onContextItemSelected decodes. For example, a long press on row 4 with ringtones enabled
     * adds an item with group 1 and id 4. An invalid row or a missing playlist gives an empty
     * menu.
     */
    @Override
    public void createContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            // The track info entry (group 6) is offered only when the row has an item.
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry is hidden on devices that report no phone radio.
        if (ringtoneContextEnabled && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationContextEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmContextEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareContextEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612635657_de0bbc8291_activity_title);
    }

    /**
     * Handles toolbar actions and reports whether one was consumed. Entries not handled here are
     * passed on to the base class, and so are the shuffle entries, which leave processed false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {
        boolean processed = false;
        switch (selectedItem.getItemId()) {
            // Stop reaches the service as an intent through startService, addressed to the
            // service's own class.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                processed = true;
                break;
            // This entry only shows the no-current-track notice.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                processed = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position so the list can return there, then asks the
                // playlist manager to expand the playlist again.
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                // Repeat entries need a playlist; without one nothing changes and the item goes on
                // to the base class.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            // Share builds plain text and hands it to ACTION_SEND. With a loaded track it uses the
            // service's now-playing text, unless that is empty or the no_track placeholder, plus
            // the item uri for web links. Otherwise it describes the playlist's current item, and
            // if the text is still empty it falls back to the app title.
            case R.id.share:
                String message = "";
                if ((audioService != null) && audioService.isLoaded()) {
                    // Audio is loaded, so build a message with what's playing.
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if ((item != null) && item.isWebLink()) {
                        // A space separates title text and uri only when both are present; with no
                        // usable title the message is the bare uri.
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += item.uri;
                    }
                } else {
                    // Otherwise, get the message from the active playlist.
                    if (playlist != null &&
                            playlist.getCurrentIndex() != -1) {
                        message = buildListeningText(playlist.getCurrentItem());
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to,
                            AppTitles.getTitle(this, this.themeResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                processed = true;
                break;
        }
        if (!processed) {
            if (super.onOptionsItemSelected(selectedItem)) {
                processed = true;
            }
        }
        return processed;
    }

    /**
     * Stores the first fully visible row in this activity's private preferences, mapping -1 (no
     * row fully visible, as in an empty list) to 0. When a playlist exists, its player state name
     * and current index are stored too. restoreListPosition reads listIndex back, and commit
     * writes before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Decodes entries built by createContextMenu: the item id is the playlist row and the group id
     * is the action. Sound actions first need write-settings access, then storage access. Share,
     * info, play, pause, stop and cache actions run directly, and unknown groups go to the base
     * class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem selectedItem) {
        final int position = selectedItem.getItemId();
        // An id of -1 cannot be a row, so such entries go straight to the base class.
        if (position == -1) {
            return super.onContextItemSelected(selectedItem);
        }
        boolean result = true;
        Intent intent;
        switch (selectedItem.getGroupId()) {
            case 1: // Set as ringtone.
                if (ringtoneContextEnabled) {
                    // With settings access present, the storage check runs at once. Otherwise the
                    // write-settings screen is requested first, and onActivityResult resumes with
                    // the same action and row.
                    if (canWriteSettings()) {
                        requestStorageAndApply(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2: // Set as notification sound.
                if (notificationContextEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndApply(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3: // Set as alarm sound.
                if (alarmContextEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndApply(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4: // Share with others.
                if (shareContextEnabled) {
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // Share uses buildListeningText for the chosen row. A missing playlist or item
                    // shows a toast and still counts as handled.
                    AudioItem currentItem = playlist.getItem(position);
                    if (currentItem == null) {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    String message = buildListeningText(currentItem);
                    if (message.length() == 0) {
                        message = getString(R.string.listening_to,
                                AppTitles.getTitle(this, this.themeResId));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(shareIntent);
                }
                break;
            case 6: // Show track info.
            {
                // Remembering the item and showing the progress dialog lets onPrepareDialog start
                // the matching metadata task.
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        trackInfoItem = item;
                        showDialog(3);
                    }
                }
            }
            break;
            case 11: // Download and play.
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(position);
                    // Download and play builds a PendingIntent that starts AudioService on this
                    // row with the playlist id, manager prefix and title. It also carries a second
                    // PendingIntent that reloads the saved playlist. The cache service is then
                    // asked to download the uri and fire the intent; without a bound cache service
                    // the same request goes out as a DOWNLOAD intent.
                    if (item != null && item.isRemote()) {
                        final boolean isLiveStream;
                        isLiveStream = item.trackType.isLiveStream();
                        // Live streams are never downloaded, so the entry does nothing for them.
                        if (isLiveStream) {
                            break;
                        }
                        // Fresh request codes from IdGenerator keep each PendingIntent separate.
                        // PendingIntents that share a request code and an equal intent would
                        // resolve to the same one.
                        int requestCode = IdGenerator.next();
                        final Playlist playlistsRef = this.playlist;
                        final String trackTitle = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                        if (playlistsRef != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID",
                                    playlistsRef.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1612635657_de0bbc8291_PlaylistManager.getPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", trackTitle);
                        }
                        // Pass the load intent of the playlist manager.
                        intent = Audioplayer_1612635657_de0bbc8291_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1612635657_de0bbc8291_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(),
                                        intent, 0));
                        final PendingIntent playPendingIntent =
                                PendingIntent.getService(this,
                                        requestCode,
                                        playIntent,
                                        0);
                        // A null PendingIntent ends the action with an error toast and no
                        // download.
                        if (playPendingIntent == null) {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (audioCacheService != null) {
                            audioCacheService.download(item.uri,
                                    false, true, playPendingIntent);
                        } else {
                            intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT",
                                    playPendingIntent);
                            startService(intent);
                        }
                        buildEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 12: // Download to cache.
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote()) {
                        final boolean isLiveStream;
                        isLiveStream = item.trackType.isLiveStream();
                        if (isLiveStream) {
                            break;
                        }
                        // Download to cache queues the uri, either directly through the bound
                        // cache service or through a DOWNLOAD intent with AUTOPLAY false.
                        if (audioCacheService != null) {
                            audioCacheService.enqueueDownload(item.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Remove from cache.
                // Remove from cache needs a bound cache service; without one the entry does
                // nothing.
                if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.removeFromCache(item.uri);
                    }
                }
                break;
            case 14: // Play.
            case 15:
                playTrackAt(position);
                buildEventName();
                getActivityTitleForAnalytics();
                break;
            case 16: // Pause.
                // Pause and stop act only when the service plays this playlist and the row is its
                // current index, so the entry on another row cannot interrupt the playing track.
                // The error count is reset and auto-resume turned off before the intent is sent.
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.sameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 17: // Stop.
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.sameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 18: // Reset the position.
                // For the playing row, the service seeks to 0 and its cache progress is zeroed.
                // For any other row only the stored progress is zeroed, which needs a bound cache
                // service. The list is redrawn only when something was reset.
                if ((audioService != null) && (playlist != null)) {
                    boolean shouldRefresh = false;
                    if (playlist.sameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(
                                    playlist.getItemKey(position), 0);
                        }
                        shouldRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(
                                playlist.getItemKey(position), 0);
                        shouldRefresh = true;
                    }
                    if (shouldRefresh) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete from cache.
                // Delete from cache goes directly to the bound cache service, or as a DELETE
                // intent naming the uri.
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(selectedItem);
                break;
        }
        return result;
    }

    /**
     * Always returns "audio_event", built from its lowercase parts.
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() +
                '_' +
                "event";
    }

    /**
     * Builds share text for one item; a titled item gets its non-empty artist, album and year in
     * parentheses. Title T with artist A and year Y gives "T (A, Y)", album B with year Y and no
     * artist gives "T (B, Y)", and a year alone gives "T (Y)". Web links append a space and the
     * uri. An untitled item uses its uri, a null item or one with neither gives empty text, and
     * the result is always wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                text = item.isWebLink() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Saving on every pause keeps the stored list position current whenever the activity leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canReach(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the screen in order. It inflates and wires the transport controls, sets up the list,
     * and restores dialog and title state. It then reads the launch intent, obtains the playlist
     * by one of three paths, and finally loads ads, reads the display rotation and applies theme
     * colors. The audio service is not touched here: onStart binds it and onServiceConnected
     * completes auto-play.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1612635657_de0bbc8291_activity_title);

        // Inflate the controls.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id declared in its layout.
            // onToolbarSwatchReady later looks that id up as a LinearLayout.
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only when not already cached, and onClick handles all their
        // clicks.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size tells RecyclerView that adapter changes do not alter its own size, so
        // updates need no layout of the parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeResId == -1) {
            themeResId = AppTitles.getDefaultIndex(this);
        }
        boolean configChange = false;
        // Restores state written by onSaveInstanceState, so the keys here must match those written
        // there. configChange is true when a metadata fetch was in progress, which forces a fresh
        // playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            configChange = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once, before the service reconnects.
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Read intent data.
        Intent intent = getIntent();
        boolean fromIntent = false;
        if (intent != null) {
            // AutoPlayTrack selects a row to play once the service is bound. A launch marked
            // fromNotification starts nothing on its own.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromIntent = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, a first launch from the launcher sets autoPlayPending. A recreation after
        // rotation (savedInstanceState present) or a notification launch leaves it false.
        autoPlayPending = savedInstanceState == null && !fromIntent;

        // Load the playlist.
        if (!Audioplayer_1612635657_de0bbc8291_PlaylistManager.hasPlaylist(this)) {
            // If the manager holds no playlist, an expandable one is loaded from the saved JSON
            // file and the manager's reply arrives as a broadcast. A plain one is built from the
            // resource arrays right away.
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audioplayer_1612635657_de0bbc8291_track_types,
                            R.array.Audioplayer_1612635657_de0bbc8291_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long maxAgeMillis;
                // The maximum age is normally 24*60*60*1000 = 86,400,000 ms. It is 0 when the
                // track info dialog was showing or a fetch was interrupted.
                if (showingTrackInfo || configChange) {
                    maxAgeMillis = 0L;
                } else {
                    // One day.
                    maxAgeMillis = 24 * 60 * 60 * 1000L;
                }
                loadSavedPlaylist(maxAgeMillis);
            } else {
                // Create playlist from array resources.
                final Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);
                // expandPlaylist sets the same key and class name on its expander, so both paths
                // describe the same list.
                expander.key = "Audioplayer_1612635657_de0bbc8291/playlist_16";
                final Playlist.PlaylistExpander filledExpander = expander.fromResources(this,
                        R.array.Audioplayer_1612635657_de0bbc8291_track_files,
                        R.array.Audioplayer_1612635657_de0bbc8291_track_titles,
                        R.array.Audioplayer_1612635657_de0bbc8291_track_descriptions,
                        R.array.Audioplayer_1612635657_de0bbc8291_track_types);
                filledExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                filledExpander.shuffleMode = getCurrentShuffleMode();
                filledExpander.repeatMode = getCurrentRepeatMode();
                filledExpander.className = getClass().getName();
                // The synchronous build makes the list available before the service connects;
                // onServiceConnected then performs any auto-play.
                this.playlist = filledExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager already holds a playlist, as after recreation, and that instance is
            // reused. The expandable flags are recomputed only on a fresh start, since otherwise
            // they came back from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612635657_de0bbc8291_track_types, R.array.Audioplayer_1612635657_de0bbc8291_track_files);
                needRefreshAction = playlistExpandable;
            }
            final Playlist heldPlaylist = Audioplayer_1612635657_de0bbc8291_PlaylistManager.getCurrentPlaylist();
            if (heldPlaylist != null) {
                this.playlist = heldPlaylist;
                refreshPlaylistAdapter();
            }
            // An expansion still running in the manager shows the refresh spinner, which is
            // replayed once the menu exists.
            if (Audioplayer_1612635657_de0bbc8291_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 tells applyThemeColors to derive the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any pending metadata lookup and drops the item and service references. The blink
        // timer is stopped so it no longer touches the label.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Maps a RingtoneManager type to its display name for messages. Any other type throws
     * IllegalArgumentException; callers pass only the three constants.
     */
    private String getSoundTypeName(int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                        String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
     * item is not a live stream, and a ringtone has a phone radio. Each failure shows a toast and
     * stops. On success SetRingtoneService gets the item, the playlist folder and the type;
     * SetRingtoneReceiver is registered for its result actions.
     */
    private void setTrackAsSound(int position, int type) {
        if (!isExternalStorageMounted()) {
            final String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, message,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
        } else {
            AudioItem currentItem = null;
            if (playlist.isValidIndex(position)) {
                currentItem = playlist.getItem(position);
            }
            if (currentItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            } else {
                if (currentItem.trackType.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", currentItem);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only an explicit PHONE_TYPE_NONE
     * returns false, as on a tablet without a radio.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * First step for sound actions: records the action and row, then asks the user. OK opens the
     * system write-settings screen for this package with request code 50, answered in
     * onActivityResult. Cancel, any other button or dismissing the dialog clears the pending pair.
     */
    private void requestWriteSettingsPermission(final int permissionType, final int position) {
        pendingPermissionType = permissionType;
        pendingItemIndex = position;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener, so which tells them apart.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri
                                        .parse("package:com.ixlerel.dev291430.app1170589"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                              DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Second step: stores the pending pair and applies the sound at once when storage permission
     * is held. Otherwise it explains first in a dialog or requests directly. The action number (1
     * to 3) is used as request code so onRequestPermissionsResult can map the grant back to a
     * sound type.
     */
    private void requestStorageAndApply(final int permissionType, final int position) {
        pendingPermissionType = permissionType;
        pendingItemIndex = position;
        if (android.support.v4.content.a_2.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending type doubles as request code, and the row stays in
                                // pendingItemIndex for the result callback.
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1612635657_de0bbc8291.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
        } else {
            // Immediate path: the action number maps to a RingtoneManager type, and the pending
            // pair is cleared since no callback follows.
            switch (permissionType) {
                case 1:
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Answers the storage request from requestStorageAndApply. Codes 1 to 3 apply the pending row
     * as ringtone, notification or alarm when the first result is granted. An empty grantResults,
     * as when the request is interrupted, counts as denied, and the pending pair is cleared in
     * every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Play hands this playlist to the service and starts it at the current index, or at 0
        // without a playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                startService(intent);
                buildEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service only while it plays this playlist. Otherwise
            // they just move the local selection and redraw the list.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE.
            final ShuffleMode mode = getCurrentShuffleMode();
            if (mode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            final RepeatMode mode = getCurrentRepeatMode();
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the two managed dialogs. Id 2 shows track info in a freshly inflated layout, kept in
     * trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate progress dialog shown
     * while metadata loads. Other ids return null so the base class can try them.
     */
    private Dialog createDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the info dialog clears showingTrackInfo, so it is not
                                // restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog indeterminateDialog = new ProgressDialog(this);
                dialog = indeterminateDialog;
                indeterminateDialog.setMessage(getString(R.string.getting_track_info));
                indeterminateDialog.setIndeterminate(true);
                indeterminateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and clears
                        // trackInfoItem. removeDialog drops the dialog, so the next showDialog(3)
                        // creates and prepares it anew.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        dialog = createDialog(dialogId);
        if (dialog == null) {
            dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * Runs on every showDialog. For id 2 it fills the info view and hides each section whose text
     * is empty. For id 3 it starts the task suited to the item (live-stream lookup, asset read or
     * cache lookup), and the task's listener passes the result to showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each of the five sections has a heading, a divider line and a text view, shown
                // or hidden together.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                } else {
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
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it applies after the description has been laid
                        // out.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
                return;
            }
        } else if (dialogId == 3) {
            // If the task was cancelled, trackInfoItem will be set to null.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // A live stream is looked up only when its uri differs from the last one that
                // returned nothing. Otherwise the info dialog opens at once with an empty result,
                // showing only the title and description.
                if (item.trackType.isLiveStream()) {
                    final boolean isNewItem =
                            differsFromLastHtml(item.uri);
                    if (isNewItem) {
                        trackInfoItem = item;
                        final MetadataTask.Listener listener =
                                new MetadataTask.Listener() {
                                    @Override
                                    public void onResult(LoadResult result) {
                                        showTrackInfo(item, result);
                                    }
                                };
                        final ResolveCallback task =
                                new ResolveCallback(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, LoadResult.empty());
                    return;
                }
                trackInfoItem = item;
                final MetadataTask.Listener listener =
                        new MetadataTask.Listener() {
                            @Override
                            public void onResult(LoadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                if (item.isAsset()) {
                    final GetAssetTask assetTask =
                            new GetAssetTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        final String uri = item.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        final String filename = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // Asset paths are joined as folder/uri when the playlist has a non-empty
                        // folder. openFd throws IOException when the asset cannot be opened, and
                        // the task and progress dialog are then dropped.
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                // Other items get their metadata from the cache task, keyed by uri.
                final GetCacheTask metadataCacheTask =
                        new GetCacheTask(listener);
                trackInfoTask = metadataCacheTask;
                metadataCacheTask.execute(new String[]{item.uri});
                return;
            }
            // The task was cancelled.
            if (mainHandler != null) {
                // Removal is posted instead of done inside onPrepareDialog, so it runs after the
                // current show completes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * A null uri never differs, so a live stream without a uri always gets the empty result.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null &&
                !html.equals(lastBadHtml);
    }

    /**
     * Receives a metadata result and clears the task references at once. The UI work is posted to
     * the main handler: it closes the progress dialog, fills the fields, resets the scroll and
     * opens dialog 2. It also records the uri when the result is null or the shared empty result.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    populateTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // The identity check against LoadResult.empty() means only that exact object
                    // counts as empty.
                    if (result == null || result == LoadResult.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the dialog fields. With a real result, the title gets two line breaks and the stream's
     * own title when that is non-empty. The status text then lists online or offline, current and
     * unique listeners, peak, maximum and bitrate, one per line. Without one only the item title
     * shows. Artist, album and year are always blank, so onPrepareDialog hides those sections.
     */
    private void populateTrackInfo(AudioItem item, LoadResult result) {
        String shoutcastText;
        if (result != null && result != LoadResult.empty()) {
            final String eol = System.getProperty("line.separator");
            trackInfoTitle = result.getTitle().length() > 0 ?
                    item.title + eol + eol + result.getTitle() :
                    item.title;
            // Any non-zero status counts as online.
            shoutcastText = getString(result.status != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline) + eol +
                    getString(R.string.metadata_current_listeners,
                            result.currentListeners,
                            result.uniqueListeners) + eol +
                    getString(R.string.metadata_peak_listeners,
                            result.peakListeners) + eol +
                    getString(R.string.metadata_max_listeners,
                            result.maxListeners) + eol +
                    getString(R.string.metadata_bitrate,
                            result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Called from CacheSyncTask's background thread. Returns false without a bound cache service
     * or a file name, otherwise whether the file at the service's cache path exists.
     */
    boolean isCacheFileAvailable(String cacheFileName) {
        return audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(cacheFileName)).exists();
    }

    /**
     * Hands a newly loaded playlist to the service. If the service's playlist neither matches the
     * current one nor is the same as the new one, the method returns without touching the service.
     * Otherwise the service's current track is carried into the new list, its player state copied,
     * and the new list handed over with the error count reset.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                if (!currentPlaylist.matches((Object) playlist)) {
                    if (!currentPlaylist.sameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the service's current track selected in the new playlist.
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's own index is trusted only while its item is still the
                    // service's current item. Otherwise that item is searched in the new list,
                    // first as an item and then by uri. Example: index 3 no longer holds the
                    // playing item, which sits at row 5 of the new list, so row 5 becomes current.
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * Stops the blink timer and leaves the current-time label visible, so a blink tick cannot
     * leave it hidden once playback starts or stops.
     */
    private void startBlinkingTitle() {
        if (blinkTimer != null &&
                currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Label setters look up their view lazily and cache it. onStop clears titleView and seekBar,
     * so the next call looks them up again.
     */
    private void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTimeText(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    private void setTrackTitleText(String s) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // state.
        statusText = s;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Syncs all transport views with the service. They are enabled only while the service plays
     * this playlist; a loaded track sets the bar's maximum, the title, both times and, when
     * playing, the progress loop. Otherwise the bar is disabled and reset, times read 0:00, the
     * title shows no_track, blinking stops and the list is redrawn.
     */
    private void updatePlaybackControls() {
        // The seek bar is looked up on every call because onStop drops the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Enable or disable controls based on playback status.
        if (seekBar != null) {
            if ((audioService != null) &&
                    isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The now-playing text replaces the title only when no title view is cached
                    // yet or the title is empty or the no_track placeholder. An error message set
                    // by the receiver therefore stays.
                    if (titleView == null || (statusText == null ||
                            statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    String timeString;
                    final int currentTime = audioService.getCurrentPosition();
                    // -1 from the service means no position, shown as 0:00 on an empty bar.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        timeString = TimeFormatter.format(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTimeText(timeString);
                    final int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        timeString = TimeFormatter.format(totalTime);
                    } else {
                        timeString = "0:00";
                    }
                    setTotalTimeText(timeString);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only drags by the user seek, and only while the service still plays this
                // playlist; the label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar,
                                                  int progress, boolean isFromUser) {
                        if (isFromUser) {
                            if ((audioService != null)) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseVisibility(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                startBlinkingTitle();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the two are sameAs each other.
     * Most controls and broadcasts use it to ignore a service busy with another playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.sameAs(audioService.getPlaylist());
    }

    /**
     * Binds AudioService once per start cycle and registers each of the three local receivers
     * once. It then refreshes the controls from whatever service state is already known.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackControls();
    }

    /**
     * Registers a freshly built playlist shell with the manager, then asks the manager service to
     * expand it from the four resource arrays and save it to the JSON file. The outcome arrives as
     * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, and the spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1612635657_de0bbc8291_PlaylistManager.class);
        final Playlist.PlaylistExpander savedExpander =
                new Playlist.PlaylistExpander(this);
        savedExpander.key = "Audioplayer_1612635657_de0bbc8291/playlist_16";
        savedExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        savedExpander.shuffleMode = getCurrentShuffleMode();
        savedExpander.repeatMode = getCurrentRepeatMode();
        savedExpander.className = getClass().getName();
        Audioplayer_1612635657_de0bbc8291_PlaylistManager.setPlaylist(savedExpander.build());
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612635657_de0bbc8291_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612635657_de0bbc8291_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612635657_de0bbc8291_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612635657_de0bbc8291_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635657_de0bbc8291_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Expands the refresh item's action view as a spinner. Before the menu exists it records the
     * request instead, which onCreateOptionsMenu replays.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the manager service to load the saved JSON playlist no older than maxAgeMillis.
     * PlaylistManagerReceiver then gets PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which starts a
     * fresh expansion.
     */
    private void loadSavedPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1612635657_de0bbc8291_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635657_de0bbc8291_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status expands again, a
        // SAVED status reloads the file, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus status = Audioplayer_1612635657_de0bbc8291_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Maximum age of one day.
                loadSavedPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Saves dialog, title and refresh state under the keys onCreate reads. The scroll offset is
     * read from the live view only while the info dialog is showing, and trackInfoItem is written
     * only while a fetch is in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen. The grant is read back through canWriteSettings,
        // not from resultCode. When granted and a pending pair exists, the storage step continues;
        // otherwise the pending pair is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingItemIndex != -1)) {
                    requestStorageAndApply(pendingPermissionType, pendingItemIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canWriteSettings() {
        // Below Build.VERSION_CODES.M, writing system settings needs no separate user grant, so
        // this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving, cancels
     * the cache pass, unbinds, unregisters all three receivers and drops cached views. Stopping
     * the spinner also clears startProgressWhenReady, so a pending start is not replayed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audioplayer_1612635657_de0bbc8291_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding when only bindRequested is set releases a bind whose connection never arrived.
        // Both flags reset, so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1612635657_de0bbc8291_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635657_de0bbc8291_playlist.json");
        // The playlist goes into the manager's slot before the SAVE request, so the service saves
        // this exact object to the JSON file.
        Audioplayer_1612635657_de0bbc8291_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int titleColor) {
        // bgColor -1 means no swatch color; otherwise the transport bar takes the toolbar
        // background. The title color then drives the control tints.
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleColor);
    }

    /**
     * Chooses the tints. An explicit itemColor becomes activeColor; -1 reads the toolbar theme's
     * text color, or keeps the current activeColor when no theme is set. inactiveColor starts
     * equal and is derived from the theme when one exists. Play, pause, previous, next and the
     * labels get the active tint; shuffle and repeat get the inactive tint until their icon
     * updaters mark them on.
     */
    private void applyThemeColors(int itemColor) {
        if (itemColor == -1) {
            // Check for custom theme resource.
            final int themeId = ThemeUtils.
                    getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                itemColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
                activeColor = itemColor;
            }
        } else {
            activeColor = itemColor;
        }
        inactiveColor = activeColor;
        final int themeId = ThemeUtils.
                getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils
                    .obtainTheme(this, themeId), activeColor);
        }
        final ImageView button1 = (ImageView) findViewById(R.id.play);
        if (button1 != null) {
            button1.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView button2 = (ImageView) findViewById(R.id.pause);
        if (button2 != null) {
            button2.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleLabel = (TextView) findViewById(R.id.track_title);
        if (titleLabel != null) {
            titleLabel.setTextColor(activeColor);
        }
        TextView timeLabel = (TextView) findViewById(R.id.time_current);
        if (timeLabel != null) {
            timeLabel.setTextColor(activeColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalLabel = (TextView) findViewById(R.id.time_total);
        if (totalLabel != null) {
            totalLabel.setTextColor(activeColor);
        }
    }

    private void updatePlayPauseVisibility(boolean isPlaying) {
        // Exactly one of play and pause is visible. Pause shows only when playing and the service
        // plays this playlist; play shows in every other case.
        final boolean shouldPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(shouldPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(shouldPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the service's local broadcasts, but only while the service plays this playlist, so
     * events for another playlist never touch this screen. State changes update the buttons, time,
     * title and blinking, then redraw the list. Position, now-playing text and error broadcasts
     * update the bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Check if currently playing this playlist.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must name a PlaybackState constant; valueOf throws for a null or
                // unknown name.
                final String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button early and resets the time while the track
                    // loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseVisibility(true);
                        startBlinkingTitle();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the bar and time, and blanks the title unless it already
                    // shows the no_track placeholder.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseVisibility(false);
                        startBlinkingTitle();
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    // Playing runs a full refresh, which also restarts the progress loop.
                    case Playing:
                        updatePlaybackControls();
                        updatePlayPauseVisibility(true);
                        startBlinkingTitle();
                        break;
                    // Paused starts the blinking current-time label.
                    case Paused:
                        updatePlayPauseVisibility(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text received while the
                // service is stopped blanks the title instead, unless the title already shows the
                // placeholder; for example, a late "Song A" after a stop leaves the title empty.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                setTrackTitleText(nowPlayingText);
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
                // Error messages replace the title text.
                final String message = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitleText(message);
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    /**
     * Handles the playlist manager's replies. A loaded or expanded playlist replaces the local one
     * and keeps the current shuffle and repeat modes. It is synced to the service, shown in the
     * list and reflected in the icons; the loaded path also saves it and refreshes the controls.
     * NOT_LOADED starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so the service is compared with the old
                // list; a service without a playlist also counts.
                boolean playingThisPlaylist = (audioService == null) ?
                        false :
                        (audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().sameAs(playlist);
                final RepeatMode repeatMode = getCurrentRepeatMode();
                final ShuffleMode shuffleMode = getCurrentShuffleMode();
                final Playlist data = Audioplayer_1612635657_de0bbc8291_PlaylistManager.getPlaylist();
                if (data != null) {
                    playlist = data;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getCurrentShuffleMode());
                    updateRepeatIcon(getCurrentRepeatMode());
                    // The loaded list is written back to the JSON file through the manager.
                    savePlaylistFile();
                    // A service that was playing the old list gets the new instance, with its
                    // error count reset.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    updatePlaybackControls();
                    if (audioService != null &&
                            isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When nothing could be loaded, the playlist is expanded from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = (audioService == null) ?
                        false :
                        (audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().sameAs(playlist);
                final RepeatMode repeatMode = getCurrentRepeatMode();
                final ShuffleMode shuffleMode = getCurrentShuffleMode();
                final Playlist data = Audioplayer_1612635657_de0bbc8291_PlaylistManager.getPlaylist();
                if (data != null) {
                    playlist = data;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getCurrentShuffleMode());
                    updateRepeatIcon(getCurrentRepeatMode());
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635657_de0bbc8291.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra(
                        "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status extra must name a PlaylistStatus constant, or valueOf throws.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    private SharedPreferences getAppPreferences() {
        // Preferences under a fixed file name, holding PLAYLIST_MODE and REPEAT_MODE. Unlike
        // getPreferences, used for the list position, any activity that opens this name sees the
        // same modes.
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity",
                Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Applies a shuffle mode to the local playlist and shuffles it on SHUFFLE. The service's
     * playlist gets the mode too, but is shuffled only when no local playlist exists or
     * hasSameOrder(playlist) is false. The icon is then updated, the mode saved and the notice
     * shown.
     */
    private void setShuffleMode(ShuffleMode mode, String notice) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcList = null;
        if (audioService != null) {
            svcList = audioService.getPlaylist();
        }
        if (svcList != null) {
            svcList.shuffleMode = mode;
            if ((mode == ShuffleMode.SHUFFLE) && ((playlist == null) ||
                    !svcList.hasSameOrder(playlist))) {
                svcList.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((notice != null) && (notice.length() > 0)) {
            showToast(notice);
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist, updates the icon, saves the mode
     * under REPEAT_MODE and shows any notice.
     */
    private void setRepeatMode(RepeatMode mode, String notice) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((notice != null) && (notice.length() > 0)) {
            showToast(notice);
        }
    }

    private void updateShuffleIcon(ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if ((shuffleButton == null)) {
            return;
        }
        // SHUFFLE keeps the current drawable and switches to the active tint. Any other mode
        // restores the shuffle drawable with the inactive tint.
        switch (mode) {
            case SHUFFLE:
                shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case SEQUENTIAL:
                shuffleButton.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleButton.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        final ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage == null) {
            return;
        }
        // ALL_TRACKS uses the repeat drawable and ONE_TRACK the repeat-one drawable, both with the
        // active tint. OFF or any other mode uses the repeat drawable with the inactive tint.
        switch (mode) {
            case ALL_TRACKS:
                repeatImage.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                repeatImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatImage.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case OFF:
                repeatImage.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                repeatImage.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * The saved preference wins. Because loadSavedShuffleMode returns SEQUENTIAL when nothing is
     * saved, the playlist and service fallbacks run only when no preferences object is available.
     */
    private ShuffleMode getCurrentShuffleMode() {
        ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same order as the shuffle lookup: saved REPEAT_MODE, then the playlist, then the service,
     * then OFF.
     */
    private RepeatMode getCurrentRepeatMode() {
        RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    private RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getAppPreferences();
        RepeatMode mode = null;
        if (preferences != null) {
            // Reads REPEAT_MODE with OFF as default; a stored string that names no RepeatMode
            // constant makes valueOf throw.
            String repeatModeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(repeatModeString);
        }
        return mode;
    }

    private ShuffleMode loadSavedShuffleMode() {
        SharedPreferences preferences = getAppPreferences();
        ShuffleMode mode = null;
        if (preferences != null) {
            // Reads PLAYLIST_MODE with SEQUENTIAL as default; valueOf throws for an unknown stored
            // name.
            String shuffleModeString = preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(shuffleModeString);
        }
        return mode;
    }

    /**
     * Scrolls back to the row saved by saveListPosition, or to row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Shows the current playlist by creating the adapter on first use or swapping its playlist,
     * then restores the scroll position. If the service is bound, pending auto-play follows the
     * rule in onServiceConnected: only a stopped service, or one paused on a different playlist,
     * starts, at autoPlayTrack or else row 0. Without a bound service, auto-play waits for
     * onServiceConnected.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_audioplayer_1612635657_de0bbc8291));
        } else {
            final PlaylistAdapter playlistAdapter =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.sameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !sameList)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean sameList = playlist.sameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !sameList)) {
                    playTrackAt(0);
                }
            } else {
                // With nothing pending the method ends here and leaves autoPlayPending untouched.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Plays one row. It selects the row in the local playlist and looks up the item through the
     * adapter. It then hands the playlist to the service, clears its error count and auto-resume,
     * and sends PLAY with the row index. If the adapter returns no item or no service is bound, it
     * stops after the selection.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem selectedItem = adapter != null ?
                (AudioItem) adapter.getItem(index) : null;
        if (selectedItem == null) {
            return;
        }
        if (audioService == null) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.errorCount = 0;
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing titleView lets the next updatePlaybackControls replace the title with the new
        // now-playing text.
        titleView = null;
        // When not bound, the play intent doubles as the bind intent, and the connection callback
        // refreshes the controls; otherwise they are refreshed now.
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackControls();
        }
    }

}
