package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final ServiceHost host = new ServiceHost();
    private AudioService service;
    private Audioplayer_1612619340_5467fd0cb2 activity;

    @Before
    public void openScreen() throws Exception {
        // Every track is a 5 s file to the shadowed MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        service = host.bind(AudioService.class);
        activity = start();
    }

    private Audioplayer_1612619340_5467fd0cb2 start() throws Exception {
        Audioplayer_1612619340_5467fd0cb2 screen = Robolectric.buildActivity(Audioplayer_1612619340_5467fd0cb2.class).setup().get();
        host.drain();
        return screen;
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        host.drain();
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        host.drain();
    }

    @Test
    public void listsThePlaylistAndPlaysATappedRowWithTimesAndSeekBarFollowing() throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Evening Tone", ((TextView) row(1).findViewById(R.id.row_title)).getText().toString());

        row(1).performClick();
        host.drain();

        assertTrue(service.isPlaying());
        assertEquals("Evening Tone", service.getCurrentItem().title);
        assertEquals("Evening Tone", text(R.id.track_title));
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("0:02", text(R.id.time_current));
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void transportButtonsAndMenuDriveTheService() throws Exception {
        row(0).performClick();
        host.drain();

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Morning Tone", service.getCurrentItem().title);

        click(R.id.next);
        assertEquals("Evening Tone", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Morning Tone", service.getCurrentItem().title);

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        host.drain();
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("0:03", text(R.id.time_current));

        click(R.id.stop);
        assertTrue(service.isStopped());
        row(1).performClick();
        host.drain();
        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatCycleWithToastsAndAreKeptAcrossARestart() throws Exception {
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());

        menu(R.id.repeat_mode_off);
        menu(R.id.shuffle_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        menu(R.id.repeat_mode_single);

        activity.finish();
        activity = start();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToCurrentTrackShowsItsToast() throws Exception {
        menu(R.id.goto_current_track);
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsAndContextMenuShareSendTheTrack() throws Exception {
        row(0).performClick();
        host.drain();
        menu(R.id.share);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Morning Tone", sent.getStringExtra(Intent.EXTRA_TEXT));

        ContextMenuBuilder contextMenu = new ContextMenuBuilder(activity);
        row(2).createContextMenu(contextMenu);
        MenuItem share = null;
        for (int i = 0; i < contextMenu.size(); i++) {
            if (contextMenu.getItem(i).getGroupId() == 4) {
                share = contextMenu.getItem(i);
            }
        }
        activity.onContextItemSelected(share);
        sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Listening to Remote Tone http://127.0.0.1:47615/audio/remote.wav", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
