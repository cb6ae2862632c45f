/*
 * Plays one playlist through a MediaPlayer built anew for each track. onStartCommand maps the five
 * actions onto play, pause, stop and advance, which move the Playlist's current index and hand its
 * item to prepare. prepare opens an asset, a cached file or a remote uri, or first resolves a live
 * stream, and onPrepared starts it; completion advances and errors go to fail. Every state change
 * passes through setState, which mirrors it into the playlist, broadcasts it and keeps the service
 * in the foreground until it stops. A static weak reference lets the manager's hooks finish a play
 * request that waited for its playlist.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays a playlist with MediaPlayer: bundled asset files, remote or cached files and live
 * streams. Screens bind it to read its state and start it with the PLAY, PAUSE, STOP, PREVIOUS and
 * NEXT actions; it reports every change as a local broadcast and shows a notification while it
 * has a track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The state is broadcast by its name in EXTRA_STATE and copied into the playlist's
     * playerState.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.ixlerel.dev291430.app1170589.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 1;
    /** The cache file the audio-player screen selects. */
    static final String CACHE_FILE = "audio_cache.dat";

    /** The running instance, for the playlist manager's hooks. */
    private static WeakReference<AudioService> running;

    /** Where the next prepared track starts, in milliseconds. */
    public int startPosition;
    /**
     * When false, onPrepared starts the track from its beginning and ignores startPosition, which
     * is reset to zero either way.
     */
    private boolean resumeOnPrepare = true;
    private Playlist playlist;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next releasePlayer; the position, duration and seek
     * methods touch the player only while it is true.
     */
    private boolean prepared;
    private boolean streaming;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * A play request whose playlist is still being loaded; pendingIndex is played once deliver
     * sees a playlist with this id.
     */
    private String pendingPlaylistId;
    private int pendingIndex;
    private LocalBroadcastManager broadcastManager;

    /**
     * The file the audio cache holds for uri, or null when it holds none.
     */
    static String getCachedFile(String uri) {
        // A missing map, an uncached uri and a recorded file that no longer exists all give null,
        // and prepare then streams the uri instead.
        AudioCacheMap cache = AudioCacheService.getMap(CACHE_FILE);
        String path = cache != null && cache.isCached(uri) ? cache.getFilePath(uri) : null;
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * The manager has loaded a saved playlist; a play request waiting for it is carried out.
     */
    static void onPlaylistLoaded(Playlist playlist) {
        deliver(playlist);
    }

    /**
     * The manager has expanded a playlist; a play request waiting for it is carried out.
     */
    static void onPlaylistExpanded(Playlist expanded) {
        deliver(expanded);
    }

    /**
     * A null playlist, or no running service, is dropped.
     */
    private static void deliver(final Playlist loaded) {
        final AudioService service = running != null ? running.get() : null;
        if (service == null || loaded == null) {
            return;
        }
        // Posting to the main looper runs the check and the playback on the main thread, whatever
        // thread called the hook.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a playlist with the waiting id and a valid pending index is taken; any
                // other load, or one arriving after the request was cleared, changes nothing.
                if (loaded.id != null && loaded.id.equals(service.pendingPlaylistId) && loaded.isValidIndex(service.pendingIndex)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(loaded);
                    service.play(service.pendingIndex);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = new WeakReference<>(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The channel is created once here, so that from API 26 the notification that setState
        // posts has a channel to go to.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through every branch and only returns.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // -1 when no index is given; play then treats it as naming no track and starts from
            // playlist.next.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // A request for a playlist this service doesn't hold waits until the manager has
            // loaded it.
            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                try {
                    // Asks the manager to load the playlist; if the PendingIntent was cancelled,
                    // the waiting request is dropped.
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlaylistId = null;
                }
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // previous returning false leaves the current track playing untouched.
            if (playlist != null && playlist.previous()) {
                prepare(playlist.getCurrentItem());
            }
        } else if (ACTION_NEXT.equals(action)) {
            advance(Playlist.AdvanceReason.MANUAL);
        }
        // After being killed, the service is not recreated until a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cleared only if the reference still points to this instance, so a newer instance's
        // reference survives.
        if (running != null && running.get() == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Resumes the paused track when asked for it again; otherwise prepares the track at index, or
     * the first track in play order when index names none.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // A paused track resumes in place only when the index asked for is the current one and the
        // playlist still holds the same item; otherwise it is prepared again from the start.
        if (state == PlaybackState.Paused && index == playlist.getCurrentIndex() && AudioItem.areSame(currentItem, playlist.getCurrentItem())) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        // An index the playlist rejects makes it move to its next track in play order; if there is
        // none, nothing happens.
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (!playlist.next(Playlist.AdvanceReason.MANUAL)) {
            return;
        }
        prepare(playlist.getCurrentItem());
    }

    private void advance(Playlist.AdvanceReason reason) {
        if (playlist != null && playlist.next(reason)) {
            prepare(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    private void prepare(AudioItem item) {
        // Each track gets a fresh MediaPlayer, so the old one is released first and prepared goes
        // false.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        boolean resolving = false;
        try {
            if (item.isAsset()) {
                // Asset tracks sit under the playlist's folder in the assets.
                AssetFileDescriptor fd = getAssets().openFd(item.assetPath(playlist.folder));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player has taken the descriptor by now, so it can be closed here.
                fd.close();
                streaming = false;
            } else {
                // A track the audio cache holds plays from its file.
                String cached = getCachedFile(item.uri);
                // Cached file: played from disk with streaming false. Not cached: the uri is
                // streamed, except that a live stream's playlist address is left unset and
                // resolved first.
                streaming = cached == null;
                resolving = streaming && item.type.isLiveStream();
                if (!resolving) {
                    player.setDataSource(streaming ? item.uri : cached);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Returning here skips the Preparing state and the track-changed broadcasts; fail has
            // already released the player.
            fail(e.getMessage());
            return;
        }
        // currentItem is already set, so the notification built here and the now-playing text both
        // name the new track.
        setState(PlaybackState.Preparing);
        broadcastManager.sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcastManager.sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        if (resolving) {
            resolveStream(player, item.uri);
        } else {
            // Preparing asynchronously keeps network reads off the main thread; onPrepared or
            // onError follows.
            player.prepareAsync();
        }
    }

    /**
     * A live stream's .pls or .m3u address names the stream itself; it is read off the main thread
     * and the stream handed to mp, unless another track has been asked for meanwhile.
     */
    private void resolveStream(final MediaPlayer mp, final String uri) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return ResolveCallback.resolve(uri);
                } catch (IOException e) {
                    // The IOException is returned as the result, since doInBackground cannot throw
                    // it; onPostExecute rethrows it on the main thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object stream) {
                // A later prepare, stop or fail releases and replaces player, so a result for an
                // older player is dropped.
                if (mp != player) {
                    return;
                }
                try {
                    if (stream instanceof IOException) {
                        throw (IOException) stream;
                    }
                    mp.setDataSource((String) stream);
                    mp.prepareAsync();
                } catch (IOException | RuntimeException e) {
                    fail(e.getMessage());
                }
            }
        }.execute();
    }

    private void pause() {
        // Only a playing track pauses; a PAUSE sent while preparing is ignored.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail(String message) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // The player's message, when there is one, follows the localized text after a space.
        String text = getString(R.string.error_playing_track);
        broadcastManager.sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message != null ? text + " " + message : text));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A startPosition of zero or less starts from the beginning; it is cleared after one use,
        // so only the next prepared track seeks.
        if (resumeOnPrepare && startPosition > 0) {
            mp.seekTo(startPosition);
        }
        startPosition = 0;
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        advance(Playlist.AdvanceReason.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion and advance.
        fail(null);
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist carries the state too, so whoever reads it sees the same state as the
            // service.
            playlist.playerState = newState;
        }
        broadcastManager.sendBroadcast(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, 0));
        // Stopping removes the notification; any other state posts it again as a foreground
        // service with the current title and buttons.
        if (newState == PlaybackState.Stopped) {
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    /**
     * Tapping the notification reopens the screen that owns the playlist; its buttons control
     * playback.
     */
    private android.app.Notification buildNotification() {
        String owner = playlist == null ? null : playlist.owner;
        // A playlist with no owner opens the app's launch screen instead.
        Intent open = owner != null
                ? new Intent().setClassName(this, owner)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        open.putExtra("fromNotification", true).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Anything but Paused, including Preparing, shows the pause button.
        boolean playing = state != PlaybackState.Paused;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_previous, getString(R.string.previous), actionIntent(ACTION_PREVIOUS, 1))
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, getString(playing ? R.string.pause : R.string.play),
                        actionIntent(playing ? ACTION_PAUSE : ACTION_PLAY, 2))
                .addAction(R.drawable.ic_next, getString(R.string.next), actionIntent(ACTION_NEXT, 3))
                .addAction(R.drawable.ic_stop, getString(R.string.stop), actionIntent(ACTION_STOP, 4))
                .build();
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(action, null, this, AudioService.class);
        // The current index goes with each action, so PLAY from a paused notification matches
        // play's resume check; FLAG_UPDATE_CURRENT refreshes this extra every time the
        // notification is rebuilt.
        intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setResumeOnPrepare(boolean resumeOnPrepare) {
        this.resumeOnPrepare = resumeOnPrepare;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        // An untitled track shows its uri.
        return currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while the track comes over the network rather than from a file.
     */
    public boolean isStreaming() {
        return streaming;
    }

    /**
     * -1 while no track is prepared.
     */
    public int getCurrentPosition() {
        // Reads the player only once it is prepared, since before that the player is either absent
        // or not yet ready.
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int millis) {
        if (prepared) {
            player.seekTo(millis);
            // Listeners hear of a seek only when one was actually made on a prepared player.
            broadcastManager.sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, millis));
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        // The field keeps the mode while there is no playlist; setRepeatMode writes both, so the
        // mode carries over to a playlist set later only if set again.
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // With no playlist the order is reported as sequential.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }
}
