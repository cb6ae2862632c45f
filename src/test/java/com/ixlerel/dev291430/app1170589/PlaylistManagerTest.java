/*
 * Runs the playlist manager's EXPAND, LOAD, SAVE and CANCEL jobs through its own intents. Every
 * intent names the same playlist file. A loopback server on port 47615 serves an RSS feed whose
 * episodes come from the episodes field, and its answer can be held back with feedRelease. The
 * receiver turns each broadcast into a short string, and the status is read back with getStatus.
 * The last test opens the real player screen and checks the first expansion, a reload from the
 * saved file, and the refresh menu's progress view.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist manager's jobs through its own intents, and the screen's expandable-playlist path. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * FILE is the saved playlist's name in the app's files, and FOLDER is the id an expanded
     * playlist must carry.
     */
    private static final String FILE = "Audioplayer_1612619340_5467fd0cb2_playlist.json";
    private static final String FOLDER = "Audioplayer_1612619340_5467fd0cb2/playlist_4";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    /** Each broadcast as its action's last part, with its status when it has one. */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_STATUS);
            // An action ending in PLAYLIST_NOT_LOADED, with status NOT_FOUND, is stored as
            // "PLAYLIST_NOT_LOADED NOT_FOUND"; a broadcast without a status keeps only the action
            // part.
            broadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1) + (status != null ? " " + status : ""));
        }
    };
    private final CountDownLatch feedRequested = new CountDownLatch(1);
    /**
     * Both fields are written on the test thread and read on the server's thread. A null
     * feedRelease lets the feed answer at once.
     */
    private volatile CountDownLatch feedRelease;
    private volatile String episodes = "One,Two";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The episode URIs the tests expect, and the remote track's URI, all name port 47615, so
        // this server cannot take a free port; create throws if the port is already in use.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47615), 0);
        server.createContext("/podcast.xml", exchange -> {
            // The count-down comes before any wait, so a test knows the request arrived even while
            // the answer is held.
            feedRequested.countDown();
            try {
                if (feedRelease != null) {
                    feedRelease.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            StringBuilder feed = new StringBuilder("<rss><channel><title>Tones Cast</title>");
            for (String name : episodes.split(",")) {
                feed.append("<item><title>Episode ").append(name).append("</title><description>About ").append(name)
                        .append("</description><enclosure url=\"http://127.0.0.1:47615/audio/").append(name)
                        .append(".wav\" type=\"audio/wav\"/></item>");
            }
            byte[] body = feed.append("</channel></rss>").toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // The four PLAYLIST_ broadcasts and ERROR all hang off the manager's action prefix.
        for (String action : new String[] {"SAVED", "NOT_LOADED", "LOADED", "EXPANDED"}) {
            filter.addAction(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_" + action);
        }
        filter.addAction(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        host.destroyAll();
        server.stop(0);
    }

    private Intent intent(String action) {
        // Each job gets FILE as its file name, so loads, saves and expansions all act on one file.
        Intent intent = new Intent(action, null, app, Audioplayer_1612619340_5467fd0cb2_PlaylistManager.class);
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_FILENAME, FILE);
        return intent;
    }

    /** EXPAND as the screen sends it: the manager's current playlist is the empty one of the screen's folder. */
    private Intent expand(boolean save) {
        // The empty playlist's path becomes the id of the expanded playlist, which the first test
        // checks against FOLDER.
        Playlist.PlaylistExpander empty = new Playlist.PlaylistExpander(app);
        empty.path = FOLDER;
        Audioplayer_1612619340_5467fd0cb2_PlaylistManager.setCurrentPlaylist(empty.build());
        Intent intent = intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_EXPAND);
        // The four resource arrays give each track's file, title, description and type.
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1612619340_5467fd0cb2_track_files);
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1612619340_5467fd0cb2_track_titles);
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1612619340_5467fd0cb2_track_descriptions);
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1612619340_5467fd0cb2_track_types);
        // With save set, PLAYLIST_SAVED follows PLAYLIST_EXPANDED; with it clear, the expansion is
        // not saved.
        intent.putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, save);
        return intent;
    }

    private Intent load(long maxAgeMillis) {
        return intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_LOAD)
                .putExtra(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
    }

    /**
     * Clearing first leaves in broadcasts only what this job sent.
     */
    private void run(Intent intent) throws Exception {
        broadcasts.clear();
        app.startService(intent);
        host.drain();
    }

    private static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            titles.add(playlist.getItem(i).title);
        }
        return titles;
    }

    private PlaylistStatus status() {
        return Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getStatus(app);
    }

    @Test
    public void expandReplacesTheFeedByItsEpisodesAndSavesThePlaylist() throws Exception {
        run(expand(true));

        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts);
        Playlist expanded = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
        // The four resource tracks come first, then the feed's episodes in feed order, so Episode
        // Two sits at index 5.
        assertEquals(List.of("Morning Tone", "Evening Tone", "Remote Tone", "Local Radio", "Episode One", "Episode Two"), titles(expanded));
        AudioItem episode = expanded.getItem(5);
        assertEquals("http://127.0.0.1:47615/audio/Two.wav", episode.uri);
        assertEquals(AudioItem.Type.URL, episode.type);
        // The episode's album is the feed's channel title.
        assertEquals("Tones Cast", episode.album);
        assertEquals(FOLDER, expanded.id);
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void loadGivesTheSavedPlaylistWhenFreshAndNothingWhenStaleOrMissing() throws Exception {
        // Before anything is saved the file does not exist, and the load reports NOT_FOUND.
        run(load(86400000L));
        assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts);
        assertEquals(PlaylistStatus.NOT_FOUND, status());

        run(expand(true));
        Playlist saved = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
        run(load(86400000L));
        assertEquals(List.of("PLAYLIST_LOADED"), broadcasts);
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
        // A load builds a new playlist object equal in content and id to the one saved.
        assertNotSame(saved, loaded);
        assertTrue(loaded.contentEquals(saved));
        assertEquals(saved.id, loaded.id);

        Thread.sleep(20);
        // After 20 ms the file is older than the 10 ms limit, so the load reports STALE instead of
        // loading.
        run(load(10));
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), broadcasts);
        assertEquals(PlaylistStatus.STALE, status());
        // The manager's own loadIntent still loads that same file, which is now past the 10 ms
        // age.
        run(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.loadIntent(app, FILE));
        assertEquals(List.of("PLAYLIST_LOADED"), broadcasts);
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        feedRelease = new CountDownLatch(1);
        Intent expand = expand(false);
        // Read after expand() has set the empty playlist as current, so a cancelled expansion must
        // leave exactly this playlist in place.
        Playlist original = Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist();
        app.startService(expand);
        host.deliver();
        // The expansion is now waiting on the held feed request.
        assertTrue(feedRequested.await(10, TimeUnit.SECONDS));

        app.startService(intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_CANCEL));
        host.deliver();
        // The feed is released after the cancel, so it cannot finish before the cancel has been
        // handled.
        feedRelease.countDown();
        host.drain();

        assertEquals(List.of("ERROR CANCELLED_EXPANDING"), broadcasts);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(original, Audioplayer_1612619340_5467fd0cb2_PlaylistManager.getCurrentPlaylist());

        // A cancel that comes before the expansion has started ends it with one error, as cancelled.
        host.destroyAll();
        // This expansion is only queued, not delivered, when run() sends the cancel, and
        // feedRelease is already open, so the feed would not block.
        app.startService(expand(false));
        run(intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_CANCEL));
        assertEquals(List.of("ERROR CANCELLED_EXPANDING"), broadcasts);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void anUnreadableFileOrAMissingPlaylistEndsInItsErrorStatus() throws Exception {
        try (OutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            // Truncated JSON makes the load fail with ERROR_LOADING, unlike a missing file.
            out.write("{\"tracks\": [".getBytes("UTF-8"));
        }
        run(load(86400000L));
        assertEquals(List.of("PLAYLIST_NOT_LOADED ERROR_LOADING"), broadcasts);

        Audioplayer_1612619340_5467fd0cb2_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist, SAVE fails with ERROR_SAVING.
        run(intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_SAVE));
        assertEquals(List.of("ERROR ERROR_SAVING"), broadcasts);
        // This EXPAND has none of the resource array extras and no current playlist, and it ends
        // in ERROR_EXPANDING.
        run(intent(Audioplayer_1612619340_5467fd0cb2_PlaylistManager.ACTION_EXPAND));
        assertEquals(List.of("ERROR ERROR_EXPANDING"), broadcasts);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
    }

    @Test
    public void theScreenExpandsOrLoadsItsPlaylistAndRefreshExpandsItAgainWithProgressShown() throws Exception {
        PlayerScreen screen = new PlayerScreen();
        RecyclerView list = screen.activity.findViewById(R.id.recycler);
        // The first opening expands the feed of two episodes and saves it, giving six rows.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(PlaylistStatus.SAVED, status());

        episodes = "One,Two,Three";
        screen.activity.finish();
        // The feed now has three episodes, but the reopened screen still shows six rows ending in
        // Episode Two, so it loaded the saved file instead of expanding again.
        screen.open();
        list = screen.activity.findViewById(R.id.recycler);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Episode Two", ((TextView) screen.row(5).findViewById(R.id.row_title)).getText().toString());

        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        shadowOf(screen.activity).clickMenuItem(R.id.refresh);
        // While the refresh job is pending, the menu item shows a ProgressBar as its expanded
        // action view inside the toolbar.
        assertTrue(refresh.isActionViewExpanded());
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        assertEquals(toolbar, refresh.getActionView().getParent());

        screen.host.drain();
        assertFalse(refresh.isActionViewExpanded());
        assertNull(refresh.getActionView().getParent());
        // Once the job is done the progress view is gone, and the list shows the third episode as
        // a seventh row.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Episode Three", ((TextView) screen.row(6).findViewById(R.id.row_title)).getText().toString());
    }
}
