/*
 * Shows one audio playlist in a RecyclerView and controls a bound AudioService. Button taps and
 * row actions become start-service intents for play, pause, stop, next and previous. A bottom
 * control bar with a seek bar, a blinking time label and shuffle/repeat indicators mirrors the
 * service's state, which arrives as local broadcasts and through direct calls on the bound
 * service. The playlist is either built at once from resource arrays or, when expandable, loaded
 * or expanded by the companion PlaylistManager service; its result replaces the activity's
 * playlist and is synced into the audio service. Binding and the three broadcast receivers are set
 * up in onStart and torn down in onStop, so service updates reach the UI only while the activity
 * is started. A per-row context menu sets ringtone, notification or alarm sounds after permission
 * steps, shares text, opens a track-info dialog filled by background fetch tasks, and hands cache
 * and playback actions to AudioCacheService or AudioService.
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
import android.os.Parcelable;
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

import com.ixlerel.dev291430.app1170589.CacheItem.CacheState;
import com.ixlerel.dev291430.app1170589.Playlist.AddMode;
import com.ixlerel.dev291430.app1170589.Playlist.PlaylistType;
import com.ixlerel.dev291430.app1170589.Playlist.RepeatMode;
import com.ixlerel.dev291430.app1170589.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for every control-bar button and as the adapter's row-tap and
 * row-context-menu callback, so all three kinds of user input are dispatched from this one object.
 */
public class Audioplayer_1612635602_b70ce2d939 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ItemContextMenuListener {
	private static boolean firstRun = true;
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it with the "material" key.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * -1 means the title resource has not been looked up yet; onCreate resolves it once through
	 * AppInfo.getTitleId and the share actions reuse it for their fallback text.
	 */
	int appTitleId = -1;

