/*
 * Drives an audio player screen: a RecyclerView lists a playlist, and the activity binds to
 * AudioService so the play/pause, previous/next, seek bar, time and shuffle/repeat controls act on
 * the service and follow its local broadcasts. The playlist is built straight from resource arrays
 * or, when expandable, loaded, expanded and saved as a JSON file by the PlaylistManager service,
 * whose result broadcasts replace the activity's playlist and resync the service. Row context
 * menus open a track-info dialog filled by background metadata tasks, set sounds through a
 * two-step permission chain, share text, or drive cache downloads. onStart binds and registers
 * receivers; onStop undoes both.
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

import java.io.File;
import java.io.IOException;

/**
 * Activity for one playlist screen. It is its own click listener for the transport buttons and
 * also the PlaylistAdapter's row-click and context-menu callback, which is why setupAdapter passes
 * this activity to the adapter three times.
 */
public class Audioplayer_1612635460_8a11fd00d4 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    /**
     * Obtained from the binder's serviceReference in audioConnection. It stays null until the bind
     * completes and is nulled again in onDestroy, so its uses are guarded. onServiceDisconnected
     * does not clear it.
     */
    private AudioService audioService;
    /**
     * Set only by cacheConnection. While it is null, the download, download-and-play and delete
     * menu actions send intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * -1 means not yet resolved. onCreate fills it from AppTitle.getTitleId, and both share
     * actions use it for the fallback text built from the app title.
     */
    int titleResId = -1;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The playlist the list shows. onServiceConnected swaps in the service's own instance when the
     * two match, and PlaylistManagerReceiver replaces it with the manager's loaded or expanded
     * playlist.
     */
    private Playlist playlist;
    private PlaylistCacheTask playlistCacheTask;
    private CacheListener cacheListener;
    private static boolean firstLaunch = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it with the key "material".
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * Menu type (1 ringtone, 2 notification, 3 alarm) and list row of a set-sound request that is
     * waiting on a permission; -1 means none. Both survive the trip to the system settings screen
     * and the permission prompt. Cancels, denials and completed dispatches reset them to -1.
     */
    private int pendingType = -1, pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint colours for the transport controls. applyToolbarColors replaces them from the toolbar
     * swatch text colour or the toolbar theme, and the shuffle and repeat indicators switch
     * between the two to show on and off.
     */
    private int primaryColor = -536870913, secondaryColor = -536870913;
    private int swatchColor;
    /**
     * serviceBound turns true in onServiceConnected, and bindPending turns true when bindService
     * is called. onStart binds only when both are false, and onStop unbinds when either is true,
     * so a bind that has not yet connected is still released.
     */
    private boolean serviceBound = false, bindPending = false;
    /**
     * These flags gate the ringtone, notification-sound and alarm-sound entries twice: when the
     * context menu is built and again when an entry is handled.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true;
    /**
     * shareEnabled gates the row share entry. showShareAction decides whether onCreateOptionsMenu
     * pins the toolbar share item or removes it.
     */
    private boolean shareEnabled = true, showShareAction = true;
    private TextView titleView;
    private SeekBar seekBar;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is absent. Several paths
     * compare it with the no_track string to decide whether to overwrite or clear the title, and
     * it is saved in the instance state.
     */
    private String statusText;
    private boolean blinkOn = false;
    /**
     * Bound to the looper of the thread that constructs the activity. The metadata callbacks post
     * their dialog work through it.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * trackInfoScrollY and the strings on the next line hold the contents of the track-info
     * dialog. They are filled before showDialog(DIALOG_TRACK_INFO), read in onPrepareDialog, and
     * written to and read back from the instance state so the dialog can be rebuilt after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose metadata is being fetched. It is non-null from the track-info menu choice until a
     * callback, a cancel or a failure clears it. If it is saved while non-null, onCreate treats
     * the restore as having had track info.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata fetch. It is cancelled with interruption when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    MetadataTask metadataTask;
    /**
     * URI of the last live stream whose metadata came back null or empty. Through isNewHtml, the
     * next request for that same URI shows the dialog at once without fetching again.
     */
    volatile String lastBadHtml;
    /**
     * Result of Playlist.restoreFromResources. When true, the playlist goes through
     * PlaylistManager: it is loaded, expanded, saved on stop and reloaded on restart. When false,
     * onCreate builds it directly from the resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * autoPlayFirst is true only on a fresh launch that did not come from a notification.
     * Whichever of setupAdapter or onServiceConnected first finds the playlist, and the service
     * where needed, consumes it.
     */
    private boolean autoPlayFirst;
    /**
     * Row index from the launching intent's "AutoPlayTrack" extra; -1 means no request. It is
     * reset to -1 once an auto-play attempt has been made.
     */
    private int autoPlayTrack = -1;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    private TextView currentTimeView, totalTimeView;
    private SetRingtoneReceiver ringtoneReceiver;
    private ImageButton playButton, pauseButton;
    /**
     * Root of the track-info dialog, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * True while the track-info dialog is meant to be on screen; the dialog's OK button and its
     * cancel both clear it.
     */
    boolean showingTrackInfo;
    /**
     * The layout must contain R.id.recycler: onCreate, playTrack and several refresh paths
     * dereference this field without a null check.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh toolbar item, kept only while refreshPending is set. It is null before the menu is
     * built or after the item was removed; in that case startRefreshProgress defers its work
     * through progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was requested before the menu existed, so that onCreateOptionsMenu
     * starts it later. It is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Tells onCreateOptionsMenu to keep the refresh item; it is set for expandable playlists and
     * saved across recreation.
     */
    private boolean refreshPending;

    /**
     * Named preferences file for the shuffle and repeat modes. It differs from getPreferences(),
     * used for the list position, which is keyed to this activity's class name.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Scrolls to the row index saved by saveListPosition, or to row 0 when nothing was saved. Does
     * nothing until the layout manager exists.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            final int savedIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(savedIndex);
            }
        }
    }

    /**
     * Builds the share text for one item. Example: title "Song", no album, artist "Band" and year
     * "1999" give "Song (Band, 1999)"; for a streamed item, its URI follows after a space. Without
     * a title only the URI is used, and a null item gives an empty string. Either way the result
     * is passed through the listening_to format string.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String result = "";

        if (item != null) {
            final String itemTitle = item.title;

            if (itemTitle != null && itemTitle.length() > 0) {
                final String itemAlbum = item.album;
                final String itemArtist = item.artist;
                final String itemYear = item.year;
                final boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                final boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                final boolean hasYear = itemYear != null && itemYear.length() > 0;

                result = itemTitle;

                // Parentheses are added only when at least one of album, artist or year is
                // non-empty, with ", " between the parts present. An album-only item therefore
                // gives "Song (Album)".
                if (hasAlbum || hasArtist || hasYear) {
                    result += " (";

                    if (hasAlbum) {
                        result += itemAlbum;

                        if (hasArtist) {
                            result += ", " + itemArtist;
                        }

                        if (hasYear) {
                            result += ", " + itemYear;
                        }
                    }
                    else if (hasArtist) {
                        result += itemArtist;

                        if (hasYear) {
                            result += ", " + itemYear;
                        }
                    }
                    else if (hasYear) {
                        result += itemYear;
                    }

                    result += ")";
                }

                // For streamed items the URI is appended too, so the shared text points at the
                // stream.
                if (item.isStreamed()) {
                    if (result.length() > 0) {
                        result += " ";
                    }

                    result += item.uri;
                }
            }
            else {
                // Untitled item: the text is the URI alone, or stays empty when the URI is null or
                // empty as well.
                final String itemUri = item.uri;

                if (itemUri != null && itemUri.length() > 0) {
                    result = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Second step of the set-sound chain, after write-settings access. The pending type doubles as
     * the permission request code, so onRequestPermissionsResult cases 1, 2 and 3 finish the job.
     * When storage write permission is already granted, the sound is set immediately.
     */
    private void requestSoundPermission(final int pendingType, final int pendingPosition) {
        this.pendingType = pendingType;
        this.pendingPosition = pendingPosition;

        if (android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // A rationale dialog comes first only when the system asks for one, for example after
            // an earlier denial; otherwise the system prompt appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code equals the menu type (1, 2 or 3), which
                                        // onRequestPermissionsResult maps to ringtone types 1, 2
                                        // and 4.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1612635460_8a11fd00d4.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Audioplayer_1612635460_8a11fd00d4.this.pendingType);
                                        break;
                                    // Cancel, any other button, or dismissing the dialog drops the
                                    // pending request.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                                        Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                                        break;
                                    default:
                                        Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                                        Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                                Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingType);
            }
        }
        else {
            // menu types 1, 2, 3 map to ringtone types 1, 2, 4
            switch (pendingType) {
                case 1:
                    setAsSound(pendingPosition, 1);
                    break;
                case 2:
                    setAsSound(pendingPosition, 2);
                    break;
                case 3:
                    setAsSound(pendingPosition, 4);
                    break;
            }

            // Cleared after dispatch so that a later permission result or settings return cannot
            // replay this request.
            this.pendingType = -1;
            this.pendingPosition = -1;
        }
    }

    /**
     * Asks PlaylistManager to load the saved playlist JSON file, passing a maximum age in
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * handled by PlaylistManagerReceiver. Callers pass 86400000 (24 hours), or 0 from onCreate
     * after a track-info dialog.
     */
    private void startLoadPlaylist(final long maxAgeMillisecs) {
        final Intent i = new Intent(
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1612635460_8a11fd00d4_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635460_8a11fd00d4_playlist.json");
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(i);
    }

    /**
     * Stores the first fully visible row, using 0 when findFirstCompletelyVisibleItemPosition
     * returns -1 because no row is fully visible. When a playlist exists it also stores the player
     * state name and the current index. commit writes synchronously, so the values are on disk
     * before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int posToSave = 0;

            int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisiblePos != -1) {
                posToSave = firstVisiblePos;
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", posToSave);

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
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Negative positions, such as -1 for a row that is no longer bound, are ignored. Any other
     * click plays that row.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position, so onContextItemSelected recovers the row from
     * getItemId and chooses the action by group id. The track-info entry is added only when the
     * row's item is non-null. The ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);

                menu.add(MENU_GROUP_PLAYLIST_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(MENU_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(MENU_GROUP_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(MENU_GROUP_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called from the metadata callbacks; all UI work is posted to the handler. The fetch
     * bookkeeping is cleared first, so a later cancel or save sees no fetch running. A null or
     * empty result shows only the item title and remembers the URI in lastBadHtml. Otherwise the
     * title is followed by a blank line and the now-playing text, and a stream status section
     * lists online state, current and unique listeners, peak, maximum and bitrate.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult loadResult) {
        metadataTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so showDialog creates
                    // it afresh next time.
                    removeDialog(DIALOG_PROGRESS);

                    String shoutcast;

                    // An empty result is detected by reference against LoadResult.empty(). The
                    // live-stream path passes that same call's result when it skips a fetch.
                    if (loadResult == null || loadResult == LoadResult.empty()) {
                        trackInfoTitle = item.title;

                        shoutcast = "";
                    }
                    else {
                        final String sep = System.getProperty("line.separator");

                        trackInfoTitle = loadResult.getNowPlaying().length() > 0
                                ? item.title + sep + sep + loadResult.getNowPlaying()
                                : item.title;

                        // online == 0 selects the offline status string; any other value selects
                        // the online one.
                        shoutcast = getString(loadResult.online == 0 ?
                                R.string.metadata_status_offline :
                                R.string.metadata_status_online);

                        shoutcast += sep + getString(R.string.metadata_current_listeners,
                                loadResult.currentListeners, loadResult.uniqueListeners);

                        shoutcast += sep + getString(R.string.metadata_peak_listeners,
                                loadResult.peakListeners);

                        shoutcast += sep + getString(R.string.metadata_max_listeners,
                                loadResult.maxListeners);

                        shoutcast += sep + getString(R.string.metadata_bitrate,
                                loadResult.bitrate);
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections.
                    // Only the title, stream status and description can show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    if (loadResult == null || loadResult == LoadResult.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * First step of the set-sound chain, used when the app cannot write system settings. OK opens
     * the system screen for this package with REQUEST_CODE_WRITE_SETTINGS, and onActivityResult
     * continues with requestSoundPermission if access was granted. The pending type and row are
     * stored before the dialog so they survive the trip.
     */
    private void requestWriteSettingsPermission(final int pendingType, final int pendingPosition) {
        this.pendingType = pendingType;
        this.pendingPosition = pendingPosition;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent writeSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettings.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
                                startActivityForResult(writeSettings, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                                Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                                break;
                            default:
                                Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                                Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Audioplayer_1612635460_8a11fd00d4.this.pendingType = -1;
                        Audioplayer_1612635460_8a11fd00d4.this.pendingPosition = -1;
                    }
                });
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument. cancelListener
     * covers dismissal by back press or outside touch.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener clickListener,
            final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the one on
     * screen instead of queuing another. Null or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * color -1 means no explicit colour: the accent of the toolbar theme is used when that
     * attribute resolves, and otherwise primaryColor keeps its previous value. secondaryColor is
     * derived from the toolbar theme and primaryColor, or else equals primaryColor. Primary tints
     * play, pause, previous, next, the title and both time labels. Secondary tints shuffle and
     * repeat, which the indicator methods later switch to primary when the mode is on.
     */
    private void applyToolbarColors(final int color) {
        if (color != -1) {
            primaryColor = color;
        }
        else {
            int toolbarResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);

            if (toolbarResId != 0) {
                primaryColor = ThemeUtils.getAccentColor(ThemeUtils.getTheme(this, toolbarResId));
            }
        }

        secondaryColor = primaryColor;

        int toolbarResId = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);

        if (toolbarResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getTheme(this, toolbarResId), primaryColor);
        }

        ImageView imageView;

        imageView = (ImageView)findViewById(R.id.play);

        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.pause);

        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView titleTextView = (TextView)findViewById(R.id.track_title);

        if (titleTextView != null) {
            titleTextView.setTextColor(primaryColor);
        }

        final TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);

        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(primaryColor);
        }

        imageView = (ImageView)findViewById(R.id.prev);

        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.next);

        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_shuffle);

        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_repeat);

        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView totalTimeTextView = (TextView)findViewById(R.id.time_total);

        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(primaryColor);
        }
    }

    /**
     * Before API 23 there is no runtime check for writing system settings, so the answer is true.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    /**
     * True when no TelephonyManager is available, or when it reports any phone type other than
     * PHONE_TYPE_NONE. The ringtone option is hidden and refused when this is false.
     */
    private boolean hasPhone() {
        boolean result = true;

        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid item, a non-live track and,
     * for ringtone type 1 only, a phone radio. It then starts SetRingtoneService with the item,
     * the playlist folder and the type. Each failed check shows its own toast. ringtoneType must
     * be 1, 2 or 4, because getSoundTypeName throws for any other value.
     */
    private void setAsSound(final int position, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null) {
                    if (!item.trackType.isLiveStream()) {
                        // Notification (2) and alarm (4) sounds are allowed without a phone; only
                        // ringtone type 1 needs one.
                        if (hasPhone() || ringtoneType != 1) {
                            final Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up once and cached; if the view is absent, the call does nothing.
     */
    private void setTotalTime(final String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, then persists
     * it under SHUFFLE_MODE_KEY and shows msg if one is given. The service's playlist is
     * reshuffled only when the activity has no playlist, or when the service's playlist does not
     * contain the activity's playlist, which was already shuffled just above.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String msg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        final Playlist plist = audioService != null ? audioService.getPlaylist() : null;

        if (plist != null) {
            plist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!plist.containsPlaylist(playlist)) {
                        plist.shuffle();
                    }
                }
                else {
                    plist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(SHUFFLE_MODE_KEY, mode.name());

                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same shape as setShuffleMode. The service gets the mode through setRepeatMode and the
     * activity's playlist gets it directly, then the indicator, the preference and the optional
     * toast follow. Repeat never reorders anything.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());

                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * True only when the service is bound and its playlist matches the activity's. The controls,
     * broadcasts and seek bar act on the service only in that case.
     */
    private boolean isPlayingPlaylist() {
        boolean result = false;

        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }

        return result;
    }

    /**
     * Exactly one of play and pause is made visible. Pause shows only when isPlaying is true and
     * the service is playing this playlist. Both views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean show = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound, the name is non-empty, and the path the service maps
     * it to exists on disk.
     */
    private boolean isCachedFileAvailable(final String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Hands a newly loaded playlist to the service without losing its place. If the service holds
     * a different playlist object that does not match, the method returns early and leaves the
     * service alone. When it matches, the current row comes from the service playlist's index if
     * that index points at the service's current item; otherwise the new playlist is searched by
     * item, then by URI. A valid index is copied across, then the playback state, and the new
     * playlist is installed with startIndex 0.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist plist = audioService.getPlaylist();

            if (plist != null) {
                Playlist.prepareComparison();

                if (!plist.isSameObject(playlist)) {
                    if (!plist.matches(newPlaylist)) {
                        return;
                    }

                    int index = plist.getCurrentIndex();

                    // Example: the service playlist's index is 4, but its row 4 is not the
                    // service's current item, and that item sits at row 6 of the new list; indexOf
                    // yields 6. If indexOf finds nothing, indexOfUri tries the URI, and -1 leaves
                    // the new playlist's index untouched.
                    if (index == -1 || !AudioItem.areSameItems(plist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();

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

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Runs whenever the service already has a playlist, even the same object, so the
                // new playlist reports the service's real playback state.
                newPlaylist.playerState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Marks the row current, hands the activity's playlist to the service, and starts the PLAY
     * action with TRACK_INDEX. Nothing is sent when the adapter has no item for the row or the
     * service is not bound. titleView is dropped so the next setTrackTitle looks the view up
     * again. If the connection flag is false it binds and lets onServiceConnected refresh the UI;
     * otherwise the UI refreshes now.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem)adapter.getItem(position) : null;

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);

                final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);

                startService(i);

                titleView = null;

                if (!serviceBound) {
                    bindPending = true;
                    bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * The playlist reaches PlaylistManager through its static setCurrentPlaylist, not through the
     * intent; only the file name travels as an extra. The PLAYLIST_SAVED reply is received but
     * needs no action.
     */
    private void savePlaylistToFile() {
        final Intent i = new Intent(
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1612635460_8a11fd00d4_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635460_8a11fd00d4_playlist.json");
        Audioplayer_1612635460_8a11fd00d4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Asks PlaylistManager to rebuild the playlist from the four resource arrays and save the
     * result. Before that, a playlist built by PlaylistExpander with this screen's id, the
     * resolved shuffle and repeat modes and the owner class name is placed in the manager. Refresh
     * progress starts now and stops on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    private void startPlaylistExpand() {
        final Intent i = new Intent(
                "com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1612635460_8a11fd00d4_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1612635460_8a11fd00d4/playlist_9";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClass = getClass().getName();
        Audioplayer_1612635460_8a11fd00d4_PlaylistManager.setCurrentPlaylist(expander.build());
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612635460_8a11fd00d4_track_files);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612635460_8a11fd00d4_track_titles);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612635460_8a11fd00d4_track_descriptions);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612635460_8a11fd00d4_track_types);
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612635460_8a11fd00d4_playlist.json");
        i.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use or swaps its playlist, then restores the saved scroll row.
     * When both playlist and service are present, it consumes any auto-play request. The track
     * plays only when the service is preparing, or is paused while not on this playlist, so
     * playback already under way is not interrupted.
     */
    private void setupAdapter() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1612635460_8a11fd00d4));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());

                // Precedence is isPreparing() || (isPaused() && !isPlayingPlaylist). Example:
                // autoPlayTrack 2 with the service paused on another playlist plays row 2, while a
                // service that is playing anything plays nothing. Either way the request is
                // cleared.
                if (audioService.isPreparing() || audioService.isPaused() && !isPlayingPlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else if (autoPlayFirst) {
                final boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isPreparing() || audioService.isPaused() && !isPlayingPlaylist) {
                    playTrack(0);
                }
            }
            else {
                // No request is pending and autoPlayFirst is already false, so the method returns
                // before the line below.
                return;
            }

            autoPlayFirst = false;
        }
    }

    /**
     * Resolution order: the saved preference first, then the activity's playlist, then the
     * service, then OFF. getSavedRepeatMode returns null only when getPrefs returns null, because
     * it supplies OFF as the default.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode resolvedMode = getSavedRepeatMode();

        if (resolvedMode == null) {
            if (playlist != null) {
                resolvedMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                resolvedMode = audioService.getRepeatMode();
            }
            else {
                resolvedMode = Playlist.RepeatMode.OFF;
            }
        }

        return resolvedMode;
    }

    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode resolvedMode = getSavedShuffleMode();

        if (resolvedMode == null) {
            if (playlist != null) {
                resolvedMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                resolvedMode = audioService.getShuffleMode();
            }
            else {
                resolvedMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return resolvedMode;
    }

    /**
     * An unset key reads as OFF. A stored string that is not a RepeatMode constant name makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = null;

        if (prefs != null) {
            final String val = prefs.getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name());

            mode = Playlist.RepeatMode.valueOf(val);
        }

        return mode;
    }

    /**
     * An unset key reads as SEQUENTIAL. A stored string that is not a ShuffleMode constant name
     * makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode mode = null;

        if (prefs != null) {
            final String val = prefs.getString(SHUFFLE_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name());

            mode = Playlist.ShuffleMode.valueOf(val);
        }

        return mode;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it records
     * progressWhenReady, so onCreateOptionsMenu starts the progress once the item is found. A call
     * made after the menu exists clears the deferred flag.
     */
    private void startRefreshProgress() {
        boolean startWhenReady = false;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        else {
            startWhenReady = true;
        }

        progressWhenReady = startWhenReady;
    }

    /**
     * Collapses the action view if there is one and drops any deferred start, so a menu built
     * later does not start progress.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on each call. When the service plays this playlist and has a
     * track, the bar is enabled with its max set to the duration. Position and times are shown,
     * with 0:00 for -1, and the title is set only if none is shown yet. While playing, a
     * one-second progress tick is posted. Otherwise the bar is disabled and reset, both times show
     * 0:00, the title becomes no_track, the time label blinks, and the list is redrawn.
     */
    private void updateNowPlayingUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist())  {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service title replaces the title only when no title view is cached, no
                    // status exists, or the status is still no_track. A now-playing or error text
                    // already on screen therefore stays.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {

                        setTrackTitle(audioService.getTitle());
                    }

                    final int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();

                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying()) {
                        // progressUpdater then reposts itself every 1000 ms for as long as the
                        // service keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // A fresh listener is installed on every call. For user drags it always updates
                // the current-time label, but it seeks the service only while this playlist is
                // playing.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {}
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                // The blink marks the idle state. It can start because setCurrentTime just above
                // has cached the time label.
                startBlinking();

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * SHUFFLE tints the icon with primaryColor and keeps the current drawable. SEQUENTIAL and any
     * other value reset the shuffle drawable and use secondaryColor.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
        final ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch(mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in secondaryColor. ONE_TRACK switches to
     * the repeat-one icon and ALL_TRACKS to the plain icon, both in primaryColor.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
        final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Needs the time label that setCurrentTime caches. The label is made visible at once, and the
     * timer then toggles it.
     */
    private void startBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentTime(final String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps ringtone types 1, 2 and 4 to display names used in toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int ringtoneType) {
        String result;

        switch(ringtoneType) {
            case 1: result = getString(R.string.ringtone); break;
            case 2: result = getString(R.string.notification_sound); break;
            case 4: result = getString(R.string.alarm_sound); break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return result;
    }

    /**
     * statusText is recorded before the view lookup, so the state stays correct even when the view
     * is absent.
     */
    private void setTrackTitle(final String title) {
        statusText = title;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Progress tick. While a seek bar is cached, it shows the service position, or 0:00 when the
     * position is -1, and it reposts itself after 1000 ms only while the service is playing.
     * onStop nulls seekBar, so the next tick ends the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Keys inside the getPrefs file. If either string is renamed, saved modes fall back to their
     * defaults, OFF and SEQUENTIAL.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
    /**
     * Context-menu group ids. onContextItemSelected dispatches on them, with the row position
     * carried as the item id.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_PLAYLIST_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_PLAYLIST_DOWNLOAD = 12;
    private static final int MENU_GROUP_PLAYLIST_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAYLIST_PLAY = 14;
    private static final int MENU_GROUP_PLAYLIST_RESUME = 15;
    private static final int MENU_GROUP_PLAYLIST_PAUSE = 16;
    private static final int MENU_GROUP_PLAYLIST_STOP = 17;
    private static final int MENU_GROUP_PLAYLIST_RESTART = 18;
    private static final int MENU_GROUP_PLAYLIST_DELETE = 19;
    private static final int MENU_GROUP_PLAYLIST_TRACK_INFO = 6;
    /**
     * Request code for the write-settings screen, checked in onActivityResult. It lies outside 1
     * to 3, which serve as permission request codes.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Instance-state keys, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String EXTRA_LAST_BAD_HTML = "LastBad7Html";
    private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String EXTRA_METADATA_TITLE = "TrackInfoTitle";
    private static final String EXTRA_METADATA_ALBUM = "TrackInfoAlbum";
    private static final String EXTRA_METADATA_ARTIST = "TrackInfoArtist";
    private static final String EXTRA_METADATA_YEAR = "TrackInfoYear";
    private static final String EXTRA_METADATA_SHOUTCAST = "TrackInfoShoutcast";
    private static final String EXTRA_METADATA_DESCRIPTION = "TrackInfoDescription";
    private static final String EXTRA_METADATA_SCROLL_Y = "TrackInfoScrollY";
    private static final String EXTRA_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String EXTRA_REFRESH_PLAYLIST = "NeedRefreshAction";
    private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String EXTRA_STATUS_TEXT = "StatusText";

    /**
     * Connection to AudioService. On connect it refreshes the controls, stops the blink when the
     * service is paused on this playlist so the time stays steady, reconciles the two playlists,
     * runs any auto-play request, and redraws the mode indicators.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            // The binder carries a reference to the service. A null result leaves audioService
            // null, and the guarded code below skips.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            updateNowPlayingUi();

            if (audioService != null && isPlayingPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist plist = audioService.getPlaylist();

                if (plist == null || plist.size() == 0) {
                    // UI has service but service has no playlist - set the UI playlist in the service
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else {
                    if (playlist.matches(plist)) {
                        // UI playlist == playlist in service - update UI
                        playlist = plist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(plist);
                        }
                    }
                }

                // Auto-play requests run here when the service connects after the playlist is
                // already set. As in setupAdapter, they do not interrupt playback already under
                // way, and are cleared so that setupAdapter does not repeat them.
                final boolean canAutoPlay = audioService.isPreparing() || audioService.isPaused() && !playlist.matches(audioService.getPlaylist());
                // Example: launched with AutoPlayTrack 5 while the service is paused on another
                // playlist, row 5 plays. Both requests are cleared even when nothing plays.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }

                    autoPlayFirst = false;
                }
            }

            // The indicators are redrawn here because resolveShuffleMode and resolveRepeatMode can
            // now fall back to the service's modes.
            updateShuffleIndicator(resolveShuffleMode());
            updateRepeatIndicator(resolveRepeatMode());
        }

        // Only the flag is cleared; audioService still points at the old service.
        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. It selects "audio_cache.dat" and passes this screen's own
     * cache file name to startMergeAndDelete. A disconnect also drops the cache listener.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;

            cacheService.selectFile("audio_cache.dat");
            cacheService.startMergeAndDelete("Audioplayer_1612635460_8a11fd00d4_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * swatch -1 leaves the background of the controls unchanged. The text colour, which may be -1,
     * goes to applyToolbarColors, and -1 makes it fall back to the theme accent.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatch, final int toolbTextColor) {
        if (swatch != -1) {
            swatchColor = swatch;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);

            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyToolbarColors(toolbTextColor);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612635460_8a11fd00d4_activity_title);
    }

    /**
     * The class names come from the activity_000_classes array and are returned to the base class
     * as the parent list.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Uses the static helper that all instances share.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected void onUserLeaveHint() {
        // intentionally does not call the superclass
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Return from the write-settings screen. If access is now granted and a request is pending, it
     * continues to the storage-permission step; otherwise the request is dropped. Every result is
     * still passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingPosition != -1) {
                    requestSoundPermission(pendingType, pendingPosition);
                }
            }
            else {
                pendingType = -1;
                pendingPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons. Play hands the activity's playlist to the service and starts at its
     * current index, or 0 with no playlist; pause and stop send the matching service actions.
     * Previous and next go to the service only when it plays this playlist; otherwise they move
     * the current row of the activity's playlist and redraw the list without starting playback.
     * Shuffle toggles, and repeat cycles through its modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                // With no bound service, the play button does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 0 is the same value that onStart binds with.
                    i.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
                    startService(i);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    // Local move only: the highlighted row changes, and a later press of play
                    // starts from it.
                    playlist.previous();

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.TrackChangeReason.MANUAL);

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // resolveShuffleMode reads the stored preference first, so the toggle follows the
                // user's last choice even before the service binds.
                if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Each press moves one step: OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // with a toast naming the new mode.
                switch (resolveRepeatMode()) {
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
    }

    /**
     * Order matters here. Views and click listeners come first, then saved state, then intent
     * extras, then the playlist source. The playlist source may call setupAdapter, which needs the
     * recycler and layout manager already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612635460_8a11fd00d4_activity_title);

        // The controls layout is inflated into the stub. setInflatedId(-1), which is View.NO_ID,
        // keeps the id from the inflated layout. If the inflate fails, the stub is hidden.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        final ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler, because the next line dereferences it without a
        // check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean hadTrackInfo = false;

        if (titleResId == -1) {
            titleResId = AppTitle.getTitleId(this);
        }

        // Restores dialog and refresh state. A saved trackInfoItem means a fetch was under way,
        // and that counts as having had track info for the load-age choice below.
        if (savedInstanceState != null) {
            hadTrackInfo = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACK_INFO);
            showingTrackInfo = hadTrackInfo;
            lastBadHtml = savedInstanceState.getString(EXTRA_LAST_BAD_HTML);
            trackInfoItem = savedInstanceState.getParcelable(EXTRA_GETTING_TRACK_INFO);

            if (trackInfoItem != null) {
                hadTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(EXTRA_METADATA_TITLE);
            trackInfoAlbum = savedInstanceState.getString(EXTRA_METADATA_ALBUM);
            trackInfoArtist = savedInstanceState.getString(EXTRA_METADATA_ARTIST);
            trackInfoYear = savedInstanceState.getString(EXTRA_METADATA_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(EXTRA_METADATA_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(EXTRA_METADATA_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(EXTRA_METADATA_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);

            // The restored title text is shown again at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(EXTRA_START_PROGRESS);
            refreshPending = savedInstanceState.getBoolean(EXTRA_REFRESH_PLAYLIST);
            playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
        }

        final Intent intent = getIntent();
        boolean startedFromNotification = false;

        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a first launch from the launcher gives true. A launch with fromNotification set
        // to true, or any recreation with saved state, gives false.
        autoPlayFirst = savedInstanceState == null && !startedFromNotification;

        if (Audioplayer_1612635460_8a11fd00d4_PlaylistManager.isLoadingOrExpanding(this)) {
            // the service is still working on the playlist - wait
            if (savedInstanceState == null) {
                // Only a fresh launch computes these flags here; on recreation they were restored
                // above. The manager's pending broadcast then delivers the playlist.
                refreshPending = playlistExpandable = Playlist.restoreFromResources(this,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_types,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_files);
            }

            // Progress is shown only for an expansion; a plain load runs without it.
            if (Audioplayer_1612635460_8a11fd00d4_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        else {
            // The manager is idle, so the resource arrays decide whether this playlist goes
            // through PlaylistManager.
            playlistExpandable = Playlist.restoreFromResources(this,
                    R.array.Audioplayer_1612635460_8a11fd00d4_track_types,
                    R.array.Audioplayer_1612635460_8a11fd00d4_track_files);

            if (playlistExpandable) {
                refreshPending = true;

                // The age limit is 0 instead of 86400000 ms (24 hours) when the previous instance
                // was showing or fetching track info.
                final boolean skipRestore = showingTrackInfo || hadTrackInfo;
                final long ageLimit = skipRestore ? 0L : 86400000L;

                startLoadPlaylist(ageLimit);
            }
            else {
                // Non-expandable playlist: it is built synchronously from the resource arrays with
                // the resolved modes and the adapter is set immediately, so no manager broadcast
                // is involved.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1612635460_8a11fd00d4/playlist_9";
                final Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_files,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_titles,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_descriptions,
                        R.array.Audioplayer_1612635460_8a11fd00d4_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = resolveShuffleMode();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.ownerClass = getClass().getName();
                playlist = resourceExpander.build();

                setupAdapter();
            }
        }

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.show(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes the toolbar theme's accent the first tint; onToolbarSwatchReady may retint
        // later.
        applyToolbarColors(-1);
    }

    /**
     * Managed dialogs: each id is created once until removeDialog, and onPrepareDialog prepares it
     * on every showDialog. Cancelling the progress dialog while a fetch runs cancels the fetch and
     * removes the dialog so it is rebuilt next time. Both ways of closing the track-info dialog
     * clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        LayoutInflater inflater;

        switch(id) {
            case DIALOG_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);

                dialog = pd;

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);

                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });

                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            default:
                dialog = super.onCreateDialog(id); // use parent behavior
                break;
        }

        return dialog;
    }

    /**
     * For DIALOG_TRACK_INFO it fills the view from the trackInfo fields. For DIALOG_PROGRESS it
     * starts the metadata fetch for trackInfoItem, so showing the progress dialog is what begins a
     * fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        boolean doIt = false;

        switch (id) {
            case DIALOG_PROGRESS:
                break;
            case DIALOG_TRACK_INFO:
                doIt = true;
                break;
        }

        if (doIt) {
            // The view is filled only while showingTrackInfo is set and the view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    final String trackInfo = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle
                            : getString(R.string.track_has_no_title);

                    textView.setText(trackInfo);
                }

                View headingView = (View)trackInfoView.findViewById(R.id.artist_heading);
                View lineView = (View)trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // Each optional section (artist, album, year, stream status, description) shows
                // its heading, divider line and text only when its value is non-empty; otherwise
                // all three are hidden.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = (View)trackInfoView.findViewById(R.id.album_heading);
                lineView = (View)trackInfoView.findViewById(R.id.album_line);

                textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = (View)trackInfoView.findViewById(R.id.year_heading);
                lineView = (View)trackInfoView.findViewById(R.id.year_line);

                textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = (View)trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = (View)trackInfoView.findViewById(R.id.description_heading);
                lineView = (View)trackInfoView.findViewById(R.id.description_line);

                textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out;
                            // scrolling at once would be limited by the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_PROGRESS) {
            // Starts the fetch that matches the item type. A null trackInfoItem only removes the
            // dialog and shows a failure toast.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                // Live stream: it is fetched through ResolveCallback only when the URI differs
                // from lastBadHtml. A URI that failed last time goes straight to an empty result,
                // so the dialog shows the title and description without waiting.
                if (item.trackType.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;

                        // A failure shows the dialog with the offline status and puts the stream
                        // URI in the title line.
                        final MetadataTask.Callback callback = new MetadataTask.Callback() {
                            @Override
                            public void onSuccess(final LoadResult loadResult) {
                                showTrackInfo(item, loadResult);
                            }

                            @Override
                            public void onFailure() {
                                trackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS);

                                            trackInfoTitle = item.title;

                                            trackInfoShoutcast = getString(R.string.metadata_status_offline);

                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;

                                            showDialog(DIALOG_TRACK_INFO);

                                            setTrackTitle(item.uri);
                                        }
                                    });
                                }
                            }
                        };
                        // The task is stored before execute, so the progress dialog's cancel can
                        // reach it while it runs.
                        final ResolveCallback streamTask = new ResolveCallback(callback);
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                    else {
                        showTrackInfo(item, LoadResult.empty());
                    }
                }
                else {
                    // Other tracks: bundled assets are read through an AssetFileDescriptor, and
                    // anything else goes to CacheFetchTask by URI. Both use one callback, whose
                    // failure shows only the title and description.
                    trackInfoItem = item;

                    final MetadataTask.Callback callback = new MetadataTask.Callback() {
                        @Override
                        public void onSuccess(final LoadResult loadResult) {
                            showTrackInfo(item, loadResult);
                        }

                        @Override
                        public void onFailure() {
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_PROGRESS);

                                        trackInfoTitle = item.title;
                                        trackInfoShoutcast = "";
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;

                                        showDialog(DIALOG_TRACK_INFO);

                                        setTrackTitle(item.uri);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        final AssetFetchTask assetTask = new AssetFetchTask(callback);
                        metadataTask = assetTask;
                        try {
                            String assetFilename = item.uri;

                            // Asset path example: folder "audio" and uri "a.mp3" give
                            // "audio/a.mp3". A missing playlist, or a null or empty folder, leaves
                            // the uri as it is.
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                assetFilename = playlist.folder + "/" + assetFilename;
                            }

                            final AssetFileDescriptor fd = getAssets().openFd(assetFilename);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_PROGRESS);

                                        trackInfoTitle = item.title;
                                        trackInfoShoutcast = "";
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;

                                        showDialog(DIALOG_TRACK_INFO);

                                        setTrackTitle(item.uri);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        final CacheFetchTask fileTask = new CacheFetchTask(callback);
                        metadataTask = fileTask;
                        fileTask.execute(new String[]{item.uri});
                    }
                }
            }
            else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(DIALOG_PROGRESS);

                            showToast(getString(R.string.error_failed_to_get_metadata));
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false for null and for the URI stored in lastBadHtml. Example: after "x" returned
     * empty metadata, isNewHtml("x") is false while isNewHtml("y") is true, and a null URI is
     * never new.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Share is pinned as an action or removed according to showShareAction. Refresh stays only
     * while refreshPending is set, and a progress start deferred by startRefreshProgress runs now
     * that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is reassigned on each rebuild, so startRefreshProgress and
        // stopRefreshProgress act on the current menu's item.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.show(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Toolbar actions. The repeat items count as handled only when a playlist exists. Anything not
     * handled goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Refresh saves the scroll row first, so setupAdapter can restore it when the expanded
            // playlist arrives.
            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.share: {
                // Share text, in order of preference. With a current track in the service, it is
                // the listening_to text of its title, unless that title is empty or no_track, plus
                // the URI for streams. Otherwise it is the activity playlist's current item
                // through buildNowPlayingText. As a last resort it uses the app title.
                String subject = "";

                if (audioService != null && audioService.hasTrack()) {
                    final String title = audioService.getTitle();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        subject = getString(R.string.listening_to, title);
                    }

                    final AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isStreamed()) {
                        if (subject.length() > 0) {
                            subject = subject + " ";
                        }

                        subject = subject + currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    subject = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (subject.length() == 0) {
                    subject = getString(R.string.listening_to, AppTitle.getTitle(this, titleResId));
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Each time the menu opens, checks the submenu radio item that matches the resolved shuffle
     * and repeat modes; an unknown repeat value checks OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {
            final SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();

            if (shuffleMenu != null) {
                MenuItem shuffleOption;

                final Playlist.ShuffleMode mode = resolveShuffleMode();

                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleOption = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    shuffleOption = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }

                if (shuffleOption != null) {
                    shuffleOption.setChecked(true);
                }
            }
        }

        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            final SubMenu repeatMenu = repeatMenuItem.getSubMenu();

            if (repeatMenu != null) {
                MenuItem repeatOption;

                final Playlist.RepeatMode mode = resolveRepeatMode();

                switch (mode) {
                    case OFF:
                        repeatOption = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeatOption = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeatOption = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeatOption = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (repeatOption != null) {
                    repeatOption.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu()

    /**
     * Request codes 1, 2 and 3 are the menu types from requestSoundPermission and map to ringtone
     * types 1, 2 and 4. A denial or an empty result does nothing. The pending request is cleared
     * afterwards for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * Row actions. The item id is the row position set in onCreateContextMenu; -1 marks an item
     * from elsewhere, which goes to the superclass. The track-info group stores the item and shows
     * the progress dialog, and onPrepareDialog then starts the fetch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean success = true;

        final int position = item.getItemId();

        if (position != -1) {
            final int groupId = item.getGroupId();

            if (MENU_GROUP_PLAYLIST_TRACK_INFO != groupId) {
                // handle playlist context menu click
                switch(groupId) {
                    // Pause and stop act only when the service is playing this playlist and the
                    // row is playable. They send the service-wide action, not one aimed at the
                    // row.
                    case MENU_GROUP_PLAYLIST_PAUSE:
                        if (audioService != null && playlist != null) {
                            final boolean playingPlaylist = playlist.matches(audioService.getPlaylist());

                            if (playingPlaylist && playlist.isPlayable(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);

                                final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(i);
                            }
                        }

                        break;
                    // Resume falls through, so it is handled exactly like play.
                    case MENU_GROUP_PLAYLIST_RESUME:
                        // fall-through
                    case MENU_GROUP_PLAYLIST_PLAY:
                        playTrack(position);

                        getEventName();
                        getActivityTitleForAnalytics();

                        break;
                    case MENU_GROUP_PLAYLIST_STOP:
                        if (audioService != null && playlist != null) {
                            final boolean playingPlaylist = playlist.matches(audioService.getPlaylist());

                            if (playingPlaylist && playlist.isPlayable(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);

                                final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(i);
                            }
                        }

                        break;
                    // Restart: while this playlist plays a playable row, the service seeks to 0
                    // and the row's cached progress is reset. Otherwise only the cached progress
                    // is reset, and only when the cache service is bound. The list is redrawn only
                    // if something changed.
                    case MENU_GROUP_PLAYLIST_RESTART:
                        if (audioService != null && playlist != null) {
                            boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean needsUpdate = false;

                            if (playingPlaylist && playlist.isPlayable(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setItemProgress(playlist.getItemUrl(position), 0);
                                }

                                needsUpdate = true;
                            }
                            else {
                                if (cacheService != null) {
                                    cacheService.setItemProgress(playlist.getItemUrl(position), 0);
                                    needsUpdate = true;
                                }
                            }

                            if (needsUpdate) {
                                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        break;
                    // Download-and-play for cacheable, non-live rows. A PendingIntent for the
                    // service's PLAY action carries the row index, playlist id, PlaylistManager
                    // prefix, optional title, and a nested PendingIntent that reloads the playlist
                    // file; it is handed to the cache side as the autoplay intent. Each
                    // PendingIntent gets its own code from RequestCodes.next().
                    case MENU_GROUP_PLAYLIST_DOWNLOAD_AND_PLAY:
                        if (playlist != null) {
                            final AudioItem playlistItem = playlist.getItem(position);

                            if (playlistItem != null && playlistItem.isCacheable()
                                    && !playlistItem.trackType.isLiveStream()) {
                                final int requestCode = RequestCodes.next();
                                final Playlist currentPlaylist = playlist;
                                final String title = playlistItem.title;
                                final Intent playIntent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);

                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }

                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1612635460_8a11fd00d4_PlaylistManager.getPrefix());

                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
                                }

                                final Intent loadIntent = Audioplayer_1612635460_8a11fd00d4_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1612635460_8a11fd00d4_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                                final PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                                // With a null PendingIntent there is nothing to schedule, so an
                                // error toast is shown instead of a download.
                                if (autoplayIntent != null) {
                                    // A bound cache service is called directly; otherwise the same
                                    // request goes out as a DOWNLOAD intent with AUTOPLAY true.
                                    if (cacheService != null) {
                                        cacheService.startDownload(playlistItem.uri, false, true, autoplayIntent);
                                    }
                                    else {
                                        final Intent i = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", playlistItem.uri);
                                        i.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
                                        i.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", autoplayIntent);
                                        startService(i);
                                    }

                                    getEventName();
                                    getActivityTitleForAnalytics();
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        break;
                    // Plain download: it is queued on the bound service, or sent as a DOWNLOAD
                    // intent with AUTOPLAY false.
                    case MENU_GROUP_PLAYLIST_DOWNLOAD:
                        if (playlist != null) {
                            final AudioItem playlistItem = playlist.getItem(position);

                            if (playlistItem != null && playlistItem.isCacheable()
                                    && !playlistItem.trackType.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(playlistItem.uri);
                                }
                                else {
                                    final Intent i = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", playlistItem.uri);
                                    i.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }

                        break;
                    // Cancelling needs the bound cache service; there is no intent route for it.
                    case MENU_GROUP_PLAYLIST_CANCEL_DOWNLOAD:
                        if (playlist != null && cacheService != null) {
                            final AudioItem playlistItem = playlist.getItem(position);

                            if (playlistItem != null) {
                                cacheService.cancelDownload(playlistItem.uri);
                            }
                        }

                        break;
                    // Deletes the row's cached file, either directly or through a DELETE intent.
                    case MENU_GROUP_PLAYLIST_DELETE:
                        if (playlist != null) {
                            final AudioItem playlistItem = playlist.getItem(position);

                            if (playlistItem != null) {
                                if (cacheService != null) {
                                    cacheService.deleteFile(playlistItem.uri);
                                }
                                else {
                                    final Intent i = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", playlistItem.uri);
                                    startService(i);
                                }
                            }
                        }

                        break;
                    // Set-sound entries need write-settings access first, then storage permission.
                    // The menu type (1, 2 or 3) and the row travel in pendingType and
                    // pendingPosition.
                    case MENU_GROUP_SET_RINGTONE:
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestSoundPermission(1, position);
                            }
                            else {
                                requestWriteSettingsPermission(1, position);
                            }
                        }
                        break;
                    case MENU_GROUP_SET_NOTIFICATION:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestSoundPermission(2, position);
                            }
                            else {
                                requestWriteSettingsPermission(2, position);
                            }
                        }
                        break;
                    case MENU_GROUP_SET_ALARM:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestSoundPermission(3, position);
                            }
                            else {
                                requestWriteSettingsPermission(3, position);
                            }
                        }
                        break;
                    // Row share uses buildNowPlayingText for that item, or the app-title text when
                    // that is empty. A null item or no playlist gives a toast and no share.
                    case MENU_GROUP_SHARE: {
                        if (shareEnabled) {
                            Intent shareIntent = null;

                            if (playlist != null) {
                                final AudioItem audioItem = playlist.getItem(position);

                                if (audioItem != null) {
                                    String subject = buildNowPlayingText(audioItem);

                                    if (subject.length() == 0) {
                                        subject = getString(R.string.listening_to, AppTitle.getTitle(this, titleResId));
                                    }

                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                    }

                    break;
                    default:
                        success = super.onContextItemSelected(item);
                        break;
                }
            }
            else if (playlist != null) {
                final AudioItem playlistItem = playlist.getItem(position);

                if (playlistItem != null) {
                    trackInfoItem = playlistItem;

                    showDialog(DIALOG_PROGRESS);
                }
            }
        }
        else {
            success = super.onContextItemSelected(item);
        }

        return success;
    } // onContextItemSelected

    /**
     * Reads the player type, then binds to AudioService with the START action unless a bind is
     * live or pending. It registers the three local receivers, which are null after onStop and so
     * are registered afresh on each start, and refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;

            final Intent i = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);

            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app1170589.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updateNowPlayingUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Coming back from the stopped state with an expandable playlist, it refreshes the ad and
     * reads the manager's status. EXPANDED triggers a new expansion, SAVED a load with a 24-hour
     * limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            final PlaylistStatus plistStatus = Audioplayer_1612635460_8a11fd00d4_PlaylistManager.readStatus(this);

            if (plistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            }
            else if (plistStatus == PlaylistStatus.SAVED) {
                startLoadPlaylist(86400000L);
            }
        }
    }

    /**
     * Cancels any metadata fetch and drops the service reference and the fetch item before the
     * superclass tears down. Stopping the blink timer ends its toggling of the time label.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the list row and the player state on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        // The retain flag lasts only until this pause.
        retaining = false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds, unregisters all three receivers, drops the cached title and
     * seek-bar views, and stops refresh progress. onStart rebuilds these.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1612635460_8a11fd00d4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Unbinds even when a bind is only pending, so a connection requested in onStart is
        // released even if it never connected.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping seekBar ends the progressUpdater chain at its next tick; setTrackTitle looks
        // titleView up again.
        titleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Saves fetch and dialog state for onCreate to restore. The scroll offset is read from the
     * live dialog only while it is showing; otherwise the key is absent and onCreate's default of
     * 0 applies.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a running fetch stores its item, and onCreate treats its presence as having had
        // track info.
        if (trackInfoItem != null) {
            outState.putParcelable(EXTRA_GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putString(EXTRA_LAST_BAD_HTML, lastBadHtml);

        outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();

                outState.putInt(EXTRA_METADATA_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(EXTRA_METADATA_TITLE, trackInfoTitle);
        outState.putString(EXTRA_METADATA_ALBUM, trackInfoAlbum);
        outState.putString(EXTRA_METADATA_ARTIST, trackInfoArtist);
        outState.putString(EXTRA_METADATA_YEAR, trackInfoYear);
        outState.putString(EXTRA_METADATA_SHOUTCAST, trackInfoShoutcast);
        outState.putString(EXTRA_METADATA_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(EXTRA_START_PROGRESS, progressWhenReady);
        outState.putBoolean(EXTRA_REFRESH_PLAYLIST, refreshPending);
        outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(EXTRA_STATUS_TEXT, statusText);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Each tick flips the time label between visible and invisible, and blinkOn changes only when
     * the label exists. startBlinking starts the timer on stop, on prepare and when there is no
     * track; it is stopped on playing, on pause and in onDestroy.
     */
    final private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Service broadcasts, acted on only while the service plays this playlist. STATE_CHANGED
     * updates buttons, blinking, seek bar and title for each state, then redraws the list.
     * POSITION_CHANGED moves the bar, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
     * message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);

                // The state extra must be the name of a PlaybackState constant; a missing or
                // unknown value makes valueOf throw.
                switch(AudioService.PlaybackState.valueOf(status)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getTitle());
                        }

                        // During preparation the pause button shows and the time blinks until the
                        // Playing state arrives.
                        updatePlayPauseButtons(true);
                        startBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        break;
                    case Playing:
                        // updateNowPlayingUi redraws everything and posts a new progress tick; the
                        // time label is then made steady.
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);
                        startBlinking();

                        // A stopped track clears a shown title but leaves no_track in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                    default:
                        break;
                }

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the cached seek bar; if the extra is absent, the bar moves
                // to 0.
                if (seekBar != null) {
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");

                // Example: an empty text shows no_track. A non-empty text that arrives while the
                // service is stopped and a title other than no_track is shown clears the title
                // instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                final String errorMsg = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");

                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * PlaylistManager replies. LOADED and EXPANDED install the manager's playlist with the
     * resolved modes, sync it into the service, rebuild the adapter and indicators, and give it to
     * the service if the service was on the old playlist or had none. LOADED also saves it back
     * and refreshes the controls, and EXPANDED stops refresh progress. NOT_LOADED starts an
     * expansion from resources. ERROR with ERROR_EXPANDING stops refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service against the
                // playlist being superseded. A service with no playlist counts as current.
                final boolean playingCurrent = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // The modes are resolved before the swap, so the stored preference or the old
                // playlist's modes carry over to the new one.
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1612635460_8a11fd00d4_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    setupAdapter();

                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    savePlaylistToFile();

                    // syncServicePlaylist returns early, without installing anything, when the
                    // service holds a different object that does not match the new playlist. This
                    // line installs the new playlist anyway when the service held the old one or
                    // none.
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateNowPlayingUi();

                    // Paused on this playlist: the time label stops blinking, as in
                    // onServiceConnected.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so one is built from resources through
                // PlaylistManager.
                startPlaylistExpand();
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean playingCurrent = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1612635460_8a11fd00d4_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    setupAdapter();

                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshProgress();
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635460_8a11fd00d4.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String result = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");

                if (result != null) {
                    // The status extra must name a PlaylistStatus constant, or valueOf throws.
                    // Only ERROR_EXPANDING needs handling here.
                    final PlaylistStatus status = PlaylistStatus.valueOf(result);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles cache entries with the current settings and playback. For
     * each playlist item with a cache entry, a kept entry loses keep when keeping is off or its
     * file is absent. An unkept DOWNLOADED entry becomes kept if allowed and present, or else
     * resets to NONE. With the service bound, queued items are re-enqueued when auto-download is
     * on, stale PLAYING or STREAMING states become STOPPED, and the playing item gets STREAMING,
     * PLAYING or PAUSED. The result says whether anything changed.
     */
    final class PlaylistCacheTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Must be assigned before execute, because doInBackground dereferences it at once and
         * reads the activity's fields from the worker thread.
         */
        Audioplayer_1612635460_8a11fd00d4 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean changed = false;

            if (activity.playlist != null && activity.cacheService != null) {
                final boolean keepEnabled = CacheSettings.isKeepFiles();
                final boolean autoDownload = CacheSettings.isAutoDownload();

                if (activity.audioService != null) {
                    final boolean playingCurrent = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem playingItem;

                    if (playingCurrent) {
                        playingItem = activity.audioService.getCurrentItem();
                    }
                    else {
                        // When another playlist is playing, items are compared against
                        // AudioItem.createEmpty() rather than the service's current item.
                        playingItem = AudioItem.createEmpty();
                    }

                    final int count = activity.playlist.size();
                    boolean canceled = false;

                    // Cancellation is checked before each item, so cancel(true) from onStop ends
                    // the loop at the next row.
                    for (int i = 0; !canceled && i < count; i++) {
                        if (isCancelled()) {
                            canceled = true;
                            continue;
                        }

                        final AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isItemPlaying = item.isSameItem(playingItem);

                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                boolean kept = cacheItem.keep;

                                if (kept) {
                                    // Example: with keepEnabled false, an entry with keep true
                                    // loses it. With keepEnabled true, it keeps the flag only
                                    // while its file exists on disk.
                                    if (!keepEnabled || !activity.isCachedFileAvailable(cacheItem.filePath)) {
                                        activity.cacheService.setItemKeep(uri, false);
                                        changed = true;
                                    }
                                }
                                else {
                                    // Only unkept DOWNLOADED entries change here: with keeping on
                                    // and the file present they become kept, and otherwise their
                                    // state goes to NONE. Either way the list needs redrawing.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        kept = keepEnabled && activity.isCachedFileAvailable(cacheItem.filePath);

                                        if (kept) {
                                            activity.cacheService.setItemKeep(uri, true);
                                        }
                                        else {
                                            activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                        }

                                        changed = true;
                                    }
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Only cacheable, non-live items are re-enqueued. A queued entry
                                // with auto-download off is left as it is.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.trackType.isLiveStream()) {
                                        activity.cacheService.enqueueDownload(item.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!playingCurrent || !isItemPlaying)) {
                                    // A PLAYING or STREAMING entry that is not the current item of
                                    // this playlist while it plays is marked STOPPED.
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused, and unchanged otherwise.
                            if (playingCurrent && isItemPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                                    }

                                    changed = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the service only the keep pass runs, and playback states are left
                    // alone.
                    final int count = activity.playlist.size();
                    boolean canceled = false;

                    for (int i = 0; !canceled && i < count; i++) {
                        if (isCancelled()) {
                            canceled = true;
                        }
                        else {
                            final AudioItem item = activity.playlist.getItem(i);

                            if (item != null) {
                                final String uri = item.uri;

                                if (activity.cacheService.hasItem(uri)) {
                                    CacheItem cacheItem = activity.cacheService.getItem(uri);
                                    boolean kept = cacheItem.keep;

                                    if (kept) {
                                        if (!keepEnabled || !activity.isCachedFileAvailable(cacheItem.filePath)) {
                                            activity.cacheService.setItemKeep(uri, false);
                                            changed = true;
                                        }
                                    }
                                    else {
                                        if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                            kept = keepEnabled && activity.isCachedFileAvailable(cacheItem.filePath);

                                            if (kept) {
                                                activity.cacheService.setItemKeep(uri, true);
                                            }
                                            else {
                                                activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                            }

                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                if (activity.playlist != null) {
                    final AudioCacheService tmp = activity.cacheService;
                }
            }

            return changed;
        }

        /**
         * Runs on the main thread. A cancelled task, or a pass with no change, leaves the list
         * alone; otherwise the adapter is told that everything changed.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            if (!isCancelled()) {
                final boolean changed = result;

                if (changed) {
                    if (activity.recyclerView != null) {
                        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {}
    }
}
