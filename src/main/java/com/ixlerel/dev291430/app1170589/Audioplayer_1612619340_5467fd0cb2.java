/*
 * Runs a playlist screen for audio: it binds to AudioService for playback and AudioCacheService
 * for downloads, gets its playlist either straight from resource arrays or through the
 * PlaylistManager service, and shows service state on a seek bar, time labels, a title and play,
 * pause, shuffle and repeat controls. Playlist results and playback events arrive as local
 * broadcasts handled by inner receivers, while a one-second runnable and a blink timer animate
 * position and pause state. The playlist field is shared with the service: on connect and after
 * each load the two are matched by id so both work from one current index. Context-menu actions
 * set a track as a system sound after write-settings and storage permission steps, share it,
 * download, pause, stop, reset or delete cached audio, and a track info dialog is filled by
 * background lookups. Receivers and the binding are set up in onStart and released in onStop, and
 * modes and scroll position persist in preferences.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.Manifest;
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

public class Audioplayer_1612619340_5467fd0cb2
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuCreator
{
    private static boolean startupFlag = true;
    /**
     * One helper instance is shared by every instance of this activity; isParentReachable asks it
     * whether the parent screen can be reached, passing the "material" style name.
     */
    private static AndromoActivity.ActivityHelper navigationChecker = new AndromoActivity.ActivityHelper();
    protected RecyclerView playlistView;
    /**
     * This is the manager attached to playlistView in onCreate; saveScrollPosition and
     * restoreScrollPosition read and move it, so before onCreate both helpers do nothing.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Stays -1 until onCreate resolves it through AppTitles.getThemeId; the value is later passed
     * to AppTitles.getAppName to build share text when no track text is available.
     */
    int appThemeId;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for play, pause, previous, next and the time and title text. applyThemeColors replaces
     * this starting value, either with the color passed from onToolbarSwatchReady or with the
     * primary color of the toolbar theme.
     */
    private int controlColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators in their off state. applyThemeColors first sets
     * it to controlColor, then to the toolbar theme's secondary color when a toolbar theme
     * resolves.
     */
    private int indicatorColor = -536870913;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * audioServiceBound becomes true only when audioConnection reports the connection, while
     * audioServiceBinding is true from the bindService call until onStop. onStart binds only when
     * both are false, and onStop unbinds when either is true, so a bind still in flight is
     * released as well.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean cacheServiceBound;
    /**
     * Set from the binder in audioConnection and cleared in onDestroy. Nearly every UI path checks
     * it for null, because clicks and broadcasts can come before the connection or after
     * destruction.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * The playlist this screen shows. On connect it may be swapped for the service's own instance
     * with the same id, and a load or expand broadcast swaps in the PlaylistManager's current
     * playlist, so code must not keep an old reference across those events.
     */
    private Playlist playlist;
    /**
     * These flags gate the matching entries in populateTrackContextMenu and their handling in
     * onContextItemSelected; shareActionEnabled decides whether the toolbar share item is kept.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Holds the visibility the next blink tick applies; the tick applies it and then flips it, so
     * the label alternates on each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread; results of background track-info work are
     * posted through it so dialog changes run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is used at
     * most once, either in refreshPlaylistView or when the audio service connects, and is then
     * reset to -1.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Together with permissionRequestTrack this keeps a set-as-sound action alive across
     * permission dialogs: the type (1 ringtone, 2 notification, 3 alarm, as dispatched by
     * saveWithPermission) doubles as the permission request code, and the track is a playlist
     * index. -1 in either means nothing is pending.
     */
    private int permissionRequestType = -1;
    private int permissionRequestTrack = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean configRetained;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The last text passed to setTrackTitle, kept even when no title view is found. It is saved as
     * "StatusText" and compared against the no_track string to tell an idle title from a real one.
     */
    private String statusText;
    private View trackInfoView;
    /**
     * The track info fields hold what dialog 2 shows: they are written before showDialog(2), read
     * in onPrepareDialog and saved in the instance state so the content survives recreation.
     * trackInfoScrollY is the scroll offset of the dialog's description.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 counts as open; its OK and cancel listeners clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched while progress dialog 3 shows. It is saved as
     * "GettingTrackInfo", and a restored non-null value makes onCreate load the playlist with a
     * maximum age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * The running fetch behind dialog 3; cancelled when that dialog is cancelled and in onDestroy,
     * and set to null once a result is shown.
     */
    MetadataTask trackInfoTask;
    /**
     * Uri of the last item for which showTrackInfo got no info. onPrepareDialog skips the network
     * lookup for a live stream whose uri equals it and opens the dialog without stream details at
     * once.
     */
    volatile String lastBadHtml;
    private int toolbarColor;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expanding. The
     * playlist then comes from the PlaylistManager service, loaded, expanded and saved on stop,
     * and the refresh action is shown; when false, onCreate builds the playlist in memory from the
     * arrays.
     */
    private boolean playlistFromResources;
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner was asked for before the options menu created refreshMenuItem;
     * onCreateOptionsMenu starts the spinner once the item exists. Saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshAnimationPending;
    private boolean refreshActionEnabled;
    /**
     * True only for a fresh launch that did not come from a notification; track 0 then starts once
     * both playlist and service are ready, unless canAutoPlay refuses.
     */
    private boolean autoPlayOnLoad;
    private CacheSyncTask cacheTask;
    private CacheEventListener pendingCacheSession;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Drives the blinking of the current-time label while playback is paused; startTimeBlink
     * starts it and resetTimeBlink stops it.
     */
    private BlinkTimer blinkTimer;
    /**
     * Polls the service once per second while it plays and moves the seek bar and time label to
     * match.
     */
    private Runnable progressUpdater;
    
    /**
     * The two service connections and the two runnables are built here so they capture this
     * activity; the connections go to bindService, and the runnables to the blink timer and the
     * seek bar.
     */
    public Audioplayer_1612619340_5467fd0cb2() {
        this.appThemeId = -1;
        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder carries a reference whose get() may return null, which is why the
                // service is checked for null before each use below.
                audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
                audioServiceBound = true;
                // Controls are refreshed before the playlists are matched, so the seek bar
                // reflects whether the service already plays this screen's playlist.
                refreshPlaybackUi();
                if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    startTimeBlink();
                }
                if (playlist != null && audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    // Three cases: the service holds a non-empty playlist with this screen's id,
                    // and this screen adopts the service's instance so both share one current
                    // index and order; it holds a non-empty playlist with another id, which is
                    // left alone so playback elsewhere goes on; or it holds none or an empty one,
                    // and it is given this screen's playlist.
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.hasSameId(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.startPosition = 0;
                            audioService.setResumeOnPrepare(false);
                            // The adapter gets the adopted instance so list rows follow the
                            // service's current item.
                            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)playlistView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    else {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setResumeOnPrepare(false);
                    }
                    // An explicit track index from the launching intent wins over auto-play on
                    // load. Both are cleared once used, so a later rebind from onStart does not
                    // restart playback. As in refreshPlaylistView, neither interrupts playback
                    // already under way.
                    if (Audioplayer_1612619340_5467fd0cb2.this.autoPlayTrackIndex >= 0) {
                        if (Audioplayer_1612619340_5467fd0cb2.this.canAutoPlay()) {
                            Audioplayer_1612619340_5467fd0cb2.this.playTrack(Audioplayer_1612619340_5467fd0cb2.this.autoPlayTrackIndex);
                        }
                        Audioplayer_1612619340_5467fd0cb2.this.autoPlayTrackIndex = -1;
                        Audioplayer_1612619340_5467fd0cb2.this.autoPlayOnLoad = false;
                    }
                    else if (Audioplayer_1612619340_5467fd0cb2.this.autoPlayOnLoad) {
                        if (Audioplayer_1612619340_5467fd0cb2.this.canAutoPlay()) {
                            Audioplayer_1612619340_5467fd0cb2.this.playTrack(0);
                        }
                        Audioplayer_1612619340_5467fd0cb2.this.autoPlayOnLoad = false;
                    }
                }
                // Runs whether or not a playlist exists, since the mode fallbacks may now read the
                // service.
                Audioplayer_1612619340_5467fd0cb2.this.updateModeIndicators();
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the bound flag drops; audioService keeps its last reference until
                // onDestroy.
                audioServiceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // Once connected, the cache service selects its shared data file before
                // startMergeAndDelete is given the file named after this screen, so the selection
                // is already in place for that call.
                audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
                cacheServiceBound = true;
                Audioplayer_1612619340_5467fd0cb2.this.audioCacheService.selectFile("audio_cache.dat");
                Audioplayer_1612619340_5467fd0cb2.this.audioCacheService.startMergeAndDelete("Audioplayer_1612619340_5467fd0cb2_cache.dat");
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                cacheServiceBound = false;
                // A session waiting on the cache service is dropped together with the connection.
                pendingCacheSession = null;
            }
        };
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // The label may not be looked up yet or may have been released, in which case the
                // tick does nothing.
                if (currentTimeView == null) {
                    return;
                }
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        });
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (audioService == null) {
                    return;
                }
                // onStop nulls seekBar, which ends a loop whose runnable is still queued.
                if (seekBar == null) {
                    return;
                }
                final int position = audioService.getCurrentPosition();
                // When getCurrentPosition returns -1 the label reads 0:00 and the bar is still
                // handed -1, which SeekBar clamps to its minimum.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                // The runnable reposts itself on the seek bar only while playing, so a pause or
                // stop ends the one-second loop; refreshPlaybackUi starts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        };
    }
    
    /**
     * Builds the "listening to" sentence for one item. With a title, artist, album and year follow
     * in parentheses, comma-separated, skipping empty ones, and the uri is appended when the item
     * reports a shareable uri. Example: title Song, artist Band, no album, year 1999 gives "Song
     * (Band, 1999)", then a space and the uri if shareable. Without a title the uri alone is used;
     * with neither, an empty string still goes through the listening_to format.
     */
    private String getListeningToText(AudioItem item) {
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
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                if (item.hasShareableUri()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else {
                    text = title;
                }
            }
            else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, text);
    }
    
    /**
     * Runs a set-as-sound action once storage write permission is held. Type and track are stored
     * first because the rationale dialog and the system request answer later; the request code is
     * the type, so onRequestPermissionsResult can finish the job. With permission already granted
     * the action runs at once and the pending fields are cleared.
     */
    private void saveWithPermission(final int permissionRequestType, final int permissionRequestTrack) {
        this.permissionRequestType = permissionRequestType;
        this.permissionRequestTrack = permissionRequestTrack;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a confirm dialog explains first, and only its OK button
            // goes on to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; the
                            // negative button, cancel and any other value drop the pending action.
                            case -2: {
                                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
                                return;
                            }
                            case -1: {
                                ActivityCompat.requestPermissions(Audioplayer_1612619340_5467fd0cb2.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType);
                                return;
                            }
                            default: {
                                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the request goes out directly and the pending fields wait
            // for the result callback.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestType);
            return;
        }
        // Permission is already granted, so the action runs now. Type 3 maps to the alarm sound
        // type.
        switch (permissionRequestType) {
            case 1: {
                this.setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                break;
            }
        }
        this.permissionRequestType = -1;
        this.permissionRequestTrack = -1;
    }
    
    /**
     * Asks the PlaylistManager service to load the saved JSON playlist file, passing maxAgeMillis
     * as MAX_AGE_MILLISECS. onCreate passes 86400000 (24 × 60 × 60 × 1000, one day), or 0 while
     * track info is shown or pending. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter makes the receiver expand the playlist from resources.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.LOAD", null, this, Audioplayer_1612619340_5467fd0cb2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612619340_5467fd0cb2_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Finishes a live-stream info lookup. The task and pending fields are cleared at once, while
     * the dialog swap is posted through the handler and runs on its thread. A null or empty result
     * records the uri in lastBadHtml, so the next request for that stream skips the lookup.
     */
    void showTrackInfo(final AudioItem item, final LoadResult info) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1612619340_5467fd0cb2.this.removeDialog(3);
                    Audioplayer_1612619340_5467fd0cb2.this.setTrackInfo(item, info);
                    Audioplayer_1612619340_5467fd0cb2.this.trackInfoScrollY = 0;
                    Audioplayer_1612619340_5467fd0cb2.this.showingTrackInfo = true;
                    Audioplayer_1612619340_5467fd0cb2.this.showDialog(2);
                    if (info == null || info == LoadResult.empty()) {
                        Audioplayer_1612619340_5467fd0cb2.this.lastBadHtml = item.uri;
                    }
                }
            });
        }
    }
    
    /**
     * Fills the track info fields for dialog 2 from a stream lookup. With a real result the title
     * gets the current song after a blank line, so title Radio and song Tune give Radio, two line
     * separators, then Tune; the stream section lists status, current and unique listeners, peak,
     * maximum and bitrate on separate lines. Without one only the item's title and description
     * remain. Artist, album and year are emptied so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(final AudioItem item, final LoadResult info) {
        String shoutcastText;
        if (info != null && info != LoadResult.empty()) {
            final String separator = System.getProperty("line.separator");
            // An empty current song leaves the item title alone.
            this.trackInfoTitle = info.getCurrentSong().length() > 0 ? item.title + separator + separator + info.getCurrentSong() : item.title;
            shoutcastText = new StringBuilder()
                    .append(this.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, info.peakListeners)).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, info.maxListeners)).append(separator)
                    .append(this.getString(R.string.metadata_bitrate, info.bitrate)).toString();
        }
        else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }
    
    /**
     * True only when the cache service is bound, the path is non-empty and the file the service
     * maps it to exists on disk; CacheSyncTask uses it to tell whether a cache record still has
     * its file.
     */
    private boolean isCachedFileOf(final String path) {
        return this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getFilePath(path)).exists();
    }
    
    /**
     * Both buttons share one click listener, which tells them apart by its which argument; back or
     * an outside touch goes to cancelListener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }
    
    /**
     * One Toast is created lazily and reused, so quick repeated messages replace the shown text
     * rather than queueing separate toasts; null or empty text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when the flag is true and the service's playlist is this
     * screen's; otherwise play shows. Both buttons are looked up lazily, and a layout without them
     * is tolerated.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True for a non-null uri that differs from lastBadHtml; null counts as not new.
     */
    private boolean isNewErrorPage(final String s) {
        return s != null && !s.equals(this.lastBadHtml);
    }
    
    /**
     * From API 23 on, changing system sounds needs the write-settings grant, which only the system
     * settings screen can give. After a confirm dialog, OK opens that screen for this package with
     * request code 50, and onActivityResult resumes with the storage step in saveWithPermission;
     * cancel or the negative button drops the pending action.
     */
    private void requestWriteSettingsPermission(final int permissionRequestType, final int permissionRequestTrack) {
        this.permissionRequestType = permissionRequestType;
        this.permissionRequestTrack = permissionRequestTrack;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case -2: {
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
                        return;
                    }
                    case -1: {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
                        Audioplayer_1612619340_5467fd0cb2.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                        Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestType = -1;
                Audioplayer_1612619340_5467fd0cb2.this.permissionRequestTrack = -1;
            }
        });
    }
    
    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping its place. Nothing
     * happens without a service or a playlist. When the service already holds a playlist whose
     * content differs from this screen's, the new one is accepted only if it has the same id, and
     * its current index is mapped from the service's current item. The service's playback state is
     * copied whenever it holds a playlist, and its start position is reset.
     */
    private void applyPlaylistToService(final Playlist newPlaylist) {
        if (this.audioService == null) {
            return;
        }
        if (newPlaylist == null) {
            return;
        }
        final Playlist servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.checkState();
            // At both call sites this.playlist already is the new playlist, so equal content means
            // no index needs mapping.
            if (!servicePlaylist.contentEquals((Object)this.playlist)) {
                if (!servicePlaylist.hasSameId(newPlaylist)) {
                    return;
                }
                int index = servicePlaylist.getCurrentIndex();
                // The service's stored index is trusted only if the item there is the one it is
                // playing; otherwise the item is searched for in the new list, first as an item
                // and then by uri. Example: the service plays B recorded at index 3, but the new
                // list holds B at 1, so index 1 is chosen.
                if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    }
                    else {
                        index = -1;
                    }
                }
                // An index of -1 or out of range leaves the new playlist's current index as it
                // was.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            // Copying the state keeps playerState, which saveScrollPosition stores, in step with
            // the service.
            newPlaylist.playerState = this.audioService.getPlaybackState();
        }
        this.audioService.setPlaylist(newPlaylist);
        this.audioService.startPosition = 0;
    }
    
    /**
     * Hands one track to SetRingtoneService with the playlist folder and sound type after checks
     * in this order: external storage mounted, a playlist present, a valid index with an item, not
     * a live stream, and for the ringtone type a phone radio. Each failed check shows a long toast
     * and stops.
     */
    private void setAsRingtone(final int trackIndex, final int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item;
        if (this.playlist.isValidIndex(trackIndex)) {
            item = this.playlist.getItem(trackIndex);
        }
        else {
            item = null;
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        // Notification and alarm sounds are allowed without telephony; only the ringtone type
        // needs it.
        if (!this.hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        final Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", soundType);
        this.startService(intent);
    }
    
    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }
    
    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }
    
    /**
     * Plays one track of this screen's playlist. The index becomes the playlist's current index
     * and the item is taken from the adapter; with no item the method stops. Otherwise the service
     * gets this playlist, a play intent with the index is started, and the same intent binds when
     * no connection exists yet; with a connection the controls refresh at once. Nothing is sent
     * while the service reference is null.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.playlistView.getAdapter();
        AudioItem item;
        if (playlistAdapter != null) {
            item = (AudioItem)playlistAdapter.getItem(index);
        }
        else {
            item = null;
        }
        if (item == null) {
            return;
        }
        if (this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setResumeOnPrepare(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            this.trackTitleView = null;
            // Binds with the same play intent. audioServiceBinding stops onStart from binding a
            // second time before the connection arrives.
            if (!this.audioServiceBound) {
                this.audioServiceBinding = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Lower-casing the type name gives audio_event.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Maps a RingtoneManager type to the label used in messages; any other type throws
     * IllegalArgumentException, so callers pass only the three types used here.
     */
    private String getSoundTypeName(final int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE: {
                    resId = R.string.ringtone;
                    break;
                }
                case RingtoneManager.TYPE_NOTIFICATION: {
                    resId = R.string.notification_sound;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
                }
            }
        }
        else {
            resId = R.string.alarm_sound;
        }
        return this.getString(resId);
    }
    
    /**
     * statusText is stored even when no title view is found, so it can still be saved and
     * restored.
     */
    private void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }
    
    /**
     * Asks the PlaylistManager to rebuild the playlist from the four resource arrays and save it
     * to the JSON file. A playlist built with the same path, load mode, modes and owner is first
     * registered through setCurrentPlaylist; the intent itself carries the resource ids, file name
     * and save flag. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh spinner
     * runs until then.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1612619340_5467fd0cb2_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audioplayer_1612619340_5467fd0cb2/playlist_4";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.owner = this.getClass().getName();
        Audioplayer_1612619340_5467fd0cb2_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612619340_5467fd0cb2_track_files);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612619340_5467fd0cb2_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612619340_5467fd0cb2_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612619340_5467fd0cb2_track_types);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612619340_5467fd0cb2_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }
    
    /**
     * True when the service is stopped, or paused on another playlist: auto-play then does not
     * interrupt playback already under way.
     */
    private boolean canAutoPlay() {
        return this.audioService.isStopped() || (this.audioService.isPaused() && !this.playlist.hasSameId(this.audioService.getPlaylist()));
    }
    
    /**
     * Shows the current playlist in the list, creating the adapter on first use and swapping its
     * playlist afterwards, then restores the saved scroll position. Once both a playlist and a
     * service exist, a pending auto-play runs: an explicit index first, else track 0 for a fresh
     * launch.
     */
    private void refreshPlaylistView() {
        if (this.playlistView == null) {
            return;
        }
        if (this.playlistView.getAdapter() == null) {
            this.playlistView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1612619340_5467fd0cb2));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.playlistView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreScrollPosition();
        if (this.playlist == null || this.audioService == null) {
            return;
        }
        if (this.autoPlayTrackIndex >= 0) {
            if (this.canAutoPlay()) {
                this.playTrack(this.autoPlayTrackIndex);
            }
            this.autoPlayTrackIndex = -1;
        }
        else if (this.autoPlayOnLoad) {
            if (this.canAutoPlay()) {
                this.playTrack(0);
            }
        }
        else {
            // Nothing is pending, so there is nothing to clear.
            return;
        }
        this.autoPlayOnLoad = false;
    }
    
    /**
     * Shuffle and repeat modes live in this named preferences file, apart from the
     * activity-private preferences that hold scroll position and player state.
     */
    private SharedPreferences getAudioPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Order of sources: saved preference, then the playlist, then the service, then OFF.
     * loadSavedRepeatMode already yields OFF when nothing is stored, so the later sources are
     * reached only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;
        if ((repeatMode = this.loadSavedRepeatMode()) == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same order of sources as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        if ((shuffleMode = this.loadSavedShuffleMode()) == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * A stored name that matches no RepeatMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences audioPrefs = this.getAudioPrefs();
        if (audioPrefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }
    
    /**
     * Read from PLAYLIST_MODE, the key setShuffleMode writes.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences audioPrefs = this.getAudioPrefs();
        if (audioPrefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }
    
    /**
     * Scrolls to the first fully visible row stored by saveScrollPosition, or to row 0 when none
     * was stored.
     */
    private void restoreScrollPosition() {
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences == null) {
            return;
        }
        final int listIndex = preferences.getInt("listIndex", 0);
        if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
        }
    }
    
    /**
     * Stores the first fully visible row, plus the playlist's player state and current track, in
     * the activity-private preferences. findFirstCompletelyVisibleItemPosition returns -1 when no
     * row is fully visible, which is stored as 0. commit writes synchronously, so the values are
     * on disk when the method returns.
     */
    private void saveScrollPosition() {
        if (this.layoutManager == null) {
            return;
        }
        int position;
        if ((position = this.layoutManager.findFirstCompletelyVisibleItemPosition()) == -1) {
            position = 0;
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences == null) {
            return;
        }
        final SharedPreferences.Editor edit = preferences.edit();
        if (edit == null) {
            return;
        }
        edit.putInt("listIndex", position);
        if (this.playlist != null) {
            edit.putString("playerState", this.playlist.playerState.name());
            edit.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        edit.commit();
    }
    
    /**
     * Looks the seek bar up again if onStop released it, zeroes it and resets the time label.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }
    
    /**
     * True only when both service and playlist exist and the service's playlist has this screen's
     * id; service state is shown on screen only in that case.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.hasSameId(this.audioService.getPlaylist());
    }
    
    /**
     * Below API 23 write-settings is granted at install, so no runtime check applies.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this);
    }
    
    /**
     * With no TelephonyManager at all, the device is treated as having phone service.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private void startTimeBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
    
    /**
     * The string equals Environment.MEDIA_MOUNTED, so read-only or removed storage fails the
     * check.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * Expands the refresh item's action view when the menu exists; otherwise the request is
     * remembered so onCreateOptionsMenu starts it.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.refreshAnimationPending = false;
            return;
        }
        this.refreshAnimationPending = true;
    }
    
    /**
     * The pending flag is cleared even without a menu item, so a finished refresh does not start a
     * spinner later.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshAnimationPending = false;
    }
    
    /**
     * Syncs seek bar, time labels, title and buttons with the service. The seek bar is looked up
     * afresh on each call, since onStop drops it. When the service plays this screen's playlist
     * and is prepared, the bar's maximum becomes the duration and the one-second updater starts if
     * playing; with another playlist or no service the controls reset to 0:00 and no_track and the
     * blink stops.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.isPrepared()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title takes the now-playing text only when none was set or it reads
                // no_track, so an error message from the service stays visible.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTimeText("0:00");
                }
                final int duration = this.audioService.getDuration();
                String durationText = "0:00";
                // A duration of -1 leaves 0:00 as the total.
                if (duration != -1) {
                    durationText = TimeFormatter.format(duration);
                }
                this.setTotalTimeText(durationText);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else {
                this.seekBar.setProgress(0);
            }
            // The listener is installed on each refresh. Only user drags act: they seek the
            // service while it plays this playlist, and the label follows the thumb either way.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }
                
                @Override
                public final void onStartTrackingTouch(final SeekBar seekBar) {
                }
                
                @Override
                public final void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
        else {
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.resetTimeBlink();
            // Every row rebinds so the list matches the reset controls.
            final RecyclerView.Adapter adapter = this.playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * The playlist goes to the manager through setCurrentPlaylist before the SAVE intent, which
     * names only the file; the manager answers with PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.action.SAVE", null, this, Audioplayer_1612619340_5467fd0cb2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612619340_5467fd0cb2_playlist.json");
        Audioplayer_1612619340_5467fd0cb2_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }
    
    /**
     * Stops the timer and forces the label visible so it is not left hidden mid-blink; nothing
     * happens while the label has not been looked up.
     */
    private void resetTimeBlink() {
        if (this.blinkTimer == null || this.currentTimeView == null) {
            return;
        }
        this.blinkTimer.stop();
        this.currentTimeView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets and applies the two control colors. A color of -1 means none was given: the primary
     * color of the toolbar theme is used when one resolves, and otherwise controlColor keeps its
     * previous value. indicatorColor starts as controlColor and becomes the theme's secondary
     * color, with controlColor as fallback, when a toolbar theme exists. Each control found is
     * then tinted, icons with SRC_IN filters and text with its text color.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            final int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.primaryColorOf(ThemeUtils.getToolbarColors(this, themeId));
                this.controlColor = color;
            }
        }
        else {
            this.controlColor = color;
        }
        this.indicatorColor = this.controlColor;
        final int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            this.indicatorColor = ThemeUtils.secondaryColorOf(ThemeUtils.getToolbarColors(this, toolbarThemeId), this.controlColor);
        }
        final ImageView playIcon = (ImageView)this.findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView)this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.controlColor);
        }
        final TextView currentTime = (TextView)this.findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.controlColor);
        }
        final ImageView prevIcon = (ImageView)this.findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextIcon = (ImageView)this.findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleIcon = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatIcon = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTime = (TextView)this.findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.controlColor);
        }
    }
    
    /**
     * Shows the shuffle mode: SEQUENTIAL resets the icon in the dimmer indicatorColor, SHUFFLE
     * tints it in controlColor, and any other value resets it in indicatorColor. A missing button
     * is ignored.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton == null) {
            return;
        }
        int color;
        switch (shuffleMode) {
            case SEQUENTIAL: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                color = this.indicatorColor;
                break;
            }
            case SHUFFLE: {
                color = this.controlColor;
                break;
            }
            default: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }
        imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * Shows the repeat mode: OFF with the plain icon in indicatorColor, ONE_TRACK with the
     * repeat-one icon and ALL_TRACKS with the plain icon, both of these ending with the
     * controlColor filter applied after the switch.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView == null) {
            return;
        }
        int color;
        switch (repeatMode) {
            case OFF: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                color = this.indicatorColor;
                break;
            }
            case ONE_TRACK: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = this.controlColor;
                break;
            }
            case ALL_TRACKS: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                color = this.controlColor;
                break;
            }
            default: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * Applies a shuffle mode to this screen's playlist and to the service's, persists it under
     * PLAYLIST_MODE and shows the message if one is given. Turning shuffle on shuffles this
     * playlist; the service's playlist is shuffled only when there is no screen playlist or
     * hasSameOrder reports a different order from it.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, String s) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        final SharedPreferences audioPrefs = this.getAudioPrefs();
        if (audioPrefs != null) {
            final SharedPreferences.Editor edit = audioPrefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Sets the repeat mode on the service, then on the playlist, updates the indicator and
     * persists the name under REPEAT_MODE; the toast is optional, and menu selections pass null.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences audioPrefs = this.getAudioPrefs();
        if (audioPrefs != null) {
            final SharedPreferences.Editor edit = audioPrefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Sets up the screen in this order: inflates the control stub and wires its buttons, attaches
     * the list, restores saved state, reads the launching intent, then either asks the
     * PlaylistManager for the playlist or builds it in memory. The list view must exist before
     * refreshPlaylistView runs in the in-memory branch.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1612619340_5467fd0cb2_activity_title);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.playlistView = (RecyclerView)this.findViewById(R.id.recycler);
        // Adapter changes do not alter the list's own size, so RecyclerView can skip a full
        // relayout when rows change.
        this.playlistView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.playlistView.setLayoutManager(this.layoutManager);
        if (this.appThemeId == -1) {
            this.appThemeId = AppTitles.getThemeId(this);
        }
        boolean trackInfoPending;
        if (bundle != null) {
            // These bundle keys mirror those written in onSaveInstanceState and must change
            // together.
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                // A saved pending item means the progress dialog was up, which counts as pending
                // track info.
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshAnimationPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshActionEnabled = bundle.getBoolean("NeedRefreshAction");
            this.playlistFromResources = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        boolean fromNotification = false;
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A restored bundle means recreation, so playback is not restarted; a notification tap
        // returns to playback already under way.
        this.autoPlayOnLoad = (bundle == null && !fromNotification);
        // When the manager is already loading or expanding, no request is sent and its broadcast
        // reaches the receiver registered in onStart. On a fresh start the expandable flag is
        // recomputed, and the spinner shows while an expansion runs.
        if (!Audioplayer_1612619340_5467fd0cb2_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistFromResources = Playlist.isExpandable(this, R.array.Audioplayer_1612619340_5467fd0cb2_track_types, R.array.Audioplayer_1612619340_5467fd0cb2_track_files);
            if (this.playlistFromResources) {
                this.refreshActionEnabled = true;
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else {
                // Arrays that need no expanding are turned into a playlist here, synchronously,
                // with the saved modes, and shown at once.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audioplayer_1612619340_5467fd0cb2/playlist_4";
                final Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1612619340_5467fd0cb2_track_files, R.array.Audioplayer_1612619340_5467fd0cb2_track_titles, R.array.Audioplayer_1612619340_5467fd0cb2_track_descriptions, R.array.Audioplayer_1612619340_5467fd0cb2_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.owner = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshPlaylistView();
            }
        }
        else {
            if (bundle == null) {
                this.refreshActionEnabled = (this.playlistFromResources = Playlist.isExpandable(this, R.array.Audioplayer_1612619340_5467fd0cb2_track_types, R.array.Audioplayer_1612619340_5467fd0cb2_track_files));
            }
            if (Audioplayer_1612619340_5467fd0cb2_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The hardware volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyThemeColors to take colors from the toolbar theme; onToolbarSwatchReady
        // applies swatch colors when it runs.
        this.applyThemeColors(-1);
    }
    
    /**
     * Binds to the audio service unless already bound or binding, registers each of the three
     * local receivers if it is not registered, and refreshes the controls. onStop undoes all three
     * and nulls the receivers, so each start registers them afresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START", null, this, AudioService.class);
            // Player type 0 is the same value the play button and the download-and-play intent
            // send.
            intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                // Registered with LocalBroadcastManager, so only broadcasts sent through it inside
                // this app arrive.
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        this.refreshPlaybackUi();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Cancels an info fetch still running, drops the service reference and stops the blink timer
     * before the base class tears down; unbinding already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        super.onDestroy();
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1612619340_5467fd0cb2_activity_title);
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    /**
     * Handles the control buttons. Play hands the service this screen's playlist and starts its
     * current index, or 0 without a playlist; previous and next go to the service only while it
     * plays this playlist, and otherwise just move the playlist's selection and redraw the list.
     * Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next) {
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle) {
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                return;
            }
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat) {
            switch (this.getRepeatMode()) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Keeps the share item as an action shown at all times (2 is SHOW_AS_ACTION_ALWAYS) with its
     * own icon, or removes it. The refresh item stays only when the playlist comes from the
     * PlaylistManager; its reference is kept for the spinner, and a spinner asked for earlier
     * starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshActionEnabled) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshAnimationPending) {
                this.startRefreshAnimation();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }
    
    /**
     * Checks the submenu entries that match the current modes each time the menu opens; any repeat
     * mode other than ONE_TRACK or ALL_TRACKS checks Off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                final MenuItem checkedShuffleItem = shuffleMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedShuffleItem != null) {
                    checkedShuffleItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedRepeatId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        checkedRepeatId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedRepeatId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final MenuItem checkedRepeatItem = repeatMenu.findItem(checkedRepeatId);
                if (checkedRepeatItem != null) {
                    checkedRepeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // A non-zero handled means the item was handled here; otherwise super gets the item as
        // well. The shuffle items set handled to 0, so they also reach super after being applied.
        final int itemId = menuItem.getItemId();
        int handled = 0;
        switch (itemId) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding so the rebuilt list can return to
                // it.
                this.saveScrollPosition();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = 1;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = 1;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = 1;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";
                // A prepared service supplies the text: its now-playing text, unless empty or
                // no_track, followed by the current item's uri when shareable. Otherwise the
                // playlist's current item is described through getListeningToText, and with
                // neither the app name is shared.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.getListeningToText(this.playlist.getCurrentItem());
                }
                String text = shareText;
                if (shareText.length() == 0) {
                    text = this.getString(R.string.listening_to, AppTitles.getAppName(this, this.appThemeId));
                }
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                this.startActivity(intent);
                handled = 1;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = 0;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = 0;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = 1;
                break;
            }
            default: {
                handled = 0;
                break;
            }
        }
        return handled != 0 || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Runs context-menu actions. The item id is the track index and the group id names the action;
     * items without an id and unhandled groups go to the base class. Actions that need a service
     * intent set serviceIntent and break, and that intent is started after the switch.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            if (this.playlist != null) {
                // Group 6 stores the item and opens progress dialog 3, whose onPrepareDialog
                // starts the fetch.
                final AudioItem selectedItem = this.playlist.getItem(itemId);
                if (selectedItem != null) {
                    this.pendingTrackItem = selectedItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        Intent serviceIntent = null;
        boolean trackAnalytics = false;
        switch (groupId) {
            case 1: {
                if (this.ringtoneMenuEnabled) {
                    // Two grants in sequence: write-settings first, through the settings screen
                    // when missing, then storage write through saveWithPermission.
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(1, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(1, itemId);
                }
                break;
            }
            case 2: {
                if (this.notificationMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(2, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(2, itemId);
                }
                break;
            }
            case 3: {
                if (this.alarmMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(3, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(3, itemId);
                }
                break;
            }
            case 4: {
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem selectedItem = this.playlist.getItem(itemId);
                        if (selectedItem != null) {
                            final String listeningToText = this.getListeningToText(selectedItem);
                            final String shareText = listeningToText.length() == 0 ? this.getString(R.string.listening_to, AppTitles.getAppName(this, this.appThemeId)) : listeningToText;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download then play: builds a play intent for this track with the playlist id, the
            // manager prefix, the title and a PendingIntent that reloads the saved playlist, wraps
            // it in a PendingIntent and gives it to the cache service to fire after the download.
            // Live streams and items that are not downloadable are skipped.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem selectedItem = this.playlist.getItem(itemId);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Fresh request codes keep the two PendingIntents distinct, since
                        // PendingIntent matching ignores extras.
                        final int requestCode = IdGenerator.next();
                        final Playlist playlist = this.playlist;
                        final String title = selectedItem.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.loadIntent(this, "Audioplayer_1612619340_5467fd0cb2_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            // A bound cache service takes the call directly; otherwise a DOWNLOAD
                            // intent with AUTOPLAY starts the service.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.uri, false, true, service);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", service);
                                this.startService(downloadIntent);
                            }
                            trackAnalytics = true;
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    final AudioItem selectedItem = this.playlist.getItem(itemId);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Without a bound cache service the download goes through a service intent
                        // started after the switch.
                        if (this.audioCacheService == null) {
                            serviceIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", selectedItem.uri);
                            serviceIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                            break;
                        }
                        this.audioCacheService.enqueueDownload(selectedItem.uri);
                    }
                }
                break;
            }
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem selectedItem = this.playlist.getItem(itemId);
                    if (selectedItem != null) {
                        this.audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                this.playTrack(itemId);
                trackAnalytics = true;
                break;
            }
            case 16: {
                // Pause and stop act only when the service plays this playlist and the chosen
                // track is its current one; otherwise nothing is sent.
                if (this.audioService != null && this.playlist != null && this.playlist.hasSameId(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setResumeOnPrepare(false);
                    serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.hasSameId(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setResumeOnPrepare(false);
                    serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                }
                break;
            }
            // Resets saved progress to 0: for the playing track it also seeks the service to the
            // start, while other tracks need the cache service. The list redraws only when
            // something changed.
            case 18: {
                boolean changed = false;
                if (this.audioService != null && this.playlist != null) {
                    if (this.playlist.hasSameId(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setResumeOnPrepare(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
                        }
                        changed = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached file directly when the cache service is bound, otherwise through
            // a DELETE intent started after the switch.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem selectedItem = this.playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (this.audioCacheService == null) {
                            serviceIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", selectedItem.uri);
                            break;
                        }
                        this.audioCacheService.deleteCachedFile(selectedItem.uri);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        if (serviceIntent != null) {
            this.startService(serviceIntent);
        }
        if (trackAnalytics) {
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
        }
        return true;
    }
    
    /**
     * Scroll position is saved on every pause; configRetained is cleared here and set again by
     * onRetainCustomNonConfigurationInstance during a configuration change.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollPosition();
        this.configRetained = false;
    }
    
    /**
     * Undoes onStart: saves the playlist when it comes from the manager and the manager is not
     * already saving or expanding, cancels cache work, unbinds the audio service, unregisters and
     * nulls the receivers, and releases views that are looked up again later. The spinner stops
     * because its broadcast can no longer arrive.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistFromResources && !Audioplayer_1612619340_5467fd0cb2_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.audioServiceBound || this.audioServiceBinding) {
            this.unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }
    
    /**
     * On return from the stopped state, a playlist from the manager is refreshed by the manager's
     * status: EXPANDED starts a new expansion, SAVED loads the file with a one-day limit, and
     * other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistFromResources) {
            AdManager.reset();
            final PlaylistStatus status = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Creates the two managed dialogs: 2 shows the track info view, which onPrepareDialog fills on
     * each show, and 3 is an indeterminate progress dialog shown during a fetch.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Clearing the flag stops onPrepareDialog from refilling the dialog and
                        // saves it as not showing.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog,
                        // so the next showDialog(3) creates a new one; with no task running,
                        // cancelling only dismisses it.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }
    
    /**
     * Dialog 2: fills the title, then shows or hides each section's heading, rule and text by
     * whether its field is non-empty, and restores the description scroll. Dialog 3: starts the
     * fetch for pendingTrackItem, picking the route by the kind of item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2 && this.showingTrackInfo && this.trackInfoView != null) {
            final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                String text = this.trackInfoTitle;
                // A null or empty title shows track_has_no_title instead.
                if (text == null || text.length() <= 0) {
                    text = this.getString(R.string.track_has_no_title);
                }
                titleText.setText(text);
            }
            final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
            final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (viewById != null) {
                    viewById.setVisibility(View.VISIBLE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
            final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.VISIBLE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.GONE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
            final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.VISIBLE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.GONE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.VISIBLE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.GONE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
            final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.VISIBLE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Scrolling is posted so it runs after the dialog's views are laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.GONE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            final AudioItem requestedItem = this.pendingTrackItem;
            if (requestedItem != null) {
                // Live streams get a network lookup through ResolveCallback, unless the same uri
                // failed last time, in which case the dialog opens at once with no stream details.
                if (requestedItem.type.isLiveStream()) {
                    if (this.isNewErrorPage(requestedItem.uri)) {
                        this.pendingTrackItem = requestedItem;
                        final ResolveCallback resolveTask = new ResolveCallback(new ResolveCallback.Listener() {
                            @Override
                            public void onResolved(final LoadResult info) {
                                Audioplayer_1612619340_5467fd0cb2.this.showTrackInfo(requestedItem, info);
                            }
                        });
                        this.trackInfoTask = resolveTask;
                        resolveTask.execute(new String[] { requestedItem.uri });
                        return;
                    }
                    this.showTrackInfo(requestedItem, LoadResult.empty());
                    return;
                }
                this.pendingTrackItem = requestedItem;
                // One callback serves both the asset and cache routes: it closes the progress
                // dialog, fills title, album, artist and year, keeping the playlist's title when
                // the file has none, and opens dialog 2.
                final MetadataTask.MetadataCallback metadataCallback = new MetadataTask.MetadataCallback() {
                    @Override
                    public void onMetadata(final String title, final String album, final String artist, final String year) {
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoTask = null;
                        Audioplayer_1612619340_5467fd0cb2.this.pendingTrackItem = null;
                        Audioplayer_1612619340_5467fd0cb2.this.removeDialog(3);
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoTitle = title != null && title.length() > 0 ? title : requestedItem.title;
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoAlbum = album;
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoArtist = artist;
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoYear = year;
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoShoutcast = "";
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoDescription = requestedItem.description;
                        Audioplayer_1612619340_5467fd0cb2.this.trackInfoScrollY = 0;
                        Audioplayer_1612619340_5467fd0cb2.this.showingTrackInfo = true;
                        Audioplayer_1612619340_5467fd0cb2.this.showDialog(2);
                    }
                };
                if (requestedItem.isAsset()) {
                    final AssetFetchTask assetTask = new AssetFetchTask(metadataCallback);
                    this.trackInfoTask = assetTask;
                    try {
                        final String uri = requestedItem.uri;
                        final String folder = this.playlist != null ? this.playlist.folder : null;
                        // Assets live under the playlist folder when one is set: folder music and
                        // uri a.mp3 give music/a.mp3.
                        final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1612619340_5467fd0cb2.this.removeDialog(3);
                                    Audioplayer_1612619340_5467fd0cb2.this.setTrackInfo(requestedItem, null);
                                    Audioplayer_1612619340_5467fd0cb2.this.trackInfoScrollY = 0;
                                    Audioplayer_1612619340_5467fd0cb2.this.showingTrackInfo = true;
                                    Audioplayer_1612619340_5467fd0cb2.this.showDialog(2);
                                }
                            });
                        }
                    }
                    return;
                }
                // Other items are read through CacheFetchTask by uri.
                final CacheFetchTask cacheFetchTask = new CacheFetchTask(metadataCallback);
                this.trackInfoTask = cacheFetchTask;
                cacheFetchTask.execute(new String[] { requestedItem.uri });
                return;
            }
            // With no pending item the empty progress dialog is removed in a posted runnable,
            // after the current show has returned.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1612619340_5467fd0cb2.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * the grant is now present and an action is still pending, the flow goes on to the storage
     * step; without the grant the pending action is dropped. The base class sees every result.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.permissionRequestType != -1 && this.permissionRequestTrack != -1) {
                    this.saveWithPermission(this.permissionRequestType, this.permissionRequestTrack);
                }
            }
            else {
                this.permissionRequestType = -1;
                this.permissionRequestTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Codes 1–3 are the request codes from saveWithPermission, and 3 maps to the alarm sound
        // type. The pending fields are cleared whatever the outcome.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionRequestTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.permissionRequestType = -1;
        this.permissionRequestTrack = -1;
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        this.configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int foregroundColor) {
        // -1 means no toolbar color, so the controls' background is left unchanged, but
        // applyThemeColors still runs with foregroundColor.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }
    
    @Override
    protected boolean isParentReachable() {
        return navigationChecker.isParentReachable(this, "material");
    }
    
    /**
     * Class names of possible parent screens come from a resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    /**
     * Saves the track info dialog state and refresh flags under the keys onCreate reads. The
     * description's scroll offset is read live from the dialog while it shows, so a rotation keeps
     * the reading position.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshAnimationPending);
        bundle.putBoolean("NeedRefreshAction", this.refreshActionEnabled);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistFromResources);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }
    
    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onItemClicked(final int n) {
        if (n < 0) {
            return;
        }
        this.playTrack(n);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }
    
    /**
     * Every entry uses the track index as its item id and the action as its group id, matching
     * onContextItemSelected: 6 info, 1 ringtone only with phone service, 2 notification, 3 alarm,
     * 4 share. An invalid index adds nothing, and a null item gets a generic header and no info
     * entry.
     */
    @Override
    public final void populateTrackContextMenu(final ContextMenu contextMenu, final int n) {
        if (this.playlist == null || !this.playlist.isValidIndex(n)) {
            return;
        }
        final AudioItem item = this.playlist.getItem(n);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(6, n, 0, R.string.audio_context_menu_track_info);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneMenuEnabled && this.hasPhoneService()) {
            contextMenu.add(1, n, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationMenuEnabled) {
            contextMenu.add(2, n, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmMenuEnabled) {
            contextMenu.add(3, n, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareMenuEnabled) {
            contextMenu.add(4, n, 0, R.string.audio_context_menu_share);
        }
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Applies PlaylistManager results. For LOADED and EXPANDED the manager's current playlist
     * replaces this screen's one with the user's modes, goes to the service, and the list and
     * indicators refresh; LOADED also saves it and refreshes the playback controls. NOT_LOADED
     * starts an expansion from resources, and ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service gets the new playlist if it
                // holds none or one with the old playlist's id.
                final boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameId(playlist));
                // Modes are read before the swap, so their fallbacks come from the old playlist,
                // and are then set on the new one so the loaded file does not change them.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    savePlaylist();
                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    // The blink resumes when the service is paused on this playlist.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameId(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // valueOf throws IllegalArgumentException for a status name not in
                    // PlaylistStatus.
                    final PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
    
    /**
     * Mirrors AudioService broadcasts onto the controls. Every broadcast is ignored while the
     * service plays another screen's playlist. State changes set buttons, blink and labels and
     * then redraw the list; position changes move the bar; now-playing text and error messages go
     * to the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(stringExtra)) {
                    // Preparing already shows the pause button, zeroes the position and stops the
                    // blink.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // Stopped clears the title unless it already reads no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // Playing runs the full refresh, which also restarts the one-second
                        // updater.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
                if (s != null && s.length() != 0) {
                    // While stopped, a non-empty text is blanked unless the title already reads
                    // no_track; empty or missing text shows no_track.
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        s = "";
                    }
                }
                else {
                    s = getString(R.string.no_track);
                }
                setTrackTitle(s);
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
    
    /**
     * Reconciles the cache service's records with this playlist in the background and returns
     * whether any record changed; onPostExecute then redraws the list unless cancelled. onStop
     * cancels it, and both loops check isCancelled between items.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The activity whose playlist and services are read; it has to be set before execute.
         */
        Audioplayer_1612619340_5467fd0cb2 activity;
        
        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With an audio service the pass also fixes play states; without one only keep
                // flags and downloaded states are reconciled.
                if (this.activity.audioService != null) {
                    final boolean isCurrentPlaylist = this.activity.playlist.hasSameId(this.activity.audioService.getPlaylist());
                    // For a playlist the service is not playing, AudioItem.empty() is compared
                    // against; isCurrentItem is only acted on together with isCurrentPlaylist.
                    final AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrentItem = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // Keep stays only while caching is on and the file exists; a
                                // downloaded record without keep gains keep when its file exists
                                // and otherwise drops to NONE.
                                if (cacheItem.keep) {
                                    if (!(cacheEnabled && this.activity.isCachedFileOf(cacheItem.filePath))) {
                                        this.activity.audioCacheService.setItemKeep(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCachedFileOf(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setItemKeep(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued items that are downloadable and
                                // not live are enqueued again; a PLAYING or STREAMING record
                                // becomes STOPPED unless it is the service's current item of this
                                // playlist.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.enqueueDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item gets STREAMING, PLAYING or PAUSED from the service;
                            // any other service state leaves it and does not count as a change.
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Example: with caching off, a kept record has keep cleared and counts as a
                    // change, while a record neither kept nor DOWNLOADED is skipped.
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.keep) {
                                    if (cacheEnabled && this.activity.isCachedFileOf(cacheItem.filePath)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemKeep(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.isCachedFileOf(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setItemKeep(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.audioCacheService;
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        @Override
        protected final void onPostExecute(final Object o) {
            // A cancelled task or a false result leaves the list as it is.
            final Boolean result = (Boolean)o;
            if (!this.isCancelled() && result && this.activity.playlistView != null) {
                final RecyclerView.Adapter adapter = this.activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