	/**
	 * Last toolbar palette colour received from onToolbarSwatchReady; it is only replaced when a
	 * real colour (not -1) arrives, and it is painted onto the music-controls bar.
	 */
	private int toolbarSwatch;
	/**
	 * Text last put in the track-title slot, kept even when the view is missing; it is saved as
	 * "StatusText" and compared with the no_track string to decide whether the service's
	 * now-playing text should replace it.
	 */
	private String currentTitle;
	/**
	 * Reference taken from the service binder on connection; it stays set after
	 * onServiceDisconnected and is only nulled in onDestroy, so most callers test it for null
	 * before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	/**
	 * Filled only by cacheConnection; when it is null, the context-menu cache actions fall back to
	 * starting AudioCacheService with an intent instead of calling it directly.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Background reconciliation of cache entries with the playlist; onStop cancels it and drops
	 * the reference.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState and
	 * reapplied by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings below are the content of dialog 2; they are filled either by the
	 * metadata callback or by showTrackInfo, and they survive recreation through the saved-state
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for progress dialog 3; non-null means a fetch is pending,
	 * and it is saved as a Parcelable so onPrepareDialog can start the fetch again after
	 * recreation.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The fetch task currently running for dialog 3; it is cancelled when that dialog is cancelled
	 * or the activity is destroyed, and cleared when the result arrives.
	 */
	FetchTask infoLoadTask;
	/**
	 * URL of the last item whose info lookup failed or came back empty; for live streams
	 * isNewBadHtml compares against it so the same URL is not fetched again right away.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resource arrays need the PlaylistManager to expand them; it governs
	 * saving in onStop, reloading in onRestart and the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh launch that did not come from a notification; it is consumed by
	 * whichever of onServiceConnected or refreshList first has both a playlist and a service.
	 */
	private boolean autoPlayFirst;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared again in onPause.
	 */
	private boolean configChanging;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh action whose action view serves as the progress indicator; it is null whenever
	 * the refresh action was removed from the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that progress should be shown once the options menu exists; it is set when
	 * startProgress runs before refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; it is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is on screen; both dismiss paths of dialog 2 clear it, and
	 * onPrepareDialog fills the dialog only while it is true.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheEntry cacheEntry;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The two pending fields carry a sound request (type 1 ringtone, 2 notification, 3 alarm, plus
	 * the row index) across permission dialogs and the system settings screen; -1 in either means
	 * nothing is pending.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast reused by showToast so that a new message replaces the visible one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Starting values only; applyThemeColors replaces both colours during onCreate and again
	 * whenever a toolbar swatch arrives.
	 */
	private int accentColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * True between onServiceConnected and onStop or onServiceDisconnected; together with
	 * bindingPending it keeps onStart and playTrack from binding twice.
	 */
	private boolean serviceBound = false;
	private boolean bindingPending = false; // set once bindService() has been called, cleared in onStop()
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	private boolean showShareAction = true;
	/**
	 * Toggled on each blink tick so the current-time label alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the main thread; fetch callbacks
	 * use it to touch dialogs and fields safely.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Row index from the launching intent's "AutoPlayTrack" extra, or -1; it takes priority over
	 * autoPlayFirst and is reset to -1 once it has been considered.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Binding callback for AudioService: it captures the service, redraws the controls, restarts
	 * blinking if playback is paused, reconciles the two playlists and performs any pending
	 * auto-play.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			refreshPlayerUi();

			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinkTimer != null) {
						blinkTimer.start();
					}
				}
			}

			// Reconciles playlists: a service with no playlist or an empty one receives ours; if
			// the service already holds the same playlist, the activity adopts the service's
			// instance so the list and the service share one object and its current index.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
					AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// Because && binds tighter than ||, this reads "stopped, or paused on a different
				// playlist". For example, a service paused on this very playlist gives false, so
				// reopening the screen does not restart a track the user paused.
				boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist());
				// Both auto-play requests are consumed even when canAutoPlay is false, so a later
				// reconnect cannot start playback on its own.
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrackIndex);
					}
					autoPlayTrackIndex = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayFirst = false;
				}
			}

			// The indicators are redrawn after connecting because, when no preferences are
			// available, the modes come from the service.
			updateShuffleIcon(currentShuffleMode());
			updateRepeatIcon(currentRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Binding callback for AudioCacheService: it stores the service, selects "audio_cache.dat" and
	 * then asks it to merge-and-delete this activity's own cache file; a disconnect also drops
	 * cacheEntry.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.startMergeAndDelete("Audioplayer_1612635602_b70ce2d939_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheEntry = null;
		}
	};

	/**
	 * Each tick flips the current-time label's visibility; the timer is started when playback is
	 * paused, and stopBlinking stops it and forces the label visible again.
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
	 * Polls the playback position roughly once per second. The local named duration actually holds
	 * the current position, and -1 shows "0:00". It reschedules itself only while the service
	 * reports playing, so polling ends by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}

			if (null == seekBar) {
				return;
			}

			int duration = audioService.getCurrentPosition();
			if (duration != -1) {
				seekBar.setProgress(duration);
				setCurrentTime(TimeFormatter.format(duration));
			} else {
				seekBar.setProgress(duration);
				setCurrentTime("0:00");
			}

			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	public Audioplayer_1612635602_b70ce2d939() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (pendingType != -1 && pendingTrackIndex != -1) {
						setSoundWithPermission(pendingType, pendingTrackIndex);
					}
				} else {
					pendingType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (null == view) {
			return;
		}

		int id = view.getId();
		// Play pushes this activity's playlist into the service and resets its start position,
		// then sends the service's own play action with the current row (0 when there is no
		// playlist) and player type 0.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
				startService(intent);

				getEventKey();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// If the service is on this playlist it moves to the previous track itself; otherwise
			// only the local cursor moves, and the list is redrawn so the highlighted row follows
			// without starting playback.
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(intent);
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
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				// Same split as prev; the local move passes AddMode.MANUAL to Playlist.next.
				playlist.next(AddMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL; each
			// change shows its own toast.
			ShuffleMode mode = currentShuffleMode();
			if (mode == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to OFF, announcing each
			// new mode.
			RepeatMode mode = currentRepeatMode();
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int position = menuItem.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(menuItem);
		}

		Intent intent = null;
		switch (menuItem.getGroupId()) {
			// Groups 1 to 3 first need WRITE_SETTINGS. When it is already granted,
			// setSoundWithPermission goes on to the storage-permission check; otherwise
			// requestWriteSettings parks the request and sends the user to the settings screen.
			case 1:
				if (showRingtoneMenu) {
					if (canWriteSettings()) {
						setSoundWithPermission(1, position);
					} else {
						requestWriteSettings(1, position);
					}
				}
				break;

			case 2:
				if (showNotificationMenu) {
					if (canWriteSettings()) {
						setSoundWithPermission(2, position);
					} else {
						requestWriteSettings(2, position);
					}
				}
				break;

			case 3:
				if (showAlarmMenu) {
					if (canWriteSettings()) {
						setSoundWithPermission(3, position);
					} else {
						requestWriteSettings(3, position);
					}
				}
				break;

			// Share builds a text/plain ACTION_SEND for the row's item, falling back to the app
			// title when the text is empty; a missing playlist or item only shows a toast.
			case 4:
				if (showShareMenu) {
					int stringId = R.string.error_no_playlist;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String listeningText = getListeningText(item);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, AppInfo.getTitle(this, appTitleId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							stringId = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Track info only records the item and shows progress dialog 3; the fetch itself
			// starts in onPrepareDialog.
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						gettingTrackInfoItem = item;
						showDialog(3);
					}
				}
				break;

			// Download-then-play: it builds a PLAY PendingIntent with the row, playlist id,
			// manager key prefix, optional title and a nested PendingIntent that reloads the
			// playlist JSON, and hands it to the cache service to fire when the download ends.
			// Live streams and items that cannot be downloaded are skipped.
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
						int requestCode = IdGenerator.nextId();
						String playlistId = playlist.id;
						String title = item.title;
						intent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.PLAY", null, this, AudioService.class);
						intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", position);
						intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
						if (playlist != null) {
							intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_ID", playlistId);
						}
						intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612635602_b70ce2d939_PlaylistManager.getKeyPrefix());

						if (title != null && !title.isEmpty()) {
							intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TITLE", title);
						}

						Intent loadIntent = Audioplayer_1612635602_b70ce2d939_PlaylistManager.newLoadIntent(this, "Audioplayer_1612635602_b70ce2d939_playlist.json");

						// Each PendingIntent takes a fresh request code from IdGenerator. With
						// flags 0, an earlier PendingIntent that matched on code and intent would
						// be reused with its old extras.
						PendingIntent playlistLoadIntent = PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0);
						intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);

						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
						if (pendingIntent != null) {
							// When the cache service is bound it is called directly; otherwise the
							// same request goes to it as a DOWNLOAD intent with AUTOPLAY true and
							// the PendingIntent attached.
							if (audioCacheService != null) {
								audioCacheService.download(item.url, false, true, pendingIntent);
							} else {
								intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.url);
								intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getEventKey();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Queues a download with no auto-play, under the same downloadable and not-live-stream
			// guard as group 11.
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(item.url);
						} else {
							intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.url);
							intent.putExtra("com.ixlerel.dev291430.app1170589.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Cancelling needs a bound cache service; otherwise nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.url);
					}
				}
				break;

			// Both groups simply play the chosen row.
			case 14:
			case 15:
				playTrack(position);
				getEventKey();
				getActivityTitleForAnalytics();
				break;

			// Pause acts only when the row is the current track of the playlist the service is
			// playing; it also resets the start position and turns off resume before sending the
			// pause action.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Stop has the same guard and resets as pause, then sends the service's stop action.
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Restart from the beginning: for the service's current track it seeks to 0 and zeroes
			// the cached progress; for any other row it only zeroes the cached progress, which
			// needs the cache service. The list is redrawn only when one of these happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getItemUrl(position), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemUrl(position), 0);
						refresh = true;
					}

					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the row's cached file directly when the cache service is bound, otherwise
			// through a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item.url);
						} else {
							intent = new Intent("com.ixlerel.dev291430.app1170589.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", item.url);
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1612635602_b70ce2d939_activity_title);

		// The stub is swapped for the music_controls layout; NO_ID leaves the inflated root with
		// the id its own layout gives it, and the stub is hidden if inflation returns nothing.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Play and pause are kept in fields because updatePlayControls switches their visibility
		// on every state change.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (button != null) {
			button.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appTitleId == -1) {
			appTitleId = AppInfo.getTitleId(this);
		}

		// Becomes true when the track-info dialog was showing or a fetch was pending before
		// recreation; it changes the max age passed to loadPlaylist below.
		boolean trackInfoPending = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			trackInfoPending = showingTrackInfo;
			// The "LastBad7Html" key must match the one written in onSaveInstanceState.
			lastBadHtml = icicle.getString("LastBad7Html");

			gettingTrackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			// The saved title is put back at once so the control bar is not blank until the
			// service connects.
			currentTitle = icicle.getString("StatusText");
			if (currentTitle != null) {
				setTrackTitle(currentTitle);
			}

			startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean openedByNotification = false;
		if (intent != null) {
			// -1 when the extra is absent; a launch from a notification turns off first-track
			// auto-play.
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			openedByNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: after a rotation icicle is non-null, so autoPlayFirst is false and nothing
		// starts playing by itself.
		autoPlayFirst = icicle == null && !openedByNotification;

		// When the manager is idle: an expandable playlist is requested from the manager with a
		// max age of 86400000 ms (24 hours), or 0 while track info is pending, and arrives later
		// as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. A non-expandable playlist is
		// built right here from the four resource arrays and shown at once.
		if (!Audioplayer_1612635602_b70ce2d939_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612635602_b70ce2d939_track_types, R.array.Audioplayer_1612635602_b70ce2d939_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {	// Playlist does not need to be expanded.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Audioplayer_1612635602_b70ce2d939/playlist_14";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1612635602_b70ce2d939_track_files, R.array.Audioplayer_1612635602_b70ce2d939_track_titles, R.array.Audioplayer_1612635602_b70ce2d939_track_descriptions, R.array.Audioplayer_1612635602_b70ce2d939_track_types);
				resourceBuilder.type = PlaylistType.AUTOMATIC;
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = currentRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		} else {
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612635602_b70ce2d939_track_types, R.array.Audioplayer_1612635602_b70ce2d939_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1612635602_b70ce2d939_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Configure the contentAdLayout
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);

		// Set the display rotation once.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}

		// -1 tells applyThemeColors to take the toolbar theme's text colour because no palette
		// swatch exists yet.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2 : {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.audio_context_menu_track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick (DialogInterface dialog, int which) {
                		showingTrackInfo = false;
                	}
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                	@Override
                	public void onCancel (DialogInterface dialog) {
                		showingTrackInfo = false;
                	}
                })
                .create();
			}

			case 3 : {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the spinner stops the fetch only when one is running;
						// removeDialog discards the managed dialog so it is neither reused nor
						// restored.
						if (infoLoadTask != null) {
							infoLoadTask.cancel(true);
							infoLoadTask = null;
							gettingTrackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				return dialog;
			}
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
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
			if (startProgressWhenReady) {
				startProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Configure the contentAdLayout
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		if (null != infoLoadTask) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.goto_current_track : {
				result = true;
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}

			// Refresh saves the scroll position first, so the rebuilt list can return there, then
			// asks the manager to expand the playlist again.
			case R.id.refresh : {
				result = true;
				saveListPosition();
				expandPlaylist();
				getEventKey();
				getActivityTitleForAnalytics();
				break;
			}

			// Each repeat entry counts as handled only when a playlist exists.
			case R.id.repeat_mode_all : {
				result = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}

			case R.id.repeat_mode_off : {
				result = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			}

			case R.id.repeat_mode_single : {
				result = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}

			// Share prefers the service's now-playing text when a track is loaded, skipping the
			// no_track placeholder and appending the item URL when isShareUrl allows it. Next
			// comes the playlist's current item, and last the app title. Example: now-playing
			// "Song" with a shareable URL gives listening_to("Song") + " " + URL.
			case R.id.share : {
				result = true;
				String listeningText = "";
				if (audioService != null && audioService.isTrackLoaded()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						listeningText = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.isShareUrl()) {
						if (listeningText.length() > 0) {
							listeningText += " ";
						}
						listeningText += audioItem.url;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					listeningText = getListeningText(playlist.getCurrentItem());
				}

				if (listeningText.length() == 0) {
					listeningText = getString(R.string.listening_to, AppInfo.getTitle(this, appTitleId));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, listeningText);
				startActivity(intent);
				break;
			}

			// Both shuffle entries set the mode but leave result false, so the item also reaches
			// super.onOptionsItemSelected.
			case R.id.shuffle_mode_off : {
				result = false;
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}

			case R.id.shuffle_mode_on : {
				result = false;
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			}

			case R.id.stop : {
				result = true;
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}

			default: {
				result = false;
			}
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2 : {
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (null != textView) {
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the description has been laid
							// out; before layout the ScrollView has no height to scroll into.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}

			// Dialog 3 starts the lookup that fits the item. Live streams get a Fetcher for stream
			// statistics unless this URL failed last time, in which case an empty result is shown
			// at once. Other items get a metadata task: AssetFetchTask for bundled assets and
			// HtmlFetchTask for URLs.
			case 3 : {
				final AudioItem item = gettingTrackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.url)) {
							gettingTrackInfoItem = item;
							Fetcher fetcher = new Fetcher(new Fetcher.FetchTaskCallBack() {
								@Override
								public void onFetchTaskComplete(AudioResult result) {
									showTrackInfo(item, result);
								}
							});
							infoLoadTask = fetcher;
							fetcher.execute(new String[] { item.url });
						} else {
							showTrackInfo(item, AudioResult.empty());
						}
					} else {
						gettingTrackInfoItem = item;
						// The callback may run off the main thread, so it clears the pending
						// fields and posts the dialog swap to the handler; a blank title falls
						// back to the item title, and the stream-status text is cleared.
						FetchTask.MetadataCallback callback = new FetchTask.MetadataCallback() {
							@Override
							public void onMetadataReady(final String title, final String artist, final String album, final String year) {
								infoLoadTask = null;
								gettingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
											trackInfoArtist = artist;
											trackInfoAlbum = album;
											trackInfoYear = year;
											trackInfoShoutcast = "";
											trackInfoDescription = item.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(2);
										}
									});
								}
							}
						};
						if (item.isAsset()) {
							AssetFetchTask assetTask = new AssetFetchTask(callback);
							infoLoadTask = assetTask;
							try {
								String assetPath = item.url;
								String audioFolder = playlist != null ? playlist.audioFolder : null;
								// The playlist's audio folder prefixes the asset path; for example
								// folder "audio" and url "a.mp3" open "audio/a.mp3".
								if (audioFolder != null && !"".equals(audioFolder)) {
									assetPath = audioFolder + "/" + assetPath;
								}
								AssetFileDescriptor afd = getAssets().openFd(assetPath);
								assetTask.execute(new AssetFileDescriptor[] {afd});
							} catch (IOException ex) {
								ex.printStackTrace();
								infoLoadTask = null;
								gettingTrackInfoItem = null;
								Runnable r = new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										lastBadHtml = item.url;
									}
								};
								if (handler != null) {
									handler.post(r);
								}
							}
						} else {
							HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
							infoLoadTask = htmlTask;
							htmlTask.execute(new String[] {item.url});
						}
					}
				} else {
					// With no item to fetch, the spinner is removed; the removal is posted instead
					// of being done inside this prepare callback.
					Runnable r = new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					};
					if (handler != null) {
						handler.post(r);
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int menuItemId = currentShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(menuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int menuItemId = R.id.repeat_mode_off;
				RepeatMode mode = currentRepeatMode();
				switch (mode) {
					case ALL_TRACKS :
						menuItemId = R.id.repeat_mode_all;
						break;

					case ONE_TRACK :
						menuItemId = R.id.repeat_mode_single;
						break;
				}

				item = subMenu.findItem(menuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1 :
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2 :
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3 :
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		pendingType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1612635602_b70ce2d939_PlaylistManager.readStatus(this);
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

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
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
		outState.putString("StatusText", currentTitle);
	}

	@Override
	public void onStart() {
		super.onStart();

		streamType = PodcastPreferences.getStreamType(this);

		// The START intent with player type 0 only identifies the service for binding;
		// BIND_AUTO_CREATE creates the service if it is not running.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent("com.ixlerel.dev291430.app1170589.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (null == audioServiceReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED");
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

		if (null == setRingtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev291430.app1170589.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (null == playlistManagerReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlayerUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Audioplayer_1612635602_b70ce2d939_PlaylistManager.isSavingOrExpanding(this)) {
			requestSavePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindingPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindingPending = false;
		}

		if (null != audioServiceReceiver) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (null != setRingtoneReceiver) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (null != playlistManagerReceiver) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing the cached views makes refreshPlayerUi look the seek bar up again, and because
		// titleView is null it also takes the title from the service.
		titleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int rgb, int textColor) {
		if (rgb != -1) {
			toolbarSwatch = rgb;
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(toolbarSwatch);
			}
		}

		applyThemeColors(textColor);
	}

	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		playTrack(position);

		getEventKey();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (showRingtoneMenu && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (showNotificationMenu) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (showAlarmMenu) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (showShareMenu) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1612635602_b70ce2d939_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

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
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Accent colour comes from the swatch text colour, or from the toolbar theme when the argument
	 * is -1; if no theme resolves, the previous accent stays. Secondary is derived from the theme
	 * and the accent. Transport buttons, title and times use the accent, while the shuffle and
	 * repeat indicators use secondary until their update methods recolour them by mode.
	 */
	private void applyThemeColors(int swatchTextColor) {
		if (swatchTextColor == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				accentColor = ThemeUtils.getTextColor(ThemeUtils.wrapContext(this, themeId));
			}
		} else {
			accentColor = swatchTextColor;
		}
		secondaryColor = accentColor;
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.wrapContext(this, themeId), accentColor);
		}

		ImageView icon = (ImageView) findViewById(R.id.play);
		if (icon != null) {
			icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		icon = (ImageView) findViewById(R.id.pause);
		if (icon != null) {
			icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}

		icon = (ImageView) findViewById(R.id.prev);
		if (icon != null) {
			icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		icon = (ImageView) findViewById(R.id.next);
		if (icon != null) {
			icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
	 * and telephony unless the type is not a ringtone. Each failure shows its own toast; on
	 * success SetRingtoneService gets the item, audio folder and type, and reports back through
	 * the RINGTONE_SET or ERROR broadcast.
	 */
	private void setSound(int trackIndex, int type) {
		if (isExternalStorageMounted()) {
			int stringId = R.string.error_no_playlist;
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (!item.type.isLiveStream()) {
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
							intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
							intent.putExtra("com.ixlerel.dev291430.app1170589.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							stringId = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
						}
					} else {
						stringId = R.string.unable_to_set_live_stream;
						String soundType = getSoundTypeName(type);
						Toast.makeText(this, getString(stringId, soundType), Toast.LENGTH_LONG).show();
					}
				} else {
					stringId = R.string.error_could_not_get_selected_item;
					Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
			}
		} else {
			int stringId = R.string.unable_to_set_no_external_storage;
			String soundType = getSoundTypeName(type);
			Toast.makeText(this, getString(stringId, soundType), Toast.LENGTH_LONG).show();
		}
	}

	// type is the context menu group (1 ringtone, 2 notification, 3 alarm) and doubles as the permission request code
	private void setSoundWithPermission(int type, int trackIndex) {
		// Parked first, because both permission paths below return early and finish later in
		// onRequestPermissionsResult.
		pendingType = type;
		pendingTrackIndex = trackIndex;

		// Without storage permission, either a rationale dialog whose OK makes the request with
		// pendingType as the code, or a direct request; either way the method returns and the
		// result callback applies the sound.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1612635602_b70ce2d939.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingTrackIndex = -1;
								break;
							default:
								pendingType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				};
				showMessageDialog(message, permissionListener, cancelListener);
				return;
			}
			ActivityCompat.requestPermissions(Audioplayer_1612635602_b70ce2d939.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			return;
		}

		// Maps the group number to a RingtoneManager type; other values do nothing, and the parked
		// request is cleared either way.
		switch (type) {
			case 1:		setSound(trackIndex, RingtoneManager.TYPE_RINGTONE); break;
			case 2:		setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
			case 3:		setSound(trackIndex, RingtoneManager.TYPE_ALARM); break;
			default: break;
		}
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * The same click listener serves both buttons, so listeners tell OK and Cancel apart by the
	 * which argument; back or outside touch goes to the cancel listener.
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, clickListener)
		.setNegativeButton(android.R.string.cancel, clickListener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	/**
	 * Asks the manager to load the saved playlist JSON, with the max age in milliseconds; the
	 * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the
	 * receiver expand the playlist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.LOAD", null, this, Audioplayer_1612635602_b70ce2d939_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635602_b70ce2d939_playlist.json");
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * False for null or for the URL that failed last. Example: lastBadHtml "u1" gives false for
	 * "u1" and true for "u2".
	 */
	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Needs a bound cache service and a non-empty name, and resolves the name through the
	 * service's getFilePath before checking the disk.
	 */
	private boolean cachedFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0 && new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Finishes a live-stream lookup. A non-empty result puts the stream's song title under the
	 * item title, two line separators apart, and builds status lines: online when status is
	 * non-zero, listeners, peak, max and bitrate. A null or empty result (compared by identity
	 * with AudioResult.empty()) leaves just the item title and records the URL in lastBadHtml, so
	 * the next request skips fetching.
	 */
	private void showTrackInfo(final AudioItem item, final AudioResult result) {
		infoLoadTask = null;
		gettingTrackInfoItem = null;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				removeDialog(3);

				String shoutcastText = "";
				if (result != null && result != AudioResult.empty()) {
					String separator = System.getProperty("line.separator");
					if (result.getSongTitle().length() > 0) {
						trackInfoTitle = item.title + separator + separator + result.getSongTitle();
					} else {
						trackInfoTitle = item.title;
					}

					shoutcastText = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator;
					shoutcastText += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator;
					shoutcastText += getString(R.string.metadata_peak_listeners, result.peakListeners) + separator;
					shoutcastText += getString(R.string.metadata_max_listeners, result.maxListeners) + separator;
					shoutcastText += getString(R.string.metadata_bitrate, result.bitrate);
				} else {
					trackInfoTitle = item.title;
				}

				trackInfoShoutcast = shoutcastText;
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(2);
				if (result == null || result == AudioResult.empty()) {
					lastBadHtml = item.url;
				}
			}
		};
		if (handler != null) {
			handler.post(r);
		}
	}

	/**
	 * Both callers have already stored the new playlist in playlist, so the content check compares
	 * the service's list against it. A differing list that is also a different playlist makes the
	 * method return without touching the service. Otherwise the service's current track is carried
	 * across, the player state is copied, and the new playlist is handed to the service.
	 */
	private void syncPlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.beginSync();
				if (!servicePlaylist.contentEquals((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Carry the service's current track over to the new playlist.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOf(current.url);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Moves the local cursor first, then plays only if the adapter yields an item and a service
	 * reference exists: the playlist is pushed, the start is reset and the play action sent with
	 * the row. An unbound service is bound with that same intent; a bound one has its controls
	 * refreshed.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = null;
		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(index);
		}

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				audioService.setResumePlayback(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev291430.app1170589.extra.TRACK_INDEX", index);
				startService(intent);

				// Nulling titleView makes refreshPlayerUi take the new track's title from the
				// service.
				titleView = null;
				if (serviceBound) {
					refreshPlayerUi();
				} else {
					bindingPending = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Null or empty messages are ignored; the shared Toast makes a quick run of mode changes show
	 * only the latest message.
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
	 * The label is looked up on first use and then cached, because the progress poll updates it
	 * every second.
	 */
	private void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	/**
	 * Builds "title (album, artist, year)", skipping missing parts and adding the URL when
	 * isShareUrl allows; with no title only the URL is used, and the result is wrapped in
	 * listening_to. Example: title "Song", artist "Band", year "1999", no album gives "Song (Band,
	 * 1999)". A null item wraps an empty string.
	 */
	private String getListeningText(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.isShareUrl()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.url;
				}
				listeningText = title;
			} else {
				String urlText = item.url;
				if (null != urlText && urlText.length() > 0) {
					listeningText = item.url;
				}
			}
		}

		listeningText = getString(R.string.listening_to, listeningText);
		return listeningText;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	private static String getEventKey() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Only the three RingtoneManager types are valid, and anything else throws
	 * IllegalArgumentException; setSound passes nothing else.
	 */
	private String getSoundTypeName(int type) {
		int soundTypeId = R.string.ringtone;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:			soundTypeId = R.string.alarm_sound; break;
			case RingtoneManager.TYPE_NOTIFICATION:		soundTypeId = R.string.notification_sound; break;
			case RingtoneManager.TYPE_RINGTONE:			break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		String typeName = getString(soundTypeId);
		return typeName;
	}

	/**
	 * currentTitle is updated even when the view is missing, so the text is still saved and still
	 * used by the placeholder comparisons.
	 */
	private void setTrackTitle(String title) {
		currentTitle = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	/**
	 * True whenever the service holds the same playlist, whatever its playback state; receivers
	 * and controls use it to ignore other playlists' activity.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean isPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		return isPlaying;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only or absent volume does not.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
		return mounted;
	}

	/**
	 * Creates the adapter the first time, later only swaps in the playlist, and restores the
	 * scroll position. It applies the same auto-play rule as onServiceConnected; with no service
	 * yet, auto-play waits for the connection, and with nothing pending it returns early.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

		AudioListAdapter adapter;
		if (recyclerView.getAdapter() == null) {
			adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612635602_b70ce2d939);
			recyclerView.setAdapter(adapter);
		} else {
			adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist) {
					playTrack(autoPlayTrackIndex);
				}

				autoPlayTrackIndex = -1;
			} else if (autoPlayFirst) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist) {
					playTrack(0);
				}
			} else {
				return;
			}

			autoPlayFirst = false;
		}
	}

	/**
	 * Publishes an empty automatic playlist with the saved modes as the manager's current
	 * playlist, then asks the manager to expand the four resource arrays into it and save the
	 * JSON. Progress stays visible until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops
	 * it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1612635602_b70ce2d939_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Audioplayer_1612635602_b70ce2d939/playlist_14";
		builder.type = PlaylistType.AUTOMATIC;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = currentRepeatMode();
		builder.ownerClassName = getClass().getName();
		Playlist playlist = builder.build();
		Audioplayer_1612635602_b70ce2d939_PlaylistManager.setCurrentPlaylist(playlist);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612635602_b70ce2d939_track_files);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612635602_b70ce2d939_track_titles);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612635602_b70ce2d939_track_descriptions);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612635602_b70ce2d939_track_types);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635602_b70ce2d939_playlist.json");
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgress();
	}

	/**
	 * SEQUENTIAL shows the shuffle icon in the secondary colour; SHUFFLE keeps the current
	 * drawable but tints it with the accent; any other mode falls back to the secondary look.
	 */
	private void updateShuffleIcon(ShuffleMode mode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			int color;
			switch (mode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				case SHUFFLE:
					color = accentColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Turning shuffle on reshuffles the local playlist, and the service's playlist too unless it
	 * is the same instance, so one shared object is not shuffled twice. The mode is stored with
	 * commit under PLAYLIST_MODE; buttons pass a toast message, the menu passes null.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.isSameInstance(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * OFF uses the plain repeat icon in the secondary colour, ONE_TRACK the repeat-one icon with
	 * the accent, and ALL_TRACKS the plain icon with the accent, from the final setColorFilter.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			int color;
			switch (mode) {
				case OFF:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				case ONE_TRACK:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = accentColor;
					break;
				case ALL_TRACKS:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					icon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = accentColor;
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Updates the service, the local playlist and the icon, then stores the mode name under
	 * REPEAT_MODE so currentRepeatMode finds it first next time.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The stored preference wins; a missing key reads as OFF, so the playlist and service
	 * fallbacks apply only if no preferences object is returned. valueOf throws if the stored text
	 * is not a constant name.
	 */
	private RepeatMode currentRepeatMode() {
		RepeatMode mode = savedRepeatMode();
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

	/**
	 * Same order as currentRepeatMode, with SEQUENTIAL as the default when the key is missing.
	 */
	private ShuffleMode currentShuffleMode() {
		ShuffleMode mode = savedShuffleMode();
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
	 * A named preferences file for the modes, separate from the per-activity getPreferences file
	 * that holds the list position.
	 */
	private SharedPreferences getPrefs() {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev291430.app1170589.AudioActivity", MODE_PRIVATE);
		return prefs;
	}
	
	private RepeatMode savedRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String stringValue = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(stringValue);
		}
		return mode;
	}

	private ShuffleMode savedShuffleMode() {
		ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String stringValue = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			mode = ShuffleMode.valueOf(stringValue);
		}
		return mode;
	}

	/**
	 * Scrolls to the stored first row, or 0 (the top) when nothing was stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first fully visible row, with NO_POSITION mapped to 0, plus the playlist's player
	 * state name and current index.
	 */
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}

		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		index = index != RecyclerView.NO_POSITION ? index : 0;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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

	/**
	 * The intent carries only the file name; the playlist itself reaches the manager through
	 * setCurrentPlaylist before the service starts.
	 */
	private void requestSavePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.action.SAVE", null, this, Audioplayer_1612635602_b70ce2d939_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.FILENAME", "Audioplayer_1612635602_b70ce2d939_playlist.json");
		Audioplayer_1612635602_b70ce2d939_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Before Android M (API 23) no special permission exists, so the check passes.
	 */
	private boolean canWriteSettings() {
		boolean canWriteSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
		return canWriteSettings;
	}

	/**
	 * Parks the request, then explains the need; OK opens the system write-settings screen for
	 * this package with request code 50, handled in onActivityResult, while Cancel or back
	 * discards the request.
	 */
	private void requestWriteSettings(int type, int index) {
		pendingType = type;
		pendingTrackIndex = index;
		String message = getString(R.string.write_settings_permission_request);

		DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev291430.app1170589"));
						startActivityForResult(intent, 50);
						break;
					}

					case DialogInterface.BUTTON_NEGATIVE: {
						pendingType = -1;
						pendingTrackIndex = -1;
						break;
					}
					default: {
						pendingType = -1;
						pendingTrackIndex = -1;
						break;
					}
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		};
		showMessageDialog(message, permissionListener, cancelListener);
	}

	/**
	 * If the refresh action exists, its action view is expanded now as the spinner; otherwise
	 * startProgressWhenReady is set so onCreateOptionsMenu can start it later.
	 */
	private void startProgress() {
		boolean ready = true;
		if (refreshMenuItem != null) {
			ready = false;
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
		startProgressWhenReady = ready;
	}

	/**
	 * Collapses the spinner and clears the deferred flag, so a menu created later does not start
	 * it again.
	 */
	private void stopProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Needs the seek bar in the layout. When the service plays this playlist it enables seeking,
	 * sets max, position, times and title, starts polling while playing and installs a seek
	 * listener. Otherwise it shows the idle state: disabled bar, "0:00" times, the no_track title,
	 * no blinking and a redrawn list.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					int currentPosition;
					// The service title is applied only when no title view is cached or the slot
					// is empty or shows the placeholder, so an error message or restored title
					// stays.
					if (titleView == null || currentTitle == null || currentTitle.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					currentPosition = audioService.getCurrentPosition();
					String newTime;
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						newTime = TimeFormatter.format(currentPosition);
					} else {
						seekBar.setProgress(0);
						newTime = "0:00";
					}
					setCurrentTime(newTime);

					duration = audioService.getDuration();
					newTime = duration != -1 ? TimeFormatter.format(duration) : "0:00";
					setTotalTime(newTime);

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// fromUser skips the setProgress calls made by polling; the label follows
						// the drag even when the service is on another playlist, but seeking
						// happens only for this one.
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				updatePlayControls(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayControls(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void updatePlayControls(boolean isPlaying) {
		// Exactly one of play and pause is visible: pause only while playing this playlist, play
		// in every other case.
		boolean showPause = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing without both timer and label; it forces the label visible so a stop in
	 * mid-blink cannot leave the time hidden.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Ignores every broadcast unless the service is on this playlist. STATE_CHANGED turns the
	 * state name into a PlaybackState via valueOf and updates the controls, ending with a list
	 * redraw so rows show the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev291430.app1170589.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);
				switch (newState) {
					// Stopped resets the bar and time, shows play, stops blinking and blanks the
					// title unless it is the placeholder.
					case Stopped:
						if (null == seekBar) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (null != seekBar) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayControls(false);
						stopBlinking();
						if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Playing does a full refresh, which also restarts the one-second polling,
					// then shows pause and stops blinking.
					case Playing:
						refreshPlayerUi();
						updatePlayControls(true);
						stopBlinking();
						break;
					// Paused shows play and starts blinking the time label.
					case Paused:
						updatePlayControls(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					// Preparing shows the new track's title with the pause control and a zeroed
					// position.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayControls(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
				}

				// Rows are redrawn after any state change so their per-track state follows the
				// service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev291430.app1170589.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev291430.app1170589.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev291430.app1170589.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track))) {
							text = "";
						}
					}
				} else {
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev291430.app1170589.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE");
				if (null != errorMessage) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * LOADED and EXPANDED both adopt the manager's current playlist, reapply the saved modes, sync
	 * with the service, redraw the list and icons, and push the list to the service when
	 * applyToService holds. LOADED also saves it and refreshes the player; EXPANDED ends the
	 * progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// applyToService is computed before playlist is replaced, so it compares the
				// service's list with the previous local playlist.
				boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = currentRepeatMode();
				ShuffleMode shuffleMode = currentShuffleMode();
				Playlist currentPlaylist = Audioplayer_1612635602_b70ce2d939_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncPlaylists(playlist);

					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());
					requestSavePlaylist();

					if (applyToService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					refreshPlayerUi();

					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinkTimer != null) {
								blinkTimer.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When nothing could be loaded, the playlist is built from the resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = currentRepeatMode();
				ShuffleMode shuffleMode = currentShuffleMode();
				Playlist currentPlaylist = Audioplayer_1612635602_b70ce2d939_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncPlaylists(playlist);

					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());

					if (applyToService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}

				stopProgress();
			} else if ("com.ixlerel.dev291430.app1170589.Audioplayer_1612635602_b70ce2d939.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only the ERROR_EXPANDING status ends the progress; other error statuses leave it
				// running.
				String statusText = intent.getStringExtra("com.ixlerel.dev291430.app1170589.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch(status) {
						case ERROR_EXPANDING:
							stopProgress();
							break;
					}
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
	 * Reconciles cache entries with the playlist and the playback state off the main thread.
	 * activity must be assigned before execute because doInBackground reads it; the result tells
	 * onPostExecute whether anything changed.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1612635602_b70ce2d939 activity;

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Redraws the list only when the task was not cancelled, something changed and the list
		 * still exists.
		 */
		@Override
		protected final void onPostExecute(Object object) {
			Boolean result = (Boolean) object;
			if (!isCancelled() && result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * For every cached row: a kept entry whose file is not confirmed loses keep, and an unkept
		 * DOWNLOADED entry becomes kept if the file is found, or NONE if not. fileExists is true
		 * only when verification is on and the file is there. The loop stops early once the task
		 * is cancelled.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean sync = false;

			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean verifyCachedFiles = CachePrefs.shouldVerifyCachedFiles();
				boolean enqueueDownloads = CachePrefs.shouldResumeQueuedDownloads();

				if (activity.audioService != null) {
					boolean isPlayingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// AudioItem.none() stands in when another playlist is playing, so no row
					// matches as the playing item.
					AudioItem nowPlaying = isPlayingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.none();
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item1 = activity.playlist.getItem(i);
						if (item1 != null) {
							String url1 = item1.url;
							boolean isPlayingItem = item1.isSameTrack(nowPlaying);
							if (activity.audioCacheService.hasItem(url1)) {
								CacheItem item = activity.audioCacheService.getItem(url1);
								if (item.keep) {
									boolean fileExists = verifyCachedFiles && activity.cachedFileExists(item.fileName);
									if (!fileExists) {
										activity.audioCacheService.setItemKeep(url1, false);
										sync = true;
									}
								} else if (item.state == CacheState.DOWNLOADED) {
									boolean fileExists = verifyCachedFiles && activity.cachedFileExists(item.fileName);
									if (fileExists) {
										activity.audioCacheService.setItemKeep(url1, true);
									} else {
										activity.audioCacheService.setItemState(url1, CacheState.NONE);
									}
									sync = true;
								}

								// QUEUED entries are re-enqueued when the preference allows and
								// the item is downloadable and not live; PLAYING or STREAMING
								// entries that are not the current track of this playlist become
								// STOPPED.
								CacheState state = item.state;
								if (enqueueDownloads && state == CacheState.QUEUED) {
									if (item1.isDownloadable() && !item1.type.isLiveStream()) {
										activity.audioCacheService.enqueueDownload(item1.url);
									}
								} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
									if (!isPlayingThisPlaylist || !isPlayingItem) {
										activity.audioCacheService.setItemState(url1, CacheState.STOPPED);
										sync = true;
									}
								}
							}

							// The current track's entry is set to STREAMING, PLAYING or PAUSED to
							// match the service; a stopped service leaves it unchanged.
							if (isPlayingThisPlaylist && isPlayingItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setItemState(url1, CacheState.STREAMING);
									} else {
										activity.audioCacheService.setItemState(url1, CacheState.PLAYING);
									}
									sync = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setItemState(url1, CacheState.PAUSED);
									sync = true;
								}
							}
						}
					}
				} else {
					// Without a service only the keep and DOWNLOADED checks run, since there is no
					// playback state to mirror.
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); ++i) {
						AudioItem item2 = activity.playlist.getItem(i);
						if (item2 != null) {
							String url2 = item2.url;
							if (activity.audioCacheService.hasItem(url2)) {
								CacheItem item3 = activity.audioCacheService.getItem(url2);
								if (item3.keep) {
									boolean fileExists = verifyCachedFiles && activity.cachedFileExists(item3.fileName);
									if (!fileExists) {
										activity.audioCacheService.setItemKeep(url2, false);
										sync = true;
									}
								} else if (item3.state == CacheState.DOWNLOADED) {
									boolean fileExists = verifyCachedFiles && activity.cachedFileExists(item3.fileName);
									if (fileExists) {
										activity.audioCacheService.setItemKeep(url2, true);
									} else {
										activity.audioCacheService.setItemState(url2, CacheState.NONE);
									}
									sync = true;
								}
							}
						}
					}
				}
			}

			return sync;
		}
	}
}
