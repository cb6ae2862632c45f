/*
 * Shows a list of audio tracks, built from resource arrays or supplied by a playlist manager
 * service, and drives playback through a bound AudioService. Commands reach the service as
 * start-service intents that carry play, pause, stop, next or previous actions. Playback state
 * comes back as local broadcasts, which update the seek bar, time labels, play/pause buttons and
 * the blinking paused time. onStart binds the service and registers the broadcast receivers;
 * onStop unbinds and unregisters them, so every receiver callback runs between those two calls.
 * Per-track context menus set ringtones after permission steps, share text, run cache actions and
 * open a track-info dialog that background tag or stream-metadata fetches fill. Shuffle and repeat
 * modes are saved in shared preferences and copied into both the local playlist and the service
 * queue.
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

public class Audioplayer_1612635629_522d5a1195 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextMenuListener {

    private static boolean flagInitialized = true;

    /**
     * One checker is shared by every instance of this screen, because it is static;
     * isParentReachable asks it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Index passed to AppTitles; -1 means unset, and onCreate replaces it with the default index
     * before the share actions read it as a fallback title.
     */
    int themeId = -1;
    /**
     * Set by playerConnection when the service connects and cleared in onDestroy, so every use is
     * guarded by a null check or by isQueueActive.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    /**
     * cacheBound and cacheService are written by cacheConnection; CacheSyncTask and the cache menu
     * actions fall back to start-service intents while cacheService is null.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheEntry pendingCacheEntry;

    // a broadcast receiver for ringtone set broadcasts:
    private SetRingtoneReceiver ringtoneReceiver;

    // a broadcast receiver for playlist manager broadcasts:
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Local broadcast manager that all three receivers are registered with, so they only get
     * broadcasts sent inside this app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Background reconciliation of cache entries; onStop cancels it so it does not outlive the
     * visible screen.
     */
    private CacheSyncTask syncTask;

    /**
     * Ringtone request held across permission dialogs and callbacks: type 1 is ringtone, 2 is
     * notification and 3 is alarm, and -1 in either field means no request is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    /**
     * Inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    /**
     * Content of the track-info dialog, kept in fields and saved in the instance state so the
     * dialog can be rebuilt with the same text and scroll offset after rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog is up; it is saved as a
     * parcelable, so after rotation onPrepareDialog starts the fetch again.
     */
    AudioItem pendingItem;
    /**
     * The running tag or metadata fetch, kept so cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    InfoLoadTask infoTask;
    /**
     * Uri of the last stream whose metadata fetch produced no result; isNewErrorHtml compares
     * against it so the same failing stream is not fetched again.
     */
    volatile String lastBadHtml;

    /**
     * Whether the track types need expansion by the playlist manager; it decides between loading
     * and direct building in onCreate, and whether onStop and onRestart save or reload.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from the notification; the first of
     * onServiceConnected or refreshList that has both a playlist and a service consumes it to play
     * track 0.
     */
    private boolean startupAutoPlay;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;

    // the recycler view used to display the tracks:
    protected RecyclerView recyclerView;
    // the layout manager assigned to the recycler view:
    protected LinearLayoutManager layoutManager;

    /**
     * Set only when the options menu keeps the refresh item; progressWhenReady remembers a spinner
     * request made before the menu existed, and needRefreshAction decides whether the refresh item
     * is kept.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be on screen; the dialog buttons clear it and
     * the instance state saves it.
     */
    boolean showingTrackInfo;

    /**
     * The list shown on screen; when the service already plays the same list, this field is
     * switched to the service's own queue object so both share one current index.
     */
    private Playlist playlist;

    /**
     * Views in the control bar, looked up lazily; onStop clears seekBar and trackTitleView, so
     * they are found again after the screen returns.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * Default tints kept until applyToolbarColors replaces them with values from the toolbar theme
     * or the toolbar swatch.
     */
    private int accentColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * bindRequested stops onStart from binding twice while a connection is still pending; onStop
     * unbinds when either flag is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Text last passed to setTrackTitle, even when the title view is missing; several checks
     * compare it with the no_track string and it is saved in the instance state.
     */
    private String statusText;

    /**
     * Switches for the context menu entries and the share option; onTrackContextMenu and
     * onContextItemSelected both check them, so a disabled entry neither appears nor acts.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Visibility to apply on the next blink tick; it starts false, so the first tick hides the
     * current-time label.
     */
    private boolean blinkVisible = false;

    /**
     * Reloaded from preferences on each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One Toast reused by showToast, so a quick run of messages replaces the shown text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * Created when the activity is constructed, so it posts to the main thread; fetch callbacks
     * use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Track index taken from the "AutoPlayTrack" intent extra; -1 means none, and it is reset to
     * -1 after one play attempt.
     */
    private int autoPlayTrack = -1;
    private int displayRotation = -1;

    /**
     * SHUFFLE keeps whatever drawable the button already has and only applies the accent tint;
     * every other mode restores the shuffle drawable with the secondary tint. Returns quietly when
     * the control bar has no shuffle button.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_shuffle);
        if (button == null) return;
        switch (mode) {
            case SEQUENTIAL:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this screen's own list; playback
        // of another list leaves the play button visible, and exactly one of the two buttons is
        // visible at any time.
        final boolean showPause = isPlaying && isQueueActive();
        // handle the play action:
        if (playButton == null) playButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.play);
        if (playButton != null) {
            if (showPause) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        // handle the pause action:
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.pause);
        if (pauseButton != null) {
            if (showPause) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the mode to the local playlist and the service queue, updates the icon, stores the
     * mode name under PLAYLIST_MODE and shows the toast only for a non-empty message, so the menu
     * items, which pass null, change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode value, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = value;
            if (value == Playlist.ShuffleMode.SHUFFLE) {
                // The local list is reshuffled each time SHUFFLE is chosen.
                playlist.shuffle();
            }
        }
        Playlist queue = (audioService != null) ? audioService.getPlaylist() : null;
        if (queue != null) {
            queue.shuffleMode = value;
            if (value == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // When the queue already reports the same order as the freshly shuffled local
                    // list, it is not shuffled again, which keeps the service's order equal to the
                    // one on screen.
                    if (!queue.hasSameOrder(playlist)) {
                        queue.shuffle();
                    }
                } else {
                    queue.shuffle();
                }
            }
        }
        updateShuffleIcon(value);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                // commit writes synchronously, so the mode is stored before the next
                // getShuffleMode call reads it back.
                editor.commit();
            }
        }
        if (toastMessage == null || toastMessage.length() <= 0) return;
        showToast(toastMessage);
    }

    /**
     * OFF shows the plain repeat drawable with the secondary tint, ONE_TRACK the repeat-one
     * drawable with the accent tint, and ALL_TRACKS the plain drawable whose final tint is the
     * accent colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_repeat);
        if (button == null) return;
        switch (mode) {
            case OFF:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_repeat_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_repeat_one_black_24dp));
                button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_repeat_black_24dp));
                button.setColorFilter(ThemeUtils.resolveColor(this, com.ixlerel.dev291430.app1170589.R.attr.colorPrimary));
                button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev291430.app1170589.R.drawable.ic_repeat_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * The service gets the mode first so playback that is already running follows it, then the
     * local playlist, the icon and the REPEAT_MODE preference; the toast follows the same rule as
     * setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode value, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.repeatMode = value;
        }
        updateRepeatIcon(value);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if (toastMessage == null || toastMessage.length() <= 0) return;
        showToast(toastMessage);
    }

    /**
     * Background task that matches cache entries for the visible playlist against the cache
     * preferences and the service's playback state. The activity field must be set before execute.
     * doInBackground returns whether any entry changed, and onPostExecute then redraws the list
     * rows.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1612635629_522d5a1195 activity;

        /**
         * Runs off the main thread and reads the activity's fields directly; the loop checks
         * isCancelled before each item so cancelling it in onStop stops it between items.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            // Nothing is done without both a playlist and a cache service; the else-if branch for
            // a missing cache service makes no changes, so the task returns false.
            if (activity.playlist != null && activity.cacheService != null) {
                final boolean useCache = CachePrefs.isCacheEnabled();
                final boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays a different list, current is the empty item, so no
                    // track of this list counts as the current one.
                    final boolean currentPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                    final AudioItem current = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (this.isCancelled()) break;
                        final AudioItem ai = activity.playlist.get(i);
                        if (ai == null) continue;
                        final String key = ai.uri;
                        final boolean isCurrent = ai.isSameAs(current);
                        // allow or disallow caching
                        if (activity.cacheService.hasItem(key)) {
                            final CacheItem item = activity.cacheService.getItem(key);
                            // A kept entry loses its keep flag when caching is off or its file
                            // name is missing, empty or not on disk.
                            if (item.keep) {
                                if (!(useCache && (activity.cacheService != null && item.fileName != null &&
                                        item.fileName.length() > 0 && (new File(activity.cacheService.getFilePath(item.fileName))).exists()))) {
                                    activity.cacheService.setItemKeep(key, false);
                                    updated = true;
                                }
                            } else {
                                // A downloaded entry that is not kept is promoted to kept when
                                // caching is on and its file exists; otherwise it is reset to NONE
                                // so it will not be treated as cached.
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCache && (activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && (new File(activity.cacheService.getFilePath(item.fileName))).exists())) {
                                        activity.cacheService.setItemKeep(key, true);
                                    } else {
                                        activity.cacheService.setItemState(key, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                            // enqueue automatic downloads
                            final CacheItem.CacheState state = item.state;
                            // Automatic downloads are only queued for QUEUED entries whose item is
                            // downloadable and not a live stream.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (ai.isDownloadable() && !ai.type.isLiveStream()) {
                                    activity.cacheService.enqueueDownload(ai.uri);
                                }
                            } else {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current track of this list is set to STOPPED, clearing
                                // leftovers from earlier playback.
                                if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!currentPlaylist || !isCurrent) {
                                        activity.cacheService.setItemState(key, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                        // sync current playing state
                        if (currentPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                boolean isStream = activity.audioService.isStreaming();
                                activity.cacheService.setItemState(key, isStream ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setItemState(key, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the keep and downloaded checks run; the continue
                    // statements skip entries that needed no change, so updated becomes true only
                    // for real edits.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (this.isCancelled()) break;
                        final AudioItem ai = activity.playlist.get(i);
                        if (ai == null) continue;
                        final String key = ai.uri;
                        final boolean cacheHasItem = activity.cacheService.hasItem(key);
                        if (cacheHasItem) {
                            final CacheItem item = activity.cacheService.getItem(key);
                            if (item.keep) {
                                if (!(useCache && (activity.cacheService != null && item.fileName != null &&
                                        item.fileName.length() > 0 && (new File(activity.cacheService.getFilePath(item.fileName))).exists()))) {
                                    activity.cacheService.setItemKeep(key, false);
                                } else {
                                    continue;
                                }
                            } else {
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCache && (activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && (new File(activity.cacheService.getFilePath(item.fileName))).exists())) {
                                        activity.cacheService.setItemKeep(key, true);
                                    } else {
                                        activity.cacheService.setItemState(key, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                            }
                            updated = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // Boxed to Boolean, which onPostExecute casts back.
            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            final Boolean updated = (Boolean) result;
            if (!this.isCancelled()) {
                // The adapter is redrawn only when something changed and the task was not
                // cancelled.
                if (updated && activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Empty or null messages are dropped, and the shared toast is created on first use with an
     * empty text that setText then replaces.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) return;
        if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast == null) return;
        toast.setText(message);
        toast.show();
    }

    /**
     * Records the request first, because the permission dialog and onRequestPermissionsResult only
     * receive the type as a request code and read the item index from pendingItemIndex. Type 1, 2
     * or 3 picks ringtone, notification or alarm; with storage permission already granted the
     * sound is set at once and the pending request cleared.
     */
    private void setSoundWithPermission(int type, int item) {
        pendingRingtoneType = type;
        pendingItemIndex = item;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case 1:
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        } else {
            // When the user denied the permission before, an explanation dialog comes first;
            // otherwise the system request is made directly with the type as request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(com.ixlerel.dev291430.app1170589.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType still equals the type here, so the request
                                // code matches the cases in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1612635629_522d5a1195.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Negative, and any other button, drops the pending request;
                            // back-cancelling the dialog does the same through the cancel
                            // listener.
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
    }

    /**
     * Shows permission dialog
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener callback, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one click listener, which tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and for the ringtone type only a device with phone service. Each failure
     * shows a long toast naming the sound type. The actual work is handed to SetRingtoneService
     * with the item, the playlist folder and the RingtoneManager type.
     */
    private void setRingtoneForItem(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(com.ixlerel.dev291430.app1170589.R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem ai = null;
            if (playlist.isValidIndex(index)) {
                ai = playlist.get(index);
            }
            if (ai != null) {
                if (ai.type.isLiveStream()) {
                    Toast.makeText(this, getString(com.ixlerel.dev291430.app1170589.R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // a ringtone can't be set on a device without phone service
                if (!hasPhoneService()) {
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", ai);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value; every shown caller passes one of those constants.
     */
    private String getSoundTypeName(int type) {
        int res;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                res = com.ixlerel.dev291430.app1170589.R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                res = com.ixlerel.dev291430.app1170589.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                res = com.ixlerel.dev291430.app1170589.R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(res);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles playlist manager replies. The loaded playlist is read from the manager's static
     * slot, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced: the service adopts the new list
                // only when it has no queue or its queue is the same list as the old one, so
                // playback of another list is left alone.
                boolean update = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
                // Modes come from the saved preferences, so the user's stored shuffle and repeat
                // choices override whatever the loaded list carried.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1612635629_522d5a1195_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncQueue runs after the field already points to loadedPlaylist, then the
                    // list, icons and saved copy are refreshed; setPlaylist is repeated only for
                    // the update case decided above.
                    syncQueue(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylistState();
                    if (update) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlayerState();
                    // After a reload the paused time must start blinking again, because
                    // refreshPlayerState stops the blink timer when the queue is not active.
                    if (audioService != null && isQueueActive()) {
                        // synchronize blinking:
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expansion from the resource
                // arrays, which shows the refresh spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED, but with no save request (the expand intent
                // already asks the manager to save after expanding) and no player-state refresh;
                // the spinner is hidden even when no playlist was delivered.
                boolean update = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1612635629_522d5a1195_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncQueue(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (update) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                hideRefreshAction();
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define; only ERROR_EXPANDING is acted on, by
                    // stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every service broadcast is ignored while the service plays a list other than this
            // screen's, so the control bar never shows another list's progress.
            if (!isQueueActive()) return;
            if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button at once and resets the seek bar and time,
                    // so the controls react before playback actually starts.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshPlayerState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused starts the blink timer on the current-time label; Playing, Preparing
                    // and Stopped all stop it and leave the label visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) blinkTimer.start();
                        break;
                    case Stopped:
                        // seekBar may have been cleared by onStop, so it is found again before
                        // being reset.
                        if (seekBar == null) seekBar = (SeekBar) findViewById(com.ixlerel.dev291430.app1170589.R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared on stop unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(com.ixlerel.dev291430.app1170589.R.string.no_track))) setTrackTitle("");
                        break;
                }
                // Rows are redrawn on every state change so the list can show the new state of the
                // current track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar and the time label take the same position value, so both show
                    // the same point of the track.
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; while stopped, any other text is
                // replaced with an empty title unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) nowPlayingText = getString(com.ixlerel.dev291430.app1170589.R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(com.ixlerel.dev291430.app1170589.R.string.no_track))) nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // Error text from the service replaces the track title; a broadcast without
                    // text changes nothing.
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service object; audioService can still be null
            // afterwards, which the null checks below allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refresh happens before the queue handling, so the controls first reflect the
            // service's own state.
            refreshPlayerState();
            if (audioService != null && isQueueActive()) {
                // synchronize blinking:
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                final Playlist queue = audioService.getPlaylist();
                if (queue != null && queue.size() != 0) {
                    // When the service already plays the same list, the activity and the adapter
                    // switch to the service's queue object so both share one current index; a
                    // non-empty queue of another list is left alone.
                    if (playlist.isSame(queue)) {
                        playlist = queue;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(queue);
                        }
                    }
                } else {
                    // set the play queue:
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // Auto-play is allowed only when the service is stopped, or paused on a different
                // list, so a paused track of this list is never restarted. The requested track
                // from the intent wins over startup play of track 0, and both requests are cleared
                // after one try.
                final boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSame(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startupAutoPlay = false;
                } else if (startupAutoPlay) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    startupAutoPlay = false;
                }
            }
            // Icons are updated even without a playlist, from the saved modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference is kept until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The cache service selects "audio_cache.dat" before startMergeAndDelete is given this
            // activity's own cache file name.
            cacheService.selectFile("audio_cache.dat");
            cacheService.startMergeAndDelete("Audioplayer_1612635629_522d5a1195_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // A disconnect also clears pendingCacheEntry along with the bound flag.
            pendingCacheEntry = null;
        }
    };

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and fails this
        // check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Blinks the current time while playback is paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Toggles only when the current-time label exists; visibility is applied before the
            // flag flips, so ticks alternate hidden, visible, hidden.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Shows the refresh action as a progress spinner.
     */
    private void showRefreshAction() {
        // expandActionView turns the refresh item into its progress action view; without a menu
        // yet, the request is kept in progressWhenReady and onCreateOptionsMenu applies it later.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            // refresh menu item will be null if options menu wasn't created yet.
            // set a flag so that it acts as if we have already been refreshing
            progressWhenReady = true;
        }
    }

    /**
     * Stops the refresh spinner action and shows the refresh action instead.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            // The pending spinner request is cleared even when no menu item exists, so a later
            // menu is created without the spinner.
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    private boolean isQueueActive() {
        // Central check used by the controls and the service receiver: true only when a service
        // reference and a playlist exist and the service's queue is the same list as this
        // screen's.
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Hands a loaded playlist to the audio service, keeping the current track if the service plays the same list.
     */
    private void syncQueue(Playlist loaded) {
        // In both receiver paths the playlist field already refers to loaded when this runs, so
        // the matches check compares the service queue with the new list. Without a queue, the
        // service simply receives loaded. With a queue of a different list it returns and the
        // service is not touched.
        if (audioService != null && loaded != null) {
            Playlist queue = audioService.getPlaylist();
            if (queue != null) {
                Playlist.ensureLoaded();
                if (!queue.matches(playlist)) {
                    if (!queue.isSame(loaded)) {
                        return;
                    }
                    // The queue's index is trusted only when the item there is the service's
                    // current item; otherwise the current item is searched in loaded by identity
                    // and then by uri. Example: queue index -1 while the service plays uri U at
                    // position 5 of loaded, so loaded's current index becomes 5.
                    int current = queue.getCurrentIndex();
                    if (current == -1 || !AudioItem.areSame(queue.get(current), audioService.getCurrentItem())) {
                        AudioItem ai = audioService.getCurrentItem();
                        if (ai != null) {
                            current = loaded.indexOf(ai);
                            if (current == -1) {
                                current = loaded.indexOfUri(ai.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    // A search that found nothing leaves -1, which isValidIndex rejects, so loaded
                    // keeps its own current index.
                    if (loaded.isValidIndex(current)) loaded.setCurrentIndex(current);
                }
                // The list records the service's playback state so the adapter can draw it.
                loaded.playerState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.retryCount = 0;
        }
    }

    private void refreshPlayerState() {
        // The seek bar is looked up again on each call, because onStop clears the field; a layout
        // without one skips the whole refresh.
        seekBar = (SeekBar) findViewById(com.ixlerel.dev291430.app1170589.R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isQueueActive()) {
                seekBar.setEnabled(true);
                // Duration and position are read only once the service is prepared; -1 from either
                // is shown as 0:00, and the title is replaced only when none is shown or it shows
                // no_track.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(com.ixlerel.dev291430.app1170589.R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        // While playing, the progress updater is scheduled to run one second later
                        // and keeps rescheduling itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh; only user drags seek, and only
                // while this list is the service's queue.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isQueueActive()) audioService.seekTo(progress);
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // An inactive queue disables the seek bar and resets the time labels, title,
                // buttons and blinking to the idle state, then redraws the rows.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(com.ixlerel.dev291430.app1170589.R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setTrackTitle(String trackName) {
        // statusText is stored even when the title view is missing, so the instance state and
        // later comparisons still have the latest text.
        statusText = trackName;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackName);
        }
    }

    /**
     * Updates the progress of the media being played every second.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Stops the update chain when the service or the seek bar is gone, for example after
            // onStop cleared seekBar.
            if (audioService == null || seekBar == null) return;
            // update the view to show the current progress:
            int currentProgress = audioService.getPosition();
            if (currentProgress == -1) {
                seekBar.setProgress(currentProgress);
                setCurrentTime("0:00");
            } else {
                seekBar.setProgress(currentProgress);
                setCurrentTime(TimeFormatter.format(currentProgress));
            }
            // If still playing, update after 1 second:
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * The playlist goes into the manager's static slot before the SAVE service starts, because the
     * intent carries only the file name.
     */
    private void savePlaylistState() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1612635629_522d5a1195_PlaylistManager.class);
        // the name of the playlist file:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635629_522d5a1195_playlist.json");
        Audioplayer_1612635629_522d5a1195_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * The manager is given a fresh playlist that has this screen's key, type, modes and class
     * name, plus the resource arrays to expand into it. SAVE_AFTER_EXPANDING makes it write the
     * result, and the spinner stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1612635629_522d5a1195_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same key as the playlist built directly in onCreate.
        builder.key = "Audioplayer_1612635629_522d5a1195/playlist_" + "15";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = this.getClass().getName();
        Audioplayer_1612635629_522d5a1195_PlaylistManager.setPlaylist(builder.build());
        // The resource array containing the file names:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_files);
        // The resource array containing the titles:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_titles);
        // The resource array containing the descriptions:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_descriptions);
        // The resource array containing the types:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_types);
        // the name of the playlist file:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635629_522d5a1195_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // start the refresh action to indicate that the playlist is being expanded
        showRefreshAction();
    }

    /**
     * maxAge is in milliseconds; callers pass 0 or 86400000, which is 24 hours. A
     * PLAYLIST_NOT_LOADED reply leads to expandPlaylist through the receiver.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1612635629_522d5a1195_PlaylistManager.class);
        // the name of the playlist file:
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635629_522d5a1195_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // Android version independent method to check if WRITE_SETTINGS (Change system settings) is granted
    private boolean canWriteSettings() {
        // From API level 23 the system tracks the Change system settings permission separately;
        // below that it is granted at install, so the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    // Request the change system settings permission
    private void requestWriteSettingsPermission(final int type, final int item) {
        // Stores the request so onActivityResult can carry on with the storage step after the user
        // returns from the system settings screen.
        pendingRingtoneType = type;
        pendingItemIndex = item;
        showPermissionDialog(getString(com.ixlerel.dev291430.app1170589.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the system screen for this package; its answer arrives in
                        // onActivityResult under request code 50.
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * Tracks whether user has accepted or denied permission
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 50 the permission is checked again with canWriteSettings rather than
        // from resultCode, then the stored request continues into setSoundWithPermission; if it is
        // still missing, the request is dropped.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        setSoundWithPermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the ringtone types set by setSoundWithPermission; a denial
        // or an empty result array only falls through to clearing the pending request, which
        // happens for every code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    private boolean hasPhoneService() {
        // A missing telephony manager is treated as having phone service; PHONE_TYPE_NONE marks a
        // device with no phone radio, where ringtones are refused.
        TelephonyManager service = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return service == null || service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setCurrentTime(String time) {
        // Both time labels are looked up lazily and cached, and skipped when the layout lacks
        // them.
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void stopBlinking() {
        // Restores visibility after stopping, since the timer may have left the label hidden
        // mid-blink.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text: the title, then artist, album and year in brackets, joined by commas
     * where present, then the uri for url items. Example: title T, artist A, no album, year Y
     * gives "T (A, Y)". Without a title only the uri is used. The result is wrapped in the
     * listening_to string.
     */
    private String describeTrack(AudioItem it) {
        String description = "";
        if (it != null) {
            final String title = it.title;
            if (title != null && title.length() > 0) {
                final String artist = it.artist;
                final String album = it.album;
                final String year = it.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                description = title;
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) description += ", " + album;
                        if (hasYear) description += ", " + year;
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) description += ", " + year;
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (it.isUrl()) {
                    if (description.length() > 0) description += " ";
                    description += it.uri;
                }
            } else {
                final String uri = it.uri;
                if (uri != null && uri.length() > 0) {
                    description = it.uri;
                }
            }
        }
        return getString(com.ixlerel.dev291430.app1170589.R.string.listening_to, description);
    }

    private void applyToolbarColors(final int secondary) {
        // -1 means no swatch colour: the accent then comes from the toolbar theme's text colour,
        // and keeps its current value when no toolbar theme is set.
        if (secondary == -1) {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                final int accentFromTheme = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarThemeId));
                accentColor = accentFromTheme;
            }
        } else accentColor = secondary;
        // The secondary colour starts equal to the accent and is replaced by one derived from the
        // toolbar theme when that theme exists.
        secondaryColor = accentColor;
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            final int secondaryFromTheme = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarThemeId), accentColor);
            secondaryColor = secondaryFromTheme;
        }
        ImageView button;
        // Transport buttons and time and title text get the accent; the shuffle and repeat
        // indicators get the secondary colour, which updateShuffleIcon and updateRepeatIcon later
        // change to the accent for active modes.
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.play);
        if (button != null) button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.pause);
        if (button != null) button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView item;
        item = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.track_title);
        if (item != null) item.setTextColor(accentColor);
        item = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.time_current);
        if (item != null) item.setTextColor(accentColor);
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.prev);
        if (button != null) button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.next);
        if (button != null) button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_shuffle);
        if (button != null) button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_repeat);
        if (button != null) button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        item = (TextView) findViewById(com.ixlerel.dev291430.app1170589.R.id.time_total);
        if (item != null) item.setTextColor(accentColor);
    }

    /**
     * Play the track at the indicated position in the list
     */
    private void playTrack(int position) {
        // The local current index is set before the item is checked, so an index is still recorded
        // when the adapter or item is missing and playback does not start.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Get the track that is at that position in the current list:
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem ai = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (ai == null) return;

        // Without a service only the index changes; with one, the service gets this playlist and a
        // play intent with the track index.
        if (audioService != null) {
            // set the play queue:
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            // play the given track:
            final Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Cleared so the next setTrackTitle looks the title view up again.
            trackTitleView = null;
            // The play intent also binds when no connection exists yet, so onServiceConnected runs
            // once the service is up; otherwise the controls refresh at once.
            if (!serviceBound) {
                // Not yet bound to the service
                bindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else refreshPlayerState();
        }
    }

    private boolean isNewErrorHtml(String url) {
        // A null uri counts as already failed, so such items show the empty result without a
        // fetch.
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * May be called from a fetch callback, so all dialog work is posted to the main-thread
     * handler; the task and pending item are cleared at once so rotation does not restart the
     * fetch.
     */
    private void showTrackInfoDialog(final AudioItem item, final AudioResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                removeDialog(DIALOG_PROGRESS);
                String title = "";
                String shoutcast = "";
                // The empty result is compared by reference to AudioResult.empty(); with a result,
                // the title adds the current song after a blank line and the trackInfoShoutcast
                // section lists status, listener counts and bitrate.
                if (result != null && result != AudioResult.empty()) {
                    final String lineSeparator = System.getProperty("line.separator");
                    title = (result.getSongTitle().length() > 0 ? (item.title + lineSeparator + lineSeparator + result.getSongTitle()) : item.title);
                    shoutcast = getString(result.status != 0
                            ? com.ixlerel.dev291430.app1170589.R.string.metadata_status_online
                            : com.ixlerel.dev291430.app1170589.R.string.metadata_status_offline) + lineSeparator +
                            getString(com.ixlerel.dev291430.app1170589.R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
                            getString(com.ixlerel.dev291430.app1170589.R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
                            getString(com.ixlerel.dev291430.app1170589.R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
                            getString(com.ixlerel.dev291430.app1170589.R.string.metadata_bitrate, result.bitrate);
                } else {
                    title = item.title;
                }
                // The title is the name of the item, followed by the current song if known
                // The shoutcast section has the stream status
                trackInfoTitle = title;
                trackInfoShoutcast = shoutcast;
                // We don't get this kind of data
                trackInfoAlbum = "";
                trackInfoArtist = "";
                trackInfoYear = "";
                // The description of the item
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                // A missing result records the uri, so isNewErrorHtml will skip fetching this
                // stream again.
                if (result == null || result == AudioResult.empty()) {
                    lastBadHtml = item.uri;
                }
            }
        });
    }

    @Override
    public final void onTrackClicked(int position) {
        // Negative positions, such as a row with no adapter position, are ignored.
        if (position < 0) return;
        playTrack(position);
        getAudioEventName();
        getActivityTitleForAnalytics();
    }

    private static String getAudioEventName() {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public final void onTrackContextMenu(ContextMenu menu, int position) {
        // Every entry uses the track position as its item id and the action as its group, so
        // onContextItemSelected gets both back from the selected MenuItem.
        if (playlist != null && playlist.isValidIndex(position)) {
            // Get the track that is at that position in the current list:
            AudioItem ai = playlist.get(position);
            if (ai != null) {
                menu.setHeaderTitle(ai.title);
                menu.add(GROUP_TRACK_INFO, position, 0, com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices with phone service, the same rule that
            // setRingtoneForItem enforces.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(GROUP_RINGTONES, position, 0, com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(GROUP_NOTIFICATIONS, position, 0, com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(GROUP_ALARMS, position, 0, com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(GROUP_SHARING, position, 0, com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem mi) {
        final int itemId = mi.getItemId();
        // An item id of -1 cannot be a track position and is passed to the base class.
        if (itemId == -1) return super.onContextItemSelected(mi);
        final int groupId = mi.getGroupId();
        switch (groupId) {
            // Ringtone, notification and alarm all check WRITE_SETTINGS first and only then the
            // storage permission, using type codes 1, 2 and 3.
            case GROUP_RINGTONES:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case GROUP_NOTIFICATIONS:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case GROUP_ALARMS:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case GROUP_SHARING:
                if (shareMenuEnabled) {
                    // Shares the describeTrack text of the chosen track through any app that
                    // accepts text/plain; missing items or playlists produce a toast instead.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem it = playlist.get(itemId);
                        if (it != null) {
                            String description = describeTrack(it);
                            if (description.length() == 0) description = getString(com.ixlerel.dev291430.app1170589.R.string.listening_to, AppTitles.getTitle(this, themeId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                        } else {
                            Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                break;
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item = playlist.get(itemId);
                    if (item != null) {
                        // pendingItem must be set before showDialog, because onPrepareDialog
                        // starts the fetch from it.
                        pendingItem = item;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            case GROUP_CACHE_DOWNLOAD_PLAY:
                if (playlist != null) {
                    AudioItem item = playlist.get(itemId);
                    if (item != null) {
                        if (item.isDownloadable() && !item.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from IdGenerator, so
                            // the play intent and the load intent do not match an existing
                            // PendingIntent and reuse its extras.
                            final int requestCode = IdGenerator.nextId();
                            final Playlist queue = playlist;
                            final String title = item.title;
                            final Intent playIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY", null,
                                    this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                            if (queue != null) {
                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID", queue.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612635629_522d5a1195_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
                            }
                            // The play intent carries a PendingIntent to reload this screen's
                            // playlist file, so the service can rebuild the queue when it plays
                            // the track later.
                            final Intent loadIntent = Audioplayer_1612635629_522d5a1195_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1612635629_522d5a1195_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                            final PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode,
                                    playIntent, 0);
                            if (autoPlayIntent != null) {
                                // With a bound cache service the download is started directly;
                                // otherwise an AudioCacheService DOWNLOAD intent with AUTOPLAY set
                                // carries the same play intent.
                                if (cacheService != null) {
                                    cacheService.download(item.uri, false, true, autoPlayIntent);
                                } else {
                                    final Intent cacheIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(cacheIntent);
                                }
                                getAudioEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case GROUP_CACHE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem item = playlist.get(itemId);
                    if (item != null) {
                        // Plain download follows the same path without auto-play and only for
                        // downloadable items that are not live streams.
                        if (item.isDownloadable() && !item.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(item.uri);
                            } else {
                                final Intent cacheIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                                cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
            case GROUP_CACHE_DELETE_DOWNLOAD:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem item = playlist.get(itemId);
                        if (item != null) {
                            cacheService.deleteDownload(item.uri);
                        }
                    }
                }
                break;
            case GROUP_CACHE_DELETE:
                if (playlist != null) {
                    AudioItem item = playlist.get(itemId);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.delete(item.uri);
                        } else {
                            final Intent cacheIntent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Both play groups start the chosen track in the same way.
            case GROUP_QUEUE_PLAY_SELECTED:
            case GROUP_QUEUE_PLAY:
                playTrack(itemId);
                getAudioEventName();
                getActivityTitleForAnalytics();
                break;
            case GROUP_QUEUE_PAUSE:
                if (audioService != null && playlist != null) {
                    final boolean matchesQueue = playlist.isSame(audioService.getPlaylist());
                    // Pause and stop act only when the chosen track is the current one of the
                    // service's queue of this list.
                    if (matchesQueue && playlist.isCurrent(itemId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case GROUP_QUEUE_STOP:
                if (audioService != null && playlist != null) {
                    final boolean matchesQueue = playlist.isSame(audioService.getPlaylist());
                    if (matchesQueue && playlist.isCurrent(itemId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        final Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case GROUP_QUEUE_DELETE:
                boolean deleteSuccessful = false;
                if (audioService != null && playlist != null) {
                    final boolean matchesQueue = playlist.isSame(audioService.getPlaylist());
                    // For the current track the service also seeks to 0; in both cases the cache
                    // service stores position 0 for the item key, and the rows are redrawn only
                    // when something was reset.
                    if (matchesQueue && playlist.isCurrent(itemId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemKey(itemId), 0);
                        }
                        deleteSuccessful = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getItemKey(itemId), 0);
                        deleteSuccessful = true;
                    }
                    if (deleteSuccessful) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(mi);
        }
        // Every handled group reports true, even when its checks led to no action.
        return true;
    }

    /**
     * Creates the track info and progress dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Managed dialogs are created once and kept; removeDialog discards them so the next
        // showDialog builds a new one and onPrepareDialog runs again.
        Dialog dialog;
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its text and scroll views.
                trackInfoView = LayoutInflater.from(this).inflate(com.ixlerel.dev291430.app1170589.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(com.ixlerel.dev291430.app1170589.R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this);
                // Set the message
                ((ProgressDialog) dialog).setMessage(getString(com.ixlerel.dev291430.app1170589.R.string.getting_track_info));
                // Set an indeterminate spinner
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Set a cancel callback
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the progress spinner cancels the running fetch and removes the
                    // dialog, so a later request starts clean.
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // check the InfoLoadTask
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * Prepares and shows the dialog window... every time the dialog is shown - even on rotate.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every show, including the redisplay after rotation. For the track-info dialog it
        // fills each section from the saved fields; for the progress dialog it starts the fetch
        // for pendingItem.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section's heading, divider and text are shown together when its field is
            // non-empty and hidden together when empty; the title falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.title_text);
                View heading;
                View line;
                if (item != null) {
                    String title = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(com.ixlerel.dev291430.app1170589.R.string.track_has_no_title));
                    item.setText(title);
                }
                heading = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.artist_heading);
                line = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.artist_line);
                item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (item != null) {
                        item.setText(trackInfoArtist);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (item != null) item.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.album_heading);
                line = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.album_line);
                item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (item != null) {
                        item.setText(trackInfoAlbum);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (item != null) item.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.year_heading);
                line = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.year_line);
                item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (item != null) {
                        item.setText(trackInfoYear);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (item != null) item.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.shoutcast_heading);
                line = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.shoutcast_line);
                item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (item != null) {
                        item.setText(trackInfoShoutcast);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (item != null) item.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.description_heading);
                line = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.description_line);
                item = (TextView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (item != null) {
                        item.setText(trackInfoDescription);
                        item.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied in a posted runnable, after the
                            // description text has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (item != null) item.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Live streams get a stream-metadata fetch, files a tag read; without a pending item
            // the spinner is removed in a posted runnable, after this method returns.
            if (pendingItem != null) {
                if (pendingItem.type.isLiveStream()) {
                    // Only do a request if we have never checked
                    // the same URL before and ended up with an error.
                    if (isNewErrorHtml(pendingItem.uri)) {
                        final AudioItem track = pendingItem;
                        pendingItem = track;
                        InfoFetchListener listener = new InfoFetchListener() {
                            @Override
                            public final void onInfoFetched(final AudioResult result) {
                                // The failing uri is recorded here as well as in
                                // showTrackInfoDialog, before the dialog is shown.
                                if (!(result != null && result != AudioResult.empty())) {
                                    lastBadHtml = track != null ? track.uri : null;
                                }
                                showTrackInfoDialog(track, result);
                            }
                        };
                        Fetcher task = new Fetcher(listener);
                        infoTask = task;
                        task.execute(new String[]{track.uri});
                    } else {
                        // We already know we get an error so just show that
                        showTrackInfoDialog(pendingItem, AudioResult.empty());
                    }
                } else {
                    final AudioItem track = pendingItem;
                    pendingItem = track;
                    final TagFetchListener listener = new TagFetchListener() {
                        @Override
                        public final void onTagsFetched(final TrackTags tags) {
                            // Tags replace the item's own fields; an empty tag title falls back to
                            // the item title, and with no tags at all only the item's title and
                            // description are shown.
                            pendingItem = null;
                            infoTask = null;
                            String title = "";
                            String album = "";
                            String artist = "";
                            String year = "";
                            String description = "";
                            if (tags != null) {
                                title = tags.title;
                                album = tags.album;
                                artist = tags.artist;
                                year = tags.year;
                                description = tags.description;
                                if (title == null || title.length() == 0) title = track.title;
                            } else {
                                title = track.title;
                                description = track.description;
                            }
                            // Shoutcast info isn't available for files
                            String shoutcast = "";
                            // The album/artist/year/description fields
                            // come from the metadata tags
                            trackInfoTitle = title;
                            trackInfoShoutcast = shoutcast;
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            trackInfoDescription = description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            removeDialog(DIALOG_PROGRESS);
                            showDialog(DIALOG_TRACK_INFO);
                        }
                    };
                    // use different fetcher because this is a local file
                    if (track.isAsset()) {
                        AssetFetchTask task = new AssetFetchTask(listener);
                        infoTask = task;
                        try {
                            String path = track.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException ioe) {
                            // When the asset cannot be opened, the dialog still appears, showing
                            // the item's own title and description.
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        trackInfoTitle = track.title;
                                        // We don't get Shoutcast data for a file
                                        trackInfoShoutcast = "";
                                        // we don't get this kind of data either
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoDescription = track.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        // Dismiss the progress dialog
                                        removeDialog(DIALOG_PROGRESS);
                                        // Show the track info dialog
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other tracks are read by uri in a background tag task.
                        TagFetchTask task = new TagFetchTask(listener);
                        infoTask = task;
                        task.execute(new String[]{track.uri});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private SharedPreferences getPrefs() {
        // Shuffle and repeat modes live in this named preferences file, separate from
        // getPreferences, which holds the list position for this activity.
        return getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", MODE_PRIVATE);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected String getActivityTitleForAnalytics() {
        return getString(com.ixlerel.dev291430.app1170589.R.string.Audioplayer_1612635629_522d5a1195_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.ixlerel.dev291430.app1170589.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared static checker with the "material"
        // argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart registers receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1612635629_522d5a1195.this);
        setToolbarTitle(com.ixlerel.dev291430.app1170589.R.string.Audioplayer_1612635629_522d5a1195_activity_title);

        // incorporate the music control bar into the activity:
        final ViewStub placeholder = (ViewStub) findViewById(com.ixlerel.dev291430.app1170589.R.id.music_controls);
        // The control bar is inflated from the stub before any button lookups, because the buttons
        // only exist after inflation; setInflatedId with NO_ID leaves the inflated view without a
        // replacement id.
        if (placeholder != null) {
            // change the layout of the view stub to the one we want to show in its place:
            placeholder.setLayoutResource(com.ixlerel.dev291430.app1170589.R.layout.music_controls);
            // required if more than one view stub is used in the same activity:
            placeholder.setInflatedId(View.NO_ID);
            // inflate the layout, adding it to the view hierarchy:
            final View layout = placeholder.inflate();
            // in case the layout cant be inflated:
            if (layout == null) placeholder.setVisibility(View.GONE);
        }
        if (playButton == null) playButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton) findViewById(com.ixlerel.dev291430.app1170589.R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain the recycler view, since later calls use it without a null
        // check.
        this.recyclerView = (RecyclerView) findViewById(com.ixlerel.dev291430.app1170589.R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeId == -1) themeId = AppTitles.getDefaultIndex(Audioplayer_1612635629_522d5a1195.this);

        boolean startPlaying = false;
        boolean isTrackInfoIntent = false;
        // Restores the dialog text, failed stream uri, pending fetch item, title and spinner
        // flags; a restored pending item means a track-info fetch was interrupted.
        if (savedInstanceState != null) {
            isTrackInfoIntent = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = isTrackInfoIntent;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) isTrackInfoIntent = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent startIntent = this.getIntent();
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            // A launch from the notification turns off startup play, and so does any restored
            // state, so rotation never restarts playback.
            startPlaying = startIntent.getBooleanExtra("fromNotification", false);
        }

        startupAutoPlay = savedInstanceState == null && !startPlaying;

        // When the manager already holds a loaded list, a fresh start only recomputes whether
        // expansion is needed, and an expansion still running gets its spinner back.
        if (Audioplayer_1612635629_522d5a1195_PlaylistManager.isLoaded(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_types,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1612635629_522d5a1195_PlaylistManager.isExpanding(this)) {
                // If expanding: restore progress spinner
                showRefreshAction();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_types,
                    com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Expandable lists are loaded with a maximum age of 0 while track info is being
                // shown or fetched, and 86400000 ms (24 hours) otherwise.
                loadPlaylist(isTrackInfoIntent || showingTrackInfo ? 0 : 86400000);
            } else {
                // Lists that need no expansion are built directly from the four resource arrays
                // and shown at once.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.key = "Audioplayer_1612635629_522d5a1195/playlist_" + "15";
                final Playlist.PlaylistBuilder trackBuilder = builder.addTracks(this,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_files,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_titles,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_descriptions,
                        com.ixlerel.dev291430.app1170589.R.array.Audioplayer_1612635629_522d5a1195_track_types);
                trackBuilder.type = Playlist.PlaylistType.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.activityClassName = this.getClass().getName();
                playlist = trackBuilder.build();
                refreshList();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initial add display
        AdManager.loadBannerAd(Audioplayer_1612635629_522d5a1195.this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display rotation is recorded once at creation.
        if (display != null) displayRotation = display.getRotation();
        applyToolbarColors(-1);
    }

    private void refreshList() {
        // The first call creates the adapter with this activity as its click and context-menu
        // listener; later calls only hand it the new playlist.
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1612635629_522d5a1195);
            recyclerView.setAdapter(adapter);
        } else {
            final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Uses the same auto-play rule as onServiceConnected; the requested track is cleared
            // after one try, and startup play of track 0 is cleared after its try, while the else
            // return leaves both flags untouched when neither request is pending.
            if (autoPlayTrack >= 0) {
                final boolean matchesQueue = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matchesQueue)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startupAutoPlay) {
                final boolean matchesQueue = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matchesQueue)) {
                    playTrack(0);
                }
            } else return;
            startupAutoPlay = false;
        }
    }

    /**
     *
     * Called when the activity is about to become visible.
     */
    @Override
    public void onStart() {
        // Binds at most once per start; onStop clears both flags so the next start binds again.
        // The bind intent's START action and player type 0 reach AudioService when it is created.
        super.onStart();
        streamType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested) {
            // Request that the service be started and set
            // the service binder through the ServiceConnection we'll provide:
            bindRequested = true;
            final Intent startIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when absent, and onStop unregisters and clears
        // them, so each start registers exactly one of each.
        if (audioReceiver == null) {
            // Prepare to start sending broadcast notifications to activity
            // when state of media player changes
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Add a broadcast receiver so we can receive broadcast
            // messages that the player state has changed:
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        // Prepare to start sending broadcast notifications to activity
        // when ringtone has been set
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Add a broadcast receiver so we can receive broadcast
            // messages that the ringtone has been set:
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Prepare to start sending broadcast notifications to activity
        // when the playlist manager has loaded, saved or expanded the playlist
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635629_522d5a1195.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Add a broadcast receiver so we can receive broadcast
            // messages that the playlist has been loaded:
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs before the connection completes; without a service it shows the idle no_track state
        // until onServiceConnected refreshes again.
        refreshPlayerState();
    }

    /**
     * Called when the activity is restarted after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists, returning to the screen expands again when the manager status is
        // EXPANDED, or reloads the saved file with a 24-hour maximum age when it is SAVED.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612635629_522d5a1195_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     *
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable list not yet saved by the manager is saved as the screen leaves view.
        if (playlistExpandable) {
            if (!Audioplayer_1612635629_522d5a1195_PlaylistManager.isSaved(this)) {
                savePlaylistState();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Unbinding also when only a bind was requested cancels a connection that has not
        // completed yet.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are cleared so the next refresh looks them up again; audioService itself
        // stays set until onDestroy.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause, before a possible rotation or stop.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance () {
        // Marks that a configuration change is retaining the instance; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     *
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancels any running info fetch and stops the blink timer so neither calls back into this
        // destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        // The missing key falls back to SEQUENTIAL, so the result is non-null whenever the
        // preferences exist; a stored name unknown to the enum makes valueOf throw
        // IllegalArgumentException.
        Playlist.ShuffleMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String stateName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(stateName);
        }
        return result;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode value = getSavedShuffleMode();
        // The fallback chain, playlist then service then SEQUENTIAL, is only reached when no
        // preferences object is returned.
        if (value == null) {
            if (playlist != null) value = playlist.shuffleMode;
            else if (audioService != null) value = audioService.getShuffleMode();
            else value = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return value;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        // Same pattern as the shuffle mode, with OFF as the default when nothing is stored.
        Playlist.RepeatMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String stateName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(stateName);
        }
        return result;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode value = getSavedRepeatMode();
        if (value == null) {
            if (playlist != null) value = playlist.repeatMode;
            else if (audioService != null) value = audioService.getRepeatMode();
            else value = Playlist.RepeatMode.OFF;
        }
        return value;
    }

    private void restoreListPosition() {
        // Scrolls to the stored top row, or to row 0 when none is stored.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first completely visible list position and the playlist state.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example an empty list, and is stored as row 0.
            int topViewIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topViewIndex == -1)
                topViewIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", topViewIndex);
                    if (playlist != null) {
                        // The player state name and current index are written to the same
                        // per-activity preferences in one commit.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is captured only while the track-info dialog is showing; the
        // key names must match those read in onCreate.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(com.ixlerel.dev291430.app1170589.R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ixlerel.dev291430.app1170589.R.menu.audio_list_options_menu, menu);
        // The share item is forced to show as an action with its share icon; with sharing off it
        // is removed.
        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(com.ixlerel.dev291430.app1170589.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(com.ixlerel.dev291430.app1170589.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.ixlerel.dev291430.app1170589.R.id.share);
        }
        // The refresh item survives only when the list needs expansion; a spinner requested before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.ixlerel.dev291430.app1170589.R.id.refresh);
            // if we are already in the middle of refreshing, set menu item to progress spinner
            if (progressWhenReady) showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.ixlerel.dev291430.app1170589.R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Share text prefers the service's now-playing text plus the uri of url items, falls
            // back to describing the local current track, and finally to the app title.
            case com.ixlerel.dev291430.app1170589.R.id.share:
                result = true;
                String description = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(com.ixlerel.dev291430.app1170589.R.string.no_track))) description = getString(com.ixlerel.dev291430.app1170589.R.string.listening_to, trackName);
                    AudioItem ai = audioService.getCurrentItem();
                    if (ai != null && ai.isUrl()) {
                        if (description.length() > 0) description += " ";
                        description += ai.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem ai = playlist.getCurrent();
                        description = describeTrack(ai);
                    }
                }
                if (description.length() == 0) description = getString(com.ixlerel.dev291430.app1170589.R.string.listening_to, AppTitles.getTitle(Audioplayer_1612635629_522d5a1195.this, themeId));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(intent);
                break;
            case com.ixlerel.dev291430.app1170589.R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;
            // The shuffle items leave result false, so the base class also receives them after the
            // mode changes.
            case com.ixlerel.dev291430.app1170589.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case com.ixlerel.dev291430.app1170589.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case com.ixlerel.dev291430.app1170589.R.id.repeat_mode_all:
                // Repeat modes from the menu change only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case com.ixlerel.dev291430.app1170589.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case com.ixlerel.dev291430.app1170589.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case com.ixlerel.dev291430.app1170589.R.id.goto_current_track:
                Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            // Refresh saves the list position first, then rebuilds the playlist by expansion,
            // which shows the spinner.
            case com.ixlerel.dev291430.app1170589.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAudioEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the radio entries matching the stored shuffle and repeat modes
        // are checked.
        final MenuItem shuffleItem = menu.findItem(com.ixlerel.dev291430.app1170589.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int menuItemId = shuffleMode != Playlist.ShuffleMode.SEQUENTIAL ? com.ixlerel.dev291430.app1170589.R.id.shuffle_mode_on : com.ixlerel.dev291430.app1170589.R.id.shuffle_mode_off;
                final MenuItem item = shuffleMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(com.ixlerel.dev291430.app1170589.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        menuItemId = com.ixlerel.dev291430.app1170589.R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        menuItemId = com.ixlerel.dev291430.app1170589.R.id.repeat_mode_single;
                        break;
                    default:
                        menuItemId = com.ixlerel.dev291430.app1170589.R.id.repeat_mode_off;
                        break;
                }
                final MenuItem item = repeatMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ids for the managed dialogs used with showDialog and removeDialog.
     */
    static final private int DIALOG_TRACK_INFO = 2;
    static final private int DIALOG_PROGRESS = 3;

    /**
     * Distinct offsets from Menu.FIRST; the item id carries the track position, so the group alone
     * selects the action in onContextItemSelected.
     */
    private static final int GROUP_RINGTONES = Menu.FIRST;
    private static final int GROUP_NOTIFICATIONS = Menu.FIRST + 1;
    private static final int GROUP_ALARMS = Menu.FIRST + 2;
    private static final int GROUP_SHARING = Menu.FIRST + 3;
    private static final int GROUP_CACHE_DOWNLOAD_PLAY = Menu.FIRST + 10;
    private static final int GROUP_CACHE_DOWNLOAD = Menu.FIRST + 11;
    private static final int GROUP_CACHE_DELETE_DOWNLOAD = Menu.FIRST + 12;
    private static final int GROUP_CACHE_DELETE = Menu.FIRST + 18;
    private static final int GROUP_QUEUE_PLAY_SELECTED = Menu.FIRST + 13;
    private static final int GROUP_QUEUE_PLAY = Menu.FIRST + 14;
    private static final int GROUP_QUEUE_PAUSE = Menu.FIRST + 15;
    private static final int GROUP_QUEUE_STOP = Menu.FIRST + 16;
    private static final int GROUP_QUEUE_DELETE = Menu.FIRST + 17;
    private static final int GROUP_TRACK_INFO = Menu.FIRST + 5;

    @Override
    protected void onToolbarSwatchReady(final int primary, final int secondary) {
        // A primary of -1 means no swatch colour and leaves the control bar background unchanged;
        // the secondary value goes to applyToolbarColors, which falls back to the theme for -1.
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout layout = (LinearLayout) findViewById(com.ixlerel.dev291430.app1170589.R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
        }
        applyToolbarColors(secondary);
    }

    @Override
    public void onDelayedAdLoad() {
        // The banner is requested again once the layout is ready, into the same container that
        // onCreate used.
        super.onDelayedAdLoad();
        // to wait until the activity layout has been generated:
        AdManager.loadBannerAd(this, (LinearLayout) findViewById(com.ixlerel.dev291430.app1170589.R.id.contentAdLayout));
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        final int id = v.getId();
        // Play gives the service this playlist and plays its current index, or index 0 without a
        // playlist.
        if (id == com.ixlerel.dev291430.app1170589.R.id.play) {
            if (audioService != null) {
                // set the play queue:
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                // start playback from the current track:
                final Intent startIntent = new Intent(audioService.getPlayAction(), null,
                        Audioplayer_1612635629_522d5a1195.this, audioService.getClass());
                startIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                int playerType = 0;
                startIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", playerType);
                startService(startIntent);
                getAudioEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.prev) {
            // With this list active in the service, previous and next are sent to it; otherwise
            // only the local current index moves and the rows are redrawn, with no playback
            // started.
            if (isQueueActive()) {
                final Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.next) {
            if (isQueueActive()) {
                final Intent nextIntent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AddMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.ixlerel.dev291430.app1170589.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast each time.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.ixlerel.dev291430.app1170589.R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.ixlerel.dev291430.app1170589.R.string.audio_shuffle_is_off));
            }
        } else if (id == com.ixlerel.dev291430.app1170589.R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
            // toast.
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev291430.app1170589.R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev291430.app1170589.R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(com.ixlerel.dev291430.app1170589.R.string.repeat_is_off));
                    break;
            }
        }
    }
}
