/*
 * Drives the audio player screen through PlayerScreen, which binds the real AudioService and opens
 * the activity. Each test then checks the service's state, the visible text, the foreground
 * notification, toasts and the share intents sent. The shadowed MediaPlayer gives every track 5000
 * ms, so the times shown follow from that figure. Rows 0 to 3 are Morning Tone, Evening Tone,
 * Remote Tone and Local Radio.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private PlayerScreen screen;
    /**
     * The same bound service outlives screen.open(), so a reopened screen shows the state the
     * service kept.
     */
    private AudioService service;

    @Before
    public void openScreen() throws Exception {
        screen = new PlayerScreen();
        service = screen.service;
    }

    @Test
    public void listsThePlaylistAndPlaysATappedRowWithTimesAndSeekBarFollowing() throws Exception {
        RecyclerView list = screen.activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Evening Tone", ((TextView) screen.row(1).findViewById(R.id.row_title)).getText().toString());

        screen.tapRow(1);

        assertTrue(service.isPlaying());
        assertEquals("Evening Tone", service.getCurrentItem().title);
        assertEquals("Evening Tone", screen.text(R.id.track_title));
        // 5000 ms is 5 s, with 0 hours and 0 minutes, so TimeFormatter gives "0:05".
        assertEquals("0:05", screen.text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.pause).getVisibility());
        // After 2100 ms of main-looper time the position is 2100 ms, and 2100 / 1000 = 2 s gives
        // "0:02".
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("0:02", screen.text(R.id.time_current));
        // The seek bar's maximum is the duration in milliseconds, not in seconds.
        assertEquals(5000, ((SeekBar) screen.activity.findViewById(R.id.seekbar)).getMax());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(4, notification.actions.length);
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification reopens the player activity and marks the intent with
        // fromNotification.
        assertEquals(Audioplayer_1612619340_5467fd0cb2.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void aRemoteTrackTheCacheHoldsPlaysFromItsFile() throws Exception {
        File file = File.createTempFile("remote", ".wav");
        AudioCacheMap cache = new AudioCacheMap();
        // The cache entry is keyed by the remote track's URI and points at a local temp file,
        // stored under the file name the service reads.
        cache.setCached("http://127.0.0.1:47615/audio/remote.wav", true);
        cache.setPath("http://127.0.0.1:47615/audio/remote.wav", file.getPath());
        AudioCacheService.putMap("audio_cache.dat", cache);

        screen.tapRow(2);

        assertTrue(service.isPlaying());
        // The track plays, but from the cached file instead of a stream.
        assertFalse(service.isStreaming());
        // The map is static and shared, so it is cleared for the tests that run after.
        AudioCacheService.putMap("audio_cache.dat", null);
    }

    @Test
    public void transportButtonsAndMenuDriveTheService() throws Exception {
        screen.tapRow(0);

        screen.click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.play).getVisibility());
        screen.click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Morning Tone", service.getCurrentItem().title);

        screen.click(R.id.next);
        assertEquals("Evening Tone", screen.text(R.id.track_title));
        screen.click(R.id.prev);
        assertEquals("Morning Tone", service.getCurrentItem().title);

        SeekBar seekBar = screen.activity.findViewById(R.id.seekbar);
        // The listener is called as a user drag would call it (fromUser true); 3000 ms then shows
        // as "0:03".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        screen.host.drain();
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("0:03", screen.text(R.id.time_current));

        screen.click(R.id.stop);
        assertTrue(service.isStopped());
        screen.tapRow(1);
        screen.menu(R.id.stop);
        assertTrue(service.isStopped());
        // Stopping from the menu also clears the title shown.
        assertEquals("", screen.text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatCycleWithToastsAndAreKeptAcrossARestart() throws Exception {
        screen.click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        // Repeat cycles from off to one track ("current song") and then to all tracks, each step
        // with its own toast.
        screen.click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        screen.click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());

        screen.menu(R.id.repeat_mode_off);
        screen.menu(R.id.shuffle_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        screen.menu(R.id.repeat_mode_single);

        screen.activity.finish();
        // Finishing and reopening builds a new activity against the same service, which must keep
        // ONE_TRACK and SEQUENTIAL.
        screen.open();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        // From ONE_TRACK, the next tap moves on to all songs, as in the cycle above.
        screen.click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToCurrentTrackShowsItsToast() throws Exception {
        screen.menu(R.id.goto_current_track);
        // No row was tapped, so there is no current track to go to.
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsAndContextMenuShareSendTheTrack() throws Exception {
        screen.tapRow(0);
        screen.menu(R.id.share);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Morning Tone", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The entry with group id 4 shares the row. For the remote track the text gets the URI
        // after the title, while the options-menu share above for a local track has the title
        // only.
        assertTrue(screen.contextMenu(2, 4));
        sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Listening to Remote Tone http://127.0.0.1:47615/audio/remote.wav", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
