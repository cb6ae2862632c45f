/*
 * Shows one playlist of audio tracks in a list with play, pause, skip, shuffle, repeat and seek
 * controls, and leaves the actual playback to a bound AudioService, reached through start intents
 * and direct calls. The playlist is either built at once from resource arrays or, when those
 * arrays are expandable, loaded, expanded and saved as a JSON file by the PlaylistManager service,
 * whose local broadcasts replace the shared playlist field. onStart binds the service and
 * registers three local receivers, and onStop saves the playlist, unbinds and unregisters them, so
 * these two callbacks must stay paired. Context-menu actions set ringtones after two permission
 * steps, share text, show track metadata in managed dialogs and drive the download cache.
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
 * The activity is its own click listener for the control strip and its own item-click and
 * context-menu listener for the list adapter, so onClick, onItemClick and onCreateItemContextMenu
 * below all arrive here.
 */
public class Audioplayer_1612635689_18cd7ebb2a extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance shares one ParentChecker; isParentReachable passes it this
     * activity and the "material" string.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * Last swatch color from onToolbarSwatchReady, used as the background of the music controls.
     */
    private int toolbarColor;
    /**
     * Text last put in the title view by applyTrackTitleText; it is saved across recreation and
     * compared with the no_track string by the receivers and by updateSeekBar.
     */
    private String statusText;
    /**
     * Filled from the binder's serviceRef on connection and set to null in onDestroy; control
     * paths check it for null and drop the command while no service is known.
     */
    private AudioService audioService;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it, and onStop unregisters it and sets the field back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound and audioCacheService are set by cacheConnection; while audioCacheService is
     * null, cache actions start AudioCacheService with intents instead of calling it.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Obtained in onCreate before onStart can register receivers with it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop so a background pass never outlives the visible activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once for dialog 2 and kept so onPrepareDialog and onSaveInstanceState can reach its
     * text views and scroll position.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text shown by dialog 2; they are written by the fetch
     * callbacks and saved in the instance state, so the dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched while dialog 3 is up; onPrepareDialog reads it to start
     * the fetch, and a non-null saved value marks the info as wanted when the activity is
     * recreated.
     */
    AudioItem gettingTrackItem;
    /**
     * Current metadata fetch; it is cancelled when dialog 3 is cancelled or the activity is
     * destroyed, and set to null when a result arrives.
     */
    InfoLoadTask metadataTask;
    /**
     * Uri of the last stream page that yielded no metadata; isNewBadHtml compares against it to
     * skip a repeat fetch. The volatile keyword makes writes from the fetch callbacks visible to
     * other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the PlaylistManager;
     * the playlist then arrives by broadcast, is saved in onStop and is reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only on a fresh launch that did not come from a notification; whichever of
     * refreshList or onServiceConnected first sees both a service and a playlist may start track
     * 0, and then clears it.
     */
    private boolean refreshOnResume;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item while the menu shows it; it stays null before the menu exists or
     * when needRefreshAction is false, and then showRefreshProgress only records
     * progressStartPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the menu existed; onCreateOptionsMenu replays it
     * and it survives recreation through the saved state.
     */
    private boolean progressStartPending;
    /**
     * Whether the options menu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should show track info; both dialog buttons clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list shown on screen. It can be the same object the service plays, adopted in
     * onServiceConnected, or a separate object that isSamePlaylist compares with the service's
     * playlist.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheEntry pendingCacheRequest;
    /**
     * The view fields below are looked up lazily with findViewById and cached; onStop sets
     * trackTitleView and seekBar to null so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 means not yet resolved; onCreate fills it from AppTitles.getIndex, and it is passed to
     * AppTitles.getTitle for the default share text.
     */
    int listColor = -1;
    /**
     * -1 means no ringtone request is pending. While a request waits on a permission prompt, this
     * holds the menu group (1 ringtone, 2 notification, 3 alarm) and pendingTrackIndex holds the
     * row.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    private Toast toast = null;
    /**
     * Tint colors for the control strip; applyThemeColors replaces them from the toolbar theme or
     * from a swatch hint.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true between connect and disconnect; bindRequested marks a bindService call
     * not yet undone, so onStart does not bind twice and onStop still unbinds when the connection
     * never arrived.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate which context-menu entries are offered and which selections are acted on;
     * all start true and no code in this class changes them.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareInActionBar = true;
    /**
     * Toggled on every tick of titleBlinkRunnable to make the time label blink.
     */
    private boolean titleVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; the fetch callbacks use it for all dialog changes.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 when there is none; it is
     * consumed once by refreshList or onServiceConnected.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the AudioService binder. Binding starts in onStart, and again in playTrack when the
     * connection has been lost.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service; if get() returns null, audioService
            // becomes null and the playlist steps below are skipped.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshes the controls right away so they match whatever the service is already
            // doing.
            updateSeekBar();
            // A service paused on this playlist makes the time label blink at once, as a Paused
            // broadcast would.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (titleBlinkRunnable != null) {
                    titleBlinkRunnable.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Three cases: a service holding a non-empty playlist that matches this one is
                // adopted so both share index and order; an empty or missing service playlist gets
                // this one; a different non-empty playlist is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // adopt the playlist the service is already playing
                        playlist = servicePlaylist;
                        // Resets the service's start offset and resume flag, as every other path
                        // in this class does before a play or a playlist change.
                        audioService.startPosition = 0;
                        audioService.setResumeEnabled(false);
                        // The adapter is pointed at the adopted object so the rows reflect the
                        // service's current index.
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumeEnabled(false);
                }
                // autoPlayTrack comes from the launching intent and is consumed exactly once.
                // refreshOnResume is cleared too, so refreshList does not also start track 0.
                // As in refreshList, playback already under way is not interrupted.
                final boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    refreshOnResume = false;
                }
            }
            // Indicators are refreshed because the shuffle and repeat getters can now fall back to
            // the service.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; onStop also resets it when unbinding.
            serviceBound = false;
        }
    };

    /**
     * Receives AudioCacheService; on connection it is told which files hold the shared cache index
     * and this activity's playlist cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCacheFileName("audio_cache.dat");
            audioCacheService.setPlaylistCacheFileName("Audioplayer_1612635689_18cd7ebb2a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingCacheRequest = null;
        }
    };

    /**
     * Dispatches the control-strip buttons by view id. Transport commands go to the service as
     * start intents built from the action strings it exposes, so they pass through the service's
     * normal command handling.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands the service this playlist and its current index (0 with no playlist)
                // every time, so pressing play after browsing another list switches the service to
                // this one.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent;
                intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1612635689_18cd7ebb2a.this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                startService(intent);
                final String e = getAnalyticsEventName();
                final String title = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is on this playlist, prev and next go to the service; otherwise
            // only the local current index moves and the list redraws, so the next play starts
            // from the new row.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AddMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between its two modes, and the toast states the new one.
            final Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF on each tap.
            final Playlist.RepeatMode mode = getRepeatMode();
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

    /**
     * Request code 50 is the system write-settings screen opened by
     * requestWriteSettingsPermission. If the permission was granted there, the stored ringtone
     * request moves on to the storage-permission step; otherwise the pending type and row are
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                        setRingtoneWithPermission(permissionRequestCode, pendingTrackIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION (-1) are ignored; any other row is
     * played.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        final String e = getAnalyticsEventName();
        final String title = getActivityTitleForAnalytics();
    }

    /**
     * Each entry carries the row position as its item id and the action as its group id, and
     * onContextItemSelected decodes both: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
     * share. No entry is added for an invalid index.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a phone radio; hasPhoneRadio also answers true when no
            // TelephonyManager is available.
            if (showRingtoneMenu && hasPhoneRadio()) {
                contextMenu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                contextMenu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                contextMenu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612635689_18cd7ebb2a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the row position and the group id is the action. Handled groups return true;
     * unknown groups, and a position of -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position != -1) {
            final int category = item.getGroupId();
            switch (category) {
                case 1:
                    // Ringtone, notification and alarm follow one pattern: with write-settings
                    // permission the request goes on to the storage-permission step; otherwise the
                    // system settings screen is offered first, and the type and row are kept for
                    // onActivityResult.
                    if (showRingtoneMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;

                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;

                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            // The item is stored before showDialog(3) because onPrepareDialog
                            // reads gettingTrackItem to start the metadata fetch.
                            gettingTrackItem = item1;
                            showDialog(3);
                        }
                    }
                    break;

                case 4:
                    if (showShareMenu) {

                        if (playlist != null) {
                            final AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String headerText = buildTrackDescription(item1);
                                if (headerText.length() == 0) {
                                    headerText = getString(R.string.listening_to, AppTitles.getTitle(this, listColor));
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, headerText);
                                startActivity(shareIntent);
                            } else {
                                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // Groups 14 and 15 both just play the row.
                case 14:
                case 15: {
                    playTrack(position);
                    final String e = getAnalyticsEventName();
                    final String title = getActivityTitleForAnalytics();
                    break;
                }

                // Group 11 downloads a downloadable, non-live track and then plays it: a
                // PendingIntent wraps a PLAY intent for AudioService carrying the index, the
                // playlist id, the manager prefix and the title, plus a nested PendingIntent for
                // the PlaylistManager load of this activity's JSON file.
                case 11: {
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if ((item1 != null) && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            // Each PendingIntent gets its own RequestCodes.next() value, so the
                            // two do not match each other and one does not replace the other.
                            final int requestCode = RequestCodes.next();
                            final Playlist currentPlaylist = playlist;
                            final String title = item1.title;
                            Intent intent1 = new Intent(
                                    "com.ixlerel.dev291430.app1170589.audio.action.PLAY", null, Audioplayer_1612635689_18cd7ebb2a.this, AudioService.class);
                            intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
                            intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.getActionPrefix());
                            if ((title != null) && !title.isEmpty()) {
                                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
                            }
                            // add PendingIntent for playlist loading
                            Intent loadIntent = Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.createLoadIntent(
                                    Audioplayer_1612635689_18cd7ebb2a.this, "Audioplayer_1612635689_18cd7ebb2a_playlist.json");
                            intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(Audioplayer_1612635689_18cd7ebb2a.this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent resultIntent = PendingIntent.getService(Audioplayer_1612635689_18cd7ebb2a.this, requestCode, intent1, 0);
                            if (resultIntent != null) {
                                // With the cache service bound the download is requested directly;
                                // otherwise a DOWNLOAD intent with AUTOPLAY true and the same
                                // PendingIntent starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.uri, false, true, resultIntent);
                                } else {
                                    Intent startCacheIntent = new Intent(
                                            "com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    startCacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI",
                                            item1.uri);
                                    startCacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY",
                                            true);
                                    startCacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT",
                                            resultIntent);
                                    startService(startCacheIntent);
                                }
                                final String e = getAnalyticsEventName();
                                final String title1 = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                // Groups 16 and 17 pause or stop only when the row is the service's current track
                // on this playlist; otherwise nothing happens, yet the selection still counts as
                // handled.
                case 16:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setResumeEnabled(false);
                        Intent intent1 = new Intent(audioService.getPauseAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                                audioService.getClass());
                        startService(intent1);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setResumeEnabled(false);
                        Intent intent1 = new Intent(audioService.getStopAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                                audioService.getClass());
                        startService(intent1);
                    }
                    break;

                // Group 13 cancels a running download, which needs the bound cache service.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            audioCacheService.stopDownload(item1.uri);
                        }
                    }
                    break;

                // Group 12 queues a download without autoplay, going through an intent when the
                // cache service is not bound.
                case 12:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if ((item1 != null) && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            Intent intent1;
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item1.uri);
                            } else {
                                intent1 = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item1.uri);
                                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                                startService(intent1);
                            }
                        }
                    }
                    break;

                // Group 19 deletes the cached copy of the row, directly or through a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if ((item1 != null)) {
                            Intent intent1;
                            if (audioCacheService != null) {
                                audioCacheService.delete(item1.uri);
                            } else {
                                intent1 = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item1.uri);
                                startService(intent1);
                            }
                        }
                    }
                    break;

                // Group 18 resets stored progress to 0. For the track the service is on it also
                // seeks to 0; for other rows it only changes the cache's stored progress, which
                // needs the cache service. The list redraws only if something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean refreshList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(
                                        playlist.getItemKey(position), 0);
                            }
                            refreshList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(
                                    playlist.getItemKey(position), 0);
                            refreshList = true;
                        }
                        if (refreshList) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters here: the control strip is inflated from its stub before the buttons are
     * looked up, saved state is restored before the playlist decision reads showingTrackInfo, and
     * then the playlist is either built at once or requested from PlaylistManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1612635689_18cd7ebb2a.this);

        setToolbarTitle(R.string.Audioplayer_1612635689_18cd7ebb2a_activity_title);
        // The stub gets the controls layout and NO_ID, so the inflated view keeps the id given in
        // the layout itself.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (listColor == -1) {
            listColor = AppTitles.getIndex(Audioplayer_1612635689_18cd7ebb2a.this);
        }

        boolean loadExpandablePlaylist = false;
        boolean savedTrackInfoVisible = false;

        if (savedInstanceState != null) {
            // The info counts as visible if the dialog was showing or a fetch was in progress (a
            // gettingTrackItem was saved); this decides the max age used for loading below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            savedTrackInfoVisible = showingTrackInfo;
            // These keys must match those written in onSaveInstanceState exactly, including
            // LastBad7Html.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                savedTrackInfoVisible = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status goes through applyTrackTitleText, so the title view shows it
            // before the service reconnects.
            if (statusText != null) {
                applyTrackTitleText(statusText);
            }
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Read on every creation; -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Only a fresh launch that did not come from a notification asks for an automatic start;
        // recreation and notification taps keep whatever the service is doing.
        if ((savedInstanceState == null) && !fromNotification) {
            loadExpandablePlaylist = true;
        }

        refreshOnResume = loadExpandablePlaylist;

        // While PlaylistManager is already loading, no new request is sent; the playlist arrives
        // through the PLAYLIST_LOADED broadcast registered in onStart.
        if (!Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.isLoading(Audioplayer_1612635689_18cd7ebb2a.this)) {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1612635689_18cd7ebb2a.this, R.array.Audioplayer_1612635689_18cd7ebb2a_track_types, R.array.Audioplayer_1612635689_18cd7ebb2a_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age passed is 86400000 ms (24 hours) normally, and 0 while the info
                // dialog is up or was being fetched.
                loadPlaylist(!showingTrackInfo && !savedTrackInfoVisible ? 86400000L : 0L);
            } else {
                // A non-expandable list is built synchronously from four parallel resource arrays
                // (files, titles, descriptions, types) with the saved shuffle and repeat modes and
                // shown at once, with no PlaylistManager round trip.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Audioplayer_1612635689_18cd7ebb2a.this);
                // The same id that expandPlaylist gives its builder.
                builder.id = "Audioplayer_1612635689_18cd7ebb2a/playlist_17";
                final Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(Audioplayer_1612635689_18cd7ebb2a.this, R.array.Audioplayer_1612635689_18cd7ebb2a_track_files, R.array.Audioplayer_1612635689_18cd7ebb2a_track_titles, R.array.Audioplayer_1612635689_18cd7ebb2a_track_descriptions, R.array.Audioplayer_1612635689_18cd7ebb2a_track_types);
                resourceBuilder.type = Playlist.PlaylistType.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.activityClassName = getClass().getName();

                playlist = resourceBuilder.build();
                refreshList();
            }

        } else {
            // After recreation the flags restored from the bundle are kept; only a first creation
            // computes them again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Audioplayer_1612635689_18cd7ebb2a.this, R.array.Audioplayer_1612635689_18cd7ebb2a_track_types, R.array.Audioplayer_1612635689_18cd7ebb2a_track_files);
                needRefreshAction = playlistExpandable;
            }
            // check if playlist is expanding
            if (Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(Audioplayer_1612635689_18cd7ebb2a.this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // initialize orientation reference
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRotation is read only when a default display is returned.
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means no swatch hint yet, so colors come from the toolbar theme; onToolbarSwatchReady
        // calls this again with a hint.
        applyThemeColors(-1);

    }

    /**
     * Two managed dialogs: 2 is the track info view filled by onPrepareDialog, and 3 is the
     * indeterminate progress shown while metadata loads. Managed dialogs are created once and
     * reused until removeDialog, which is why dialog 3 is removed after every fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(Audioplayer_1612635689_18cd7ebb2a.this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Audioplayer_1612635689_18cd7ebb2a.this)
                        .setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so saved state no longer
                                // marks the info as showing.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(Audioplayer_1612635689_18cd7ebb2a.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // if user cancels dialog, cancel task
                        if (metadataTask != null) {
                            // Cancelling stops the fetch, forgets the item and removes the dialog
                            // so the next request builds it fresh.
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The refresh item exists only when needRefreshAction is set; a progress request made before
     * the menu existed is replayed here. Share is pinned to the action bar when
     * showShareInActionBar is set and removed otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareInActionBar) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);

                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Reloads the content ad into the same layout used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(Audioplayer_1612635689_18cd7ebb2a.this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any metadata fetch and stops the blink timer so that neither touches this instance
     * after destruction; the service reference is dropped as well.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (titleBlinkRunnable != null) {
            titleBlinkRunnable.stop();
        }
        super.onDestroy();
    }

    /**
     * callSuper stays true for items not handled here. The repeat items count as handled only with
     * a playlist, and the shuffle items change the mode and then still go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = true;
        switch (item.getItemId()) {
            // This item only reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                callSuper = false;
                break;

            case R.id.refresh: {
                // keep list scroll
                saveListScroll();
                // expand playlist
                expandPlaylist();
                final String e = getAnalyticsEventName();
                final String title = getActivityTitleForAnalytics();
                callSuper = false;
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1612635689_18cd7ebb2a.this,
                            audioService.getClass());
                    startService(intent);
                }
                callSuper = false;
                break;

            // Repeat items from the menu pass no toast text, since the checked submenu item
            // already shows the mode.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    callSuper = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    callSuper = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    callSuper = false;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Share text prefers the service's now-playing text plus the item's uri for web items,
            // then the current row of the local playlist, then the app title. Example: now playing
            // "Song" with a web url gives the listening_to text for Song, a space, and the uri.
            case R.id.share:
                String headerText = "";
                if (audioService != null && audioService.isPrepared()) {
                    final String currentTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if ((currentTitle != null) && (currentTitle.length() > 0) && !currentTitle.equals(getString(R.string.no_track))) {
                        headerText = getString(R.string.listening_to, currentTitle);
                    }
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.hasWebUrl()) {
                        if (headerText.length() > 0) {
                            headerText += " ";
                        }
                        headerText += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // buildTrackDescription returns the text already wrapped in listening_to.
                    final AudioItem item1 = playlist.getCurrentItem();
                    headerText = buildTrackDescription(item1);
                }
                if (headerText.length() == 0) {
                    headerText = getString(R.string.listening_to, AppTitles.getTitle(this, listColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, headerText);
                startActivity(shareIntent);
                callSuper = false;
                break;

            default:
                break;
        }
        if (callSuper) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Saves the list scroll row, and with a playlist its player state and current index, so
     * restoreListScroll can return to the same row.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        retainedInstance = false;
    }

    /**
     * Runs each time a managed dialog is shown. For 2 it fills every section from the trackInfo
     * fields; for 3 it starts the fetch whose callback later removes 3 and shows 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (id) {
            case 2:
                // update track info dialog
                if (showingTrackInfo && (trackInfoView != null)) {
                    // An empty title shows the track_has_no_title text instead.
                    TextView tv = trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each section below follows one pattern: a non-empty value shows its heading,
                    // divider and text, while an empty or null value hides all three.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a post, so it runs after the
                            // view has had a chance to lay out the new text.
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // get track info
                final AudioItem item = gettingTrackItem;
                // Live streams fetch a status page unless that uri gave nothing last time; other
                // items read tags from an asset descriptor or from the uri. Every path ends by
                // removing dialog 3, and success or an empty result also shows dialog 2.
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // isNewBadHtml is false for the uri stored in lastBadHtml, so a stream
                        // page that failed once goes straight to an empty info dialog instead of
                        // another fetch.
                        if (isNewBadHtml(item.uri)) {
                            gettingTrackItem = item;
                            InfoCallback callback = new InfoCallback() {
                                @Override
                                public void onInfoReady(AudioItem audioItem, Object info) {
                                    // The callback tells results apart by type: AudioResult
                                    // carries stream statistics, a String marks a page without
                                    // usable info and is remembered, and anything else, null
                                    // included, ends with no info dialog.
                                    if (info instanceof AudioResult) {
                                        showTrackInfo(item, (AudioResult) info);
                                    } else if (info instanceof String) {
                                        // remember the page that gave no info
                                        lastBadHtml = (String) info;
                                        showTrackInfo(item, AudioResult.empty());
                                    } else {
                                        metadataTask = null;
                                        gettingTrackItem = null;
                                        if (handler != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(3);
                                                }
                                            });
                                        }
                                    }
                                }
                            };
                            HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
                            metadataTask = htmlTask;
                            htmlTask.execute(item.uri);
                        } else {
                            // stream page gave no info last time
                            showTrackInfo(item, AudioResult.empty());
                        }
                    } else {
                        gettingTrackItem = item;
                        InfoCallback callback = new InfoCallback() {
                            @Override
                            public void onInfoReady(AudioItem audioItem, Object info) {
                                // A Bundle carries artist, album and year tags; a missing tag
                                // becomes an empty string so onPrepareDialog hides its section,
                                // and the trackInfoShoutcast field is cleared.
                                if (info instanceof Bundle) {
                                    metadataTask = null;
                                    gettingTrackItem = null;
                                    Bundle bundle = (Bundle) info;
                                    trackInfoTitle = item.title;
                                    String artist = bundle.getString("artist");
                                    trackInfoArtist = "";
                                    if ((artist != null) && (artist.length() > 0)) {
                                        trackInfoArtist = artist;
                                    }
                                    String album = bundle.getString("album");
                                    trackInfoAlbum = "";
                                    if ((album != null) && (album.length() > 0)) {
                                        trackInfoAlbum = album;
                                    }
                                    String year = bundle.getString("year");
                                    trackInfoYear = "";
                                    if ((year != null) && (year.length() > 0)) {
                                        trackInfoYear = year;
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    // Dialog changes are posted to handler so they run on the main
                                    // looper, whatever thread calls onInfoReady.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            showDialog(2);
                                        }
                                    });
                                } else {
                                    // Any result other than a Bundle shows the title and
                                    // description only.
                                    showTrackInfo(item, AudioResult.empty());
                                }
                            }
                        };
                        if (item.isAsset()) {
                            // local asset
                            AssetFetchTask assetTask = new AssetFetchTask(callback);
                            metadataTask = assetTask;
                            try {
                                // Assets sit under the playlist folder when one is set: uri
                                // "a.mp3" with folder "music" opens "music/a.mp3".
                                String filename = item.uri;
                                final String folder = playlist != null ? playlist.folder : null;
                                if ((folder != null) && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                AssetFileDescriptor descriptor = getAssets().openFd(filename);
                                assetTask.execute(descriptor);
                            } catch (IOException e) {
                                // An asset that cannot be opened ends without an info dialog; only
                                // the progress dialog is removed.
                                e.printStackTrace();
                                metadataTask = null;
                                gettingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (item != null) {
                                                removeDialog(3);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                            metadataTask = fetchTask;
                            fetchTask.execute(item.uri);
                        }
                    }
                } else {
                    // With no item to fetch, the progress dialog is just removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Checks the submenu item matching the current shuffle and repeat modes each time the menu
     * opens; any repeat mode outside the two named cases checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final MenuItem mi =
                        shuffleMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                final MenuItem mi = repeatMenu.findItem(itemId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone types passed to requestPermissions by
     * setRingtoneWithPermission. A grant applies the saved row; an empty result array, which
     * arrives when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                // let super handle the rest
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Both pending fields are cleared in every case, including codes handed to the superclass.
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return from stopped, only expandable playlists are touched: an EXPANDED status expands
     * again, and a SAVED one is reloaded with a max age of 86400000 ms.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            final PlaylistStatus status = Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.getStatus(Audioplayer_1612635689_18cd7ebb2a.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets retainedInstance, which stays true until the next onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys read back in onCreate. The info dialog's scroll offset is taken from its
     * live ScrollView only while the dialog is marked showing; otherwise the last stored value is
     * written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // get preferred streaming type
        playerType = PodcastPreferences.getStreamType(this);

        // Binding happens once per start: bindRequested prevents a second bindService until onStop
        // unbinds.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The START intent only identifies the service here; bindService does not deliver
                // it to onStartCommand.
                Intent i = new Intent(
                        "com.ixlerel.dev291430.app1170589.audio.action.START", null, this,
                        AudioService.class);
                i.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                // bind to AudioService
                bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            // Playback broadcasts: state, now-playing text, position, track change and errors, all
            // handled by AudioServiceReceiver.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Controls are refreshed now with whatever service reference is held.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync,
     * unbinds, unregisters each receiver registered in onStart, and drops cached views so they are
     * looked up again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        // save playlist as is
        if (playlistExpandable) {
            if (!Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.isSaving(Audioplayer_1612635689_18cd7ebb2a.this)) {
                savePlaylist();
            }
        }

        // stop cache sync
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // unbind from audio service
        if (serviceBound || bindRequested) {
            // Unbinds when connected or when a bind was requested; the flags are reset so the
            // next onStart binds again.
            unbindService(playbackConnection);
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

        // A null trackTitleView also makes the next updateSeekBar take the title from the service
        // again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * With -1 the primary color comes from the toolbar theme's primary text color, and it keeps
     * its previous value when no toolbar theme attribute resolves; otherwise the hint is used.
     * Transport buttons and times get primary, and the shuffle and repeat indicators get
     * secondary.
     */
    private void applyThemeColors(int parentThemeColor) {
        if (parentThemeColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttrResourceId(Audioplayer_1612635689_18cd7ebb2a.this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                int color = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveTheme(Audioplayer_1612635689_18cd7ebb2a.this, toolbarThemeId));
                primaryColor = color;
            }
        } else {
            primaryColor = parentThemeColor;
        }
        // The secondary color starts equal to primary and is replaced by the theme's secondary
        // text color when a toolbar theme exists.
        secondaryColor = primaryColor;
        int toolbarThemeId = ThemeUtils.getAttrResourceId(Audioplayer_1612635689_18cd7ebb2a.this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveTheme(Audioplayer_1612635689_18cd7ebb2a.this, toolbarThemeId), primaryColor);
        }
        // indicator buttons
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
    }

    /**
     * Before API 23 there is no runtime write-settings permission, so writing is treated as
     * allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(Audioplayer_1612635689_18cd7ebb2a.this);
        }
        return true;
    }

    /**
     * Asks PlaylistManager to load this activity's JSON file; the answer arrives as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent1 = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.class);
        intent1.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635689_18cd7ebb2a_playlist.json");
        intent1.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent1);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the indicator and stores it
     * under REPEAT_MODE, the key getRepeatMode reads first; commit writes synchronously on the
     * calling thread.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * Shuffling is applied to the local playlist and, unless its order already matches the local
     * one, to the service's playlist; the mode is stored under PLAYLIST_MODE for getShuffleMode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist loadedPlaylist = null;
        if (audioService != null) {
            loadedPlaylist = audioService.getPlaylist();
        }
        if (loadedPlaylist != null) {
            loadedPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // A service playlist already in the local order is left as is rather than
                    // getting a second, different shuffle.
                    if (!loadedPlaylist.hasSameOrder(playlist)) {
                        loadedPlaylist.shuffle();
                    }
                } else {
                    loadedPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * Sets the current index, but sends PLAY only when the adapter returns an item for the
     * position and a service is known. The service gets this playlist first, so tapping a row in a
     * list other than the one playing switches playback.
     */
    private void playTrack(int position1) {
        if (playlist != null) {
            playlist.setCurrentIndex(position1);
        }
        AudioItem item = null;
        // The adapter is expected to be the AudioListAdapter set up by refreshList; the cast fails
        // for any other type.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position1);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setResumeEnabled(false);
                Intent intent1 = new Intent(audioService.getPlayAction(), null, Audioplayer_1612635689_18cd7ebb2a.this, audioService.getClass());
                intent1.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position1);
                startService(intent1);

                // Clearing trackTitleView makes the next updateSeekBar take the title from the
                // service again.
                trackTitleView = null;
                // After a lost connection the service is bound again with the same intent, so
                // onServiceConnected refreshes the controls.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent1, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid row, not a live
     * stream, and for TYPE_RINGTONE a phone radio. The work itself is done by SetRingtoneService,
     * whose result broadcasts SetRingtoneReceiver listens for.
     */
    private void setAsRingtone(int position1, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(position1) ? playlist.getItem(position1) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasPhoneRadio() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        // Notification and alarm sounds are allowed without a phone radio; only
                        // ringtones need one.
                        Intent intent1 = new Intent(Audioplayer_1612635689_18cd7ebb2a.this,
                                SetRingtoneService.class);
                        intent1.putExtra(
                                "com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", item);
                        intent1.putExtra(
                                "com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent1.putExtra(
                                "com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent1);
                    } else {
                        Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Second permission step, for external-storage writes. The type (1 ringtone, 2 notification, 3
     * alarm) doubles as the permission request code, so onRequestPermissionsResult knows which
     * kind to set. The pending fields stay set while a request is open and are cleared once done
     * or refused.
     */
    private void setRingtoneWithPermission(int ringtoneType, int position) {
        permissionRequestCode = ringtoneType;
        pendingTrackIndex = position;
        final int permissionCheck = ContextCompat.checkSelfPermission(Audioplayer_1612635689_18cd7ebb2a.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a rationale the user confirms first, and a negative answer or cancel clears the
        // pending request; without one the system prompt appears directly.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // we do not have permission yet
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1612635689_18cd7ebb2a.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // show dialog-rationale
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1612635689_18cd7ebb2a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // launch request without rationale
                ActivityCompat.requestPermissions(Audioplayer_1612635689_18cd7ebb2a.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            // we have permission
            switch (ringtoneType) {
                case 1:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // With permission already held the ringtone is set at once, and nothing stays pending.
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The playlist object is handed to PlaylistManager through its static setLoadedPlaylist before
     * the SAVE intent starts the service.
     */
    private void savePlaylist() {
        Intent intent1 = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.action.SAVE", null, Audioplayer_1612635689_18cd7ebb2a.this,
                Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.class);
        intent1.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635689_18cd7ebb2a_playlist.json");
        Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent1);
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the track it is on. The content
     * comparison is against the playlist field, which at both call sites already holds
     * newPlaylist. The service's playback state is copied into playerState.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepareSync();
                if (!currentPlaylist.hasSameContent(playlist)) {
                    // A service whose playlist differs in content and is not the same playlist is
                    // left untouched.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // keep the track the service is on selected
                    int position = currentPlaylist.getCurrentIndex();
                    // Example: a service on index 3 whose item still equals its current item keeps
                    // 3; if the item at 3 changed, the current item is looked up by identity and
                    // then by uri, and an index found there, say 5, is set.
                    if (position == -1 || !AudioItem.areSame(currentPlaylist.getItem(position),
                            audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            position = newPlaylist.indexOf(currentTrack);
                            if (position == -1) {
                                position = newPlaylist.indexOf(currentTrack.uri);
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service had no playlist; the new one is then simply installed.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Asks PlaylistManager to rebuild the playlist from the four resource arrays and save it
     * afterwards; the result comes back as PLAYLIST_EXPANDED, and progress shows until that
     * broadcast or an ERROR_EXPANDING status hides it.
     */
    private void expandPlaylist() {
        Intent navIntent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Audioplayer_1612635689_18cd7ebb2a.this);
        builder.id = "Audioplayer_1612635689_18cd7ebb2a/playlist_17";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        // A playlist built with only the id, type, modes and activity name is placed in
        // setLoadedPlaylist before the EXPAND intent starts the service.
        Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.setLoadedPlaylist(builder.build());
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612635689_18cd7ebb2a_track_files);
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612635689_18cd7ebb2a_track_titles);
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612635689_18cd7ebb2a_track_descriptions);
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612635689_18cd7ebb2a_track_types);
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635689_18cd7ebb2a_playlist.json");
        navIntent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(navIntent);

        // show progress
        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use and otherwise swaps its playlist, then restores the saved
     * scroll row. With a known service it also performs the one-time autostart; without one,
     * onServiceConnected does it later.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612635689_18cd7ebb2a));
        } else {
            AudioListAdapter listAdapter = (AudioListAdapter) adapter;
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null) {
            if (audioService != null) {
                // A track from the launch intent takes precedence over the fresh-launch start of
                // track 0. Either starts only if the service is stopped, or paused on another
                // playlist, and either request is consumed even when it did not start.
                if (autoPlayTrack >= 0) {
                    final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    refreshOnResume = false;
                }
            }
        }
    }

    /**
     * The saved preference comes first. Since loadSavedRepeatMode falls back to OFF when nothing
     * is stored, the playlist and service are consulted only when getPrefs yields null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same order as getRepeatMode: a stored value, or SEQUENTIAL when none is stored, wins
     * whenever a preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadSavedShuffleMode();
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * A missing TelephonyManager counts as having a radio, and only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneRadio() {
        final TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        final boolean telephonyEnabled = (telephonyManager == null) ||
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return telephonyEnabled;
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only does not.
     */
    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh action view as a progress indicator. Without the menu item,
     * progressStartPending is set, and onCreateOptionsMenu calls this again once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressStartPending = false;
        } else {
            progressStartPending = true;
        }
    }

    /**
     * The pending flag is cleared even when there is no menu item to collapse.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Reads listIndex from this activity's private preferences, 0 when absent, and scrolls there;
     * saveListScroll writes it.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible; with a playlist it
     * also stores the player state and current index. Example: rows 4 to 9 fully visible stores 4.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            final int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int index = (pos != RecyclerView.NO_POSITION ? pos : 0);
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", index);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Preference file for the shuffle and repeat modes, separate from the getPreferences file that
     * holds the list scroll.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
            // constant name.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Maps RingtoneManager types to the display names used in error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        final int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        final String type = getString(stringId);
        return type;
    }

    /**
     * Yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Formats the title followed by its present artist, album and year in parentheses, appends the
     * uri for web items, or uses the bare uri when there is no title, and wraps the result in
     * listening_to. With no title and no uri the wrapped text is empty.
     */
    private String buildTrackDescription(AudioItem item) {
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
                // Example: title "Song", artist "X" and year "1999" give "Song (X, 1999)"; with
                // only an album "A" they give "Song (A)".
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
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = item.hasWebUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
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
     * False without a bound cache service or a file name; otherwise checks whether a file exists
     * at the path the service reports.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Stops the blinking and shows the time label again; nothing happens until currentTimeView has
     * been looked up.
     */
    private void stopTitleBlink() {
        if (titleBlinkRunnable != null) {
            if (currentTimeView != null) {
                titleBlinkRunnable.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also records the text in statusText, so the displayed title and the saved title stay the
     * same.
     */
    private void applyTrackTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Looks the view up lazily and caches it; currentTimeView is also the label the blink timer
     * toggles.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * First permission step: explains the need, then opens the system write-settings screen for
     * this package with request code 50, and onActivityResult carries on from there. Declining or
     * cancelling clears the pending type and row.
     */
    private void requestWriteSettingsPermission(final int type, int position) {
        permissionRequestCode = type;
        pendingTrackIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
                                startActivityForResult(intent, 50);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * One listener serves both buttons, and callers tell them apart by the which argument; the
     * cancel listener covers dismissal without a button.
     */
    private void showPermissionDialog(String text, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(Audioplayer_1612635689_18cd7ebb2a.this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shared ending of the live-stream and fallback paths. On the main looper it removes the
     * progress dialog, builds a status block when the result has data, clears the tag fields and
     * shows dialog 2. A null or empty result stores the uri in lastBadHtml, so the next request
     * skips the fetch.
     */
    private void showTrackInfo(final AudioItem item, final AudioResult result) {
        metadataTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String status1 = "";
                    // The test compares references with what AudioResult.empty() returns.
                    if ((result != null) && (result != AudioResult.empty())) {
                        String newLine = System.getProperty("line.separator");
                        // Example: title "Radio" and current song "Track" give "Radio", a blank
                        // line, then "Track"; with no current song only the title is shown.
                        trackInfoTitle = ((result.getCurrentSong().length() > 0) ?
                                item.title + newLine + newLine + result.getCurrentSong() :
                                item.title);
                        // The status block lists online state, current and unique listeners, peak,
                        // maximum and bitrate, one per line.
                        status1 = getString(result.online != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline) + newLine;

                        status1 += getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) + newLine + getString(R.string.metadata_peak_listeners,
                                result.peakListeners) + newLine + getString(R.string.metadata_max_listeners,
                                result.maxListeners) + newLine + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = status1;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    if ((result == null) || (result == AudioResult.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * -1 means no swatch: the controls background is left alone, but colors are still applied
     * again with the hint.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColorHint) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColorHint);
    }

    /**
     * Active shuffle tints the icon with primary; sequential and any other mode restore the plain
     * icon with secondary.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF uses the repeat icon in secondary, ALL_TRACKS the same icon in primary, and ONE_TRACK
     * the repeat-one icon in primary.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick taps replace its message instead of queuing several toasts.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(Audioplayer_1612635689_18cd7ebb2a.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri never counts as new.
     */
    private boolean isNewBadHtml(String groupName) {
        return ((groupName != null) && !groupName.equals(lastBadHtml));
    }

    /**
     * Checks no playback state: true whenever the service's loaded playlist is the same playlist
     * as this one, whether playing, paused or stopped.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist loadedPlaylist = audioService.getPlaylist();
            result = playlist.isSamePlaylist(loadedPlaylist);
        }
        return result;
    }

    /**
     * Shows pause in place of play only when playing is true and the service is on this playlist;
     * in every other case play is shown.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show;
        if (playing && isPlayingThisPlaylist()) {
            show = true;
        } else {
            show = false;
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central refresh of the control strip. For this playlist in the service, the range and times
     * come from the service and a once-a-second progress loop starts while playing; otherwise
     * everything resets to 0:00 and no_track, the blink stops and the list redraws.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingThisPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service when no view is cached, no text is
                    // recorded or the text is no_track.
                    if ((trackTitleView == null) || (statusText == null) ||
                            statusText.equals(getString(R.string.no_track))) {
                        // set the title view if needed
                        applyTrackTitleText(audioService.getNowPlayingText());
                    }

                    String stringVal = "0:00";
                    // A position or duration of -1 from the service shows as 0:00.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        stringVal = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(stringVal);
                    position = audioService.getDuration();
                    stringVal = "0:00";
                    if (position != -1) {
                        stringVal = TimeFormatter.format(position);
                    }
                    setTotalTime(stringVal);

                    // progressRunnable then reposts itself every 1000 ms while the service reports
                    // playing.
                    if (audioService.isPlaying()) {
                        // ensure updates are happening
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the old one on each refresh. Only user drags seek, and
                // only on this playlist; the time label follows the thumb whenever a service is
                // known.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(i);
                                }
                                setCurrentTime(TimeFormatter.format(i));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Without this playlist in the service the bar is disabled, so it cannot be
                // dragged.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                applyTrackTitleText(getString(R.string.no_track));
                stopTitleBlink();

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each tick flips the time label between visible and invisible, making it blink while paused;
     * BlinkTimer decides the interval.
     */
    private BlinkTimer titleBlinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(
                        titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Polls the service position while playing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // Rescheduling stops once the service is no longer playing; a null seekBar
                    // after onStop also ends the loop.
                    if (audioService.isPlaying()) {
                        // ensure updates are happening
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Handles playback broadcasts; everything is ignored unless the service's playlist is this
     * one, so playback of another list does not change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean isPlaying = isPlayingThisPlaylist();
            if (!isPlaying) {
                return;
            }

            if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra(
                        "com.ixlerel.dev291430.app1170589.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                final AudioService.PlaybackState playbackState =
                        AudioService.PlaybackState.valueOf(stateString);
                switch (playbackState) {
                    // Preparing shows pause and resets the time before the service reports
                    // Playing.
                    case Preparing:
                        if (audioService != null) {
                            applyTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // On Stopped the bar and time reset, and the title is blanked unless it
                    // already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();

                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                applyTrackTitleText("");
                            }
                        }
                        break;

                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    // Paused shows play and starts the blinking time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinkRunnable != null) {
                            titleBlinkRunnable.start();
                        }
                        break;

                    default:
                        break;
                }
                // The list redraws after any state change so its rows reflect the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only while a seekBar is cached.
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while the service is stopped
                // becomes an empty title, unless the current title is null or already no_track.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                applyTrackTitleText(text);
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
                // Errors replace the title text; a broadcast without a message changes nothing.
                String errorMessage = intent.getStringExtra(
                        "com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    applyTrackTitleText(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Walks the playlist in the background and reconciles each cached item's keep flag and state
     * with the cache preferences and with what the service is doing, returning true if anything
     * changed so onPostExecute redraws the list. The activity field must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owning activity, read for its playlist, services, list and file checks.
         */
        Audioplayer_1612635689_18cd7ebb2a activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            Boolean result = false;
            Playlist playlist = activity.playlist;
            AudioCacheService service = activity.audioCacheService;
            if (playlist != null && service != null) {
                final boolean cacheKeepEnabled = CachePrefs.isKeepEnabled();
                final boolean queueDownloads = CachePrefs.isQueueEnabled();
                AudioService aService = activity.audioService;
                if (aService != null) {
                    // With another playlist loaded, playlistIsPlayingOrPaused is false, and that
                    // alone keeps the status updates at the end of the loop from running.
                    final boolean playlistIsPlayingOrPaused = activity.playlist.isSamePlaylist(aService.getPlaylist());
                    AudioItem currentTrack = (playlistIsPlayingOrPaused ?
                            aService.getCurrentItem() : AudioItem.empty());
                    final int itemCount = playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item == null) continue;
                        final String itemKey = item.uri;
                        final boolean isCurrentTrack = item.isSameAs(currentTrack);
                        if (service.hasItem(itemKey)) {
                            CacheItem cacheItem = service.getItem(itemKey);
                            // Example: keep set but kept files disabled clears keep. An item
                            // DOWNLOADED without keep becomes kept when kept files are enabled and
                            // the file exists, and otherwise its state goes back to NONE.
                            if (cacheItem.keep) {
                                // drop the keep flag unless kept files are enabled and the file exists
                                if (!(cacheKeepEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                    service.setItemKeep(itemKey, false);
                                    result = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheKeepEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    service.setItemKeep(itemKey, true);
                                } else {
                                    service.setItemState(itemKey, CacheItem.CacheState.NONE);
                                }
                                result = true;
                            }
                            final CacheItem.CacheState state = cacheItem.state;
                            // QUEUED items are queued again when queued downloads are enabled;
                            // PLAYING or STREAMING marks left on any row that is not the service's
                            // current track on this playlist become STOPPED.
                            if ((queueDownloads) && (state == CacheItem.CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    service.enqueueDownload(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING) ||
                                    (state == CacheItem.CacheState.STREAMING)) {
                                // for playing or streaming items, check that playlist and current track match
                                if (!playlistIsPlayingOrPaused || !isCurrentTrack) {
                                    service.setItemState(itemKey, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }
                        // The service's current track gets STREAMING, PLAYING or PAUSED from the
                        // live service state, overriding what the cache held.
                        if (playlistIsPlayingOrPaused && isCurrentTrack) {
                            if (aService.isPlaying()) {
                                if (aService.isStreaming()) {
                                    service.setItemState(itemKey, CacheItem.CacheState.STREAMING);
                                    result = true;
                                } else {
                                    service.setItemState(itemKey, CacheItem.CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (aService.isPaused()) {
                                service.setItemState(itemKey, CacheItem.CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                } else {
                    // With no playback service only the keep and DOWNLOADED reconciliation runs,
                    // and playback states are left alone.
                    final int itemCount = playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item == null) continue;
                        final String itemKey = item.uri;
                        if (service.hasItem(itemKey)) {
                            CacheItem cacheItem = service.getItem(itemKey);
                            if (cacheItem.keep) {
                                if (!(cacheKeepEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                    service.setItemKeep(itemKey, false);
                                    result = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheKeepEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    service.setItemKeep(itemKey, true);
                                } else {
                                    service.setItemState(itemKey, CacheItem.CacheState.NONE);
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object arg) {
            Boolean result = (Boolean) arg;
            // A cancelled task does not redraw; cancellation is also checked before each item in
            // the loops.
            if (!isCancelled() && result) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Reacts to PlaylistManager results. Load and expand both adopt the manager's playlist with
     * the current modes and refresh the list, a missing saved file leads to expansion, and
     * expansion errors end the progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // syncService is decided before the field is replaced: true when the service has
                // no playlist or its playlist matches the current local one.
                boolean syncService = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        syncService = audioService.getPlaylist().isSamePlaylist(playlist);
                    } else {
                        syncService = true;
                    }
                }
                // preserve current settings for repeat and shuffle
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // Modes are read before the swap, so the loaded playlist takes the stored shuffle
                // and repeat rather than whatever was saved with it.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loaded = Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs while playlist already refers to the loaded object,
                    // so its content comparison is against the new list itself.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // save playlist
                    savePlaylist();
                    // sync service
                    if (syncService) {
                        // Installs the playlist again for a matching or empty service, even when
                        // syncServicePlaylist has already done so.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();

                    // A service paused on this playlist gets the blinking time label.
                    if ((audioService != null) && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            // seekbar not updated while paused
                            if (titleBlinkRunnable != null) {
                                titleBlinkRunnable.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load that finds no saved playlist leads to a full expansion from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for a load, without saving, since the expand request already
                // asked for a save afterwards.
                boolean syncService = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        syncService = audioService.getPlaylist().isSamePlaylist(playlist);
                    } else {
                        syncService = true;
                    }
                }
                // preserve current settings for repeat and shuffle
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loaded = Audioplayer_1612635689_18cd7ebb2a_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // sync service
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Progress is hidden even when no playlist came back.
                hideRefreshProgress();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635689_18cd7ebb2a.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra(
                        "com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf requires the status to be a PlaylistStatus constant name; only
                    // ERROR_EXPANDING is acted on.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart so the SetRingtoneService result broadcasts are received; both
     * branches take no action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do
            }
        }
    }
}
