/*
 * Checks the Track info dialog for each kind of row: tag data read from a bundled asset or a
 * remote URI, a live stream's playlist title and station status, the fallbacks when fetching
 * fails, and cancelling the fetch from its progress dialog. Tags come from
 * ShadowMediaMetadataRetriever entries keyed by DataSource, and the live stream from two local
 * HttpServers: one on the fixed port naming the stream in radio.pls, one serving the station's
 * status page. showInfo picks the menu item and runs the ServiceHost until the info dialog is up;
 * text and shown read its views.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * The address of the remote row; registering metadata under this URI is what the app's
     * retriever reads.
     */
    private static final String REMOTE = "http://127.0.0.1:47615/audio/remote.wav";
    /**
     * Context menu item id of Track info.
     */
    private static final int TRACK_INFO = 6;

    private PlayerScreen screen;
    private HttpServer server;
    private HttpServer station;
    /**
     * Lets the cancel test keep the status request waiting until the task has been cancelled;
     * counted down once by the test or by tearDown.
     */
    private final CountDownLatch statusRelease = new CountDownLatch(1);
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean holdStatus;

    @Before
    public void openScreen() throws Exception {
        // An asset's file descriptor is named by where the track starts in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Opened after the transform is set, so the app's asset data sources are named the same
        // way as the test's.
        screen = new PlayerScreen();
    }

    @After
    public void stopServer() {
        // Releasing the latch first frees a status handler still blocked on it before the servers
        // stop.
        statusRelease.countDown();
        for (HttpServer running : new HttpServer[] {server, station}) {
            if (running != null) {
                running.stop(0);
            }
        }
    }

    /** The playlist's server names the stream in radio.pls; the station's own server has its 7.html status page. */
    private void startStation() throws IOException {
        // Port 0 gives a free port, read back when radio.pls is built.
        station = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        station.createContext("/7.html", exchange -> {
            if (holdStatus) {
                try {
                    statusRelease.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            send(exchange, "<html><body>12,1,30,100,9,128,Band - Song, Live</body></html>");
        });
        station.start();
        // The fixed port matches the address the live-stream row fetches its playlist from.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47615), 0);
        server.createContext("/radio.pls", exchange -> send(exchange, "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:"
                + station.getAddress().getPort() + "/live\nTitle1=Local Radio\n"));
        server.start();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Picks Track info on a row and waits for the info dialog. */
    private View showInfo(int row) throws Exception {
        screen.contextMenu(row, TRACK_INFO);
        // The loop waits for the support AlertDialog, not the ProgressDialog shown while the fetch
        // runs, and checks it is showing.
        screen.host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    private static String text(View info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static boolean shown(View info, int heading, int line, int text) {
        // Heading, separator line and text of one field must share a visibility; this returns
        // whether the field is shown.
        int visibility = info.findViewById(heading).getVisibility();
        assertEquals(visibility, info.findViewById(line).getVisibility());
        assertEquals(visibility, info.findViewById(text).getVisibility());
        return visibility == View.VISIBLE;
    }

    @Test
    public void aBundledTrackShowsTheTagsOfItsAssetFile() throws Exception {
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1612619340_5467fd0cb2/playlist_4/morning.wav");
        // Built from the asset's descriptor, start offset and length, so it equals the source the
        // app makes when opening the same asset.
        DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        file.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Sunrise");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Larks");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Dawn");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");

        View info = showInfo(0);

        assertEquals("Sunrise", text(info, R.id.title_text));
        assertEquals("The Larks", text(info, R.id.artist_text));
        assertEquals("Dawn", text(info, R.id.album_text));
        assertEquals("2019", text(info, R.id.year_text));
        assertEquals("A short tone bundled with the app.", text(info, R.id.description_text));
        assertTrue(shown(info, R.id.year_heading, R.id.year_line, R.id.year_text));
        // A bundled track has no station, so the station section stays hidden.
        assertFalse(shown(info, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text));
    }

    @Test
    public void aRemoteTrackShowsTheTagsReadByItsUri() throws Exception {
        DataSource source = DataSource.toDataSource(REMOTE);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Far Away");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");

        View info = showInfo(2);

        // The title is shown even though no title tag was registered for this URI.
        assertEquals("Remote Tone", text(info, R.id.title_text));
        assertEquals("Far Away", text(info, R.id.artist_text));
        assertEquals("2001", text(info, R.id.year_text));
        // No album tag was registered, so the album field is hidden.
        assertFalse(shown(info, R.id.album_heading, R.id.album_line, R.id.album_text));
    }

    @Test
    public void aLiveStreamPlaysTheStreamItsPlaylistNamesAndShowsItsStationStatus() throws Exception {
        startStation();
        screen.tapRow(3);
        // Playing takes a background fetch of radio.pls, so the test runs the host until the
        // service reports playing.
        screen.host.runUntil(() -> screen.service.isPlaying());
        MediaPlayer player = ReflectionHelpers.getField(screen.service, "player");
        // The player plays the stream URL that radio.pls names, not the playlist address.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + station.getAddress().getPort() + "/live"),
                shadowOf(player).getDataSource());

        View info = showInfo(3);

        String nl = System.getProperty("line.separator");
        // The playlist's title, a blank line, then the current song from the status page.
        assertEquals("Local Radio" + nl + nl + "Band - Song, Live", text(info, R.id.title_text));
        assertEquals("The station is on the air" + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 30" + nl
                + "Maximum listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
        assertEquals("A live stream.", text(info, R.id.description_text));
        assertFalse(shown(info, R.id.artist_heading, R.id.artist_line, R.id.artist_text));
    }

    @Test
    public void aFailedFetchOrADownServerFallsBackToTitleAndDescription() throws Exception {
        // The retriever throws for the remote URI, so the dialog keeps only the row's own title
        // and description.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(REMOTE), new IllegalArgumentException("unreadable"));
        View info = showInfo(2);
        assertEquals("Remote Tone", text(info, R.id.title_text));
        assertEquals("A tone served over HTTP.", text(info, R.id.description_text));
        assertFalse(shown(info, R.id.artist_heading, R.id.artist_line, R.id.artist_text));
        // A new screen: the host prepares an activity's dialog only when it first creates it.
        screen.activity.finish();
        screen.open();

        // No servers run in this test, so neither the playlist nor the status page can be fetched.
        info = showInfo(3);
        assertEquals("Local Radio", text(info, R.id.title_text));
        assertEquals("A live stream.", text(info, R.id.description_text));
        assertFalse(shown(info, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text));

        // Nor can the stream's playlist be read to play it.
        screen.tapRow(3);
        screen.host.runUntil(() -> screen.text(R.id.track_title).startsWith("Unable to play this track."));
        // Playback failing leaves the service stopped rather than playing.
        assertTrue(screen.service.isStopped());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        // Makes the status page wait on the latch so the fetch is still running when the dialog is
        // cancelled.
        holdStatus = true;
        startStation();
        screen.contextMenu(3, TRACK_INFO);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Kept before cancelling, because the activity clears its field once the task ends.
        AsyncTask<?, ?, ?> task = screen.activity.trackInfoTask;

        progress.cancel();
        screen.host.drain();
        // Released only after the cancel, so the blocked request finishes and the task can end
        // cancelled.
        statusRelease.countDown();
        screen.host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(task.isCancelled());
        assertFalse(progress.isShowing());
        assertNull(screen.activity.trackInfoTask);
        // The cancelled task shows no info dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }
}
