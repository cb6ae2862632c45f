/*
 * Runs AudioCacheService's jobs under Robolectric and checks what each one leaves behind. Each
 * test starts the service with an action intent built from the package prefix and lets the
 * ServiceHost run it. It then checks the local broadcasts the receiver collected, the files on
 * disk and the service's cache map. A loopback HttpServer on a free port serves three paths: a
 * playable body, an HTML page, and a body that stalls halfway until the test releases it. setUp
 * registers the receiver before any service starts, and tearDown unregisters it, destroys the
 * services and then stops the server.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowEnvironment;

/** The audio cache jobs, each started by AudioCacheService's own intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Every action, broadcast and extra name is P plus a suffix, such as P +
     * "AudioCache.action.DOWNLOAD", so a change to the package name changes all of them at once.
     */
    private static final String P = "com.ixlerel.dev291430.app1170589.";
    /**
     * The bytes are only text. The download is judged by the Content-Type header the server sends,
     * so the file is saved as audio, and the test can compare it byte for byte.
     */
    private static final byte[] AUDIO = "ID3 not really an mp3, but audio/mpeg all the same".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    /**
     * The receiver appends each broadcast in arrival order, and broadcast() returns the earliest
     * match, so a repeated action is read from its first instance.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * slowRequested opens once the slow handler has flushed its first half, and slowRelease lets
     * it send the rest. Between the two, a cancel reaches a download that has bytes in flight.
     */
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Robolectric reports external storage as mounted for each test, since the cache directory
        // the service hands out is checked against real files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, so base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> send(exchange, "audio/mpeg", AUDIO, null));
        server.createContext("/page.mp3", exchange -> send(exchange, "text/html; charset=utf-8", "<html></html>".getBytes(), null));
        server.createContext("/slow.mp3", exchange -> send(exchange, "audio/mpeg", AUDIO, slowRelease));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        // The filter takes the five AudioCache broadcasts plus FileDownloader's CANCELLED. An
        // intent filter must list every category an intent carries, hence CATEGORY_DEFAULT.
        for (String action : new String[] {"DOWNLOADED", "DELETED", "SAVED", "LOADED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        host.destroyAll();
        server.stop(0);
    }

    /** Sends half of body, waits for release when one is given, then sends the rest. */
    private void send(HttpExchange exchange, String type, byte[] body, CountDownLatch release) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The full length is declared up front, so the client expects all the bytes and cannot
        // finish the download on the first half alone.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // The first half is flushed before any wait, so the client has started reading when
            // the handler blocks.
            out.write(body, 0, body.length / 2);
            out.flush();
            if (release != null) {
                slowRequested.countDown();
                // The wait is capped at 10 s, and the second half is written even when the latch
                // was never released.
                release.await(10, TimeUnit.SECONDS);
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (InterruptedException e) {
            // An HttpHandler may only throw IOException, so an interrupted wait is wrapped in one.
            throw new java.io.IOException(e);
        }
    }

    /**
     * Builds an explicit intent for AudioCacheService with one optional string extra, and has the
     * host deliver it once. It returns the live service, so tests can read its map before or after
     * draining.
     */
    private AudioCacheService start(String action, String extra, String value) throws Exception {
        Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        if (extra != null) {
            intent.putExtra(P + "extra." + extra, value);
        }
        app.startService(intent);
        host.deliver();
        return host.get(AudioCacheService.class);
    }

    /**
     * Returns null when no broadcast with that action arrived, which the cancel test uses to
     * assert that DOWNLOADED and ERROR never came.
     */
    private Intent broadcast(String action) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + action)) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void downloadFetchesIntoTheCacheFolderMarksItCachedAndFiresTheAutoplayIntent() throws Exception {
        String uri = base + "/track.mp3";
        Intent download = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        download.putExtra(P + "extra.FROM_URI", uri);
        download.putExtra(P + "extra.AUTOPLAY", true);
        // The PendingIntent wraps a plain broadcast, and the test later finds its action among the
        // application's sent broadcasts.
        download.putExtra(P + "extra.AUTOPLAY_INTENT", PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE));
        app.startService(download);
        host.drain();

        AudioCacheService service = host.get(AudioCacheService.class);
        String path = broadcast("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertEquals(service.getFilePath(uri), path);
        assertTrue(path.startsWith(service.getCacheDirectory() + "/"));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(service.isCached(uri));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(uri).state);
        // LocalBroadcastManager broadcasts are not recorded by the shadow application, so index 0
        // here is the autoplay broadcast.
        assertEquals("test.AUTOPLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Asked again, the cached track is not fetched, and no download notification stays up.
        start("DOWNLOAD", "FROM_URI", uri);
        host.drain();
        // The second DOWNLOAD for an already cached URI must leave the service out of the
        // foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void downloadRefusesAnHtmlPageWithAnErrorBroadcast() throws Exception {
        String uri = base + "/page.mp3";
        AudioCacheService service = start("DOWNLOAD", "FROM_URI", uri);
        host.drain();

        // The refusal names the content type it got, the item ends in ERROR, and no partial file
        // is left at the path the service had planned.
        assertTrue(broadcast("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        assertEquals(CacheItem.CacheState.ERROR, service.getItem(uri).state);
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String uri = base + "/track.mp3";
        AudioCacheService service = start("DOWNLOAD", "FROM_URI", uri);
        host.drain();
        String path = service.getFilePath(uri);
        assertTrue(new File(path).exists());

        start("DELETE", "FROM_URI", uri);
        // The test waits for the DELETED broadcast itself rather than for a single drain.
        host.runUntil(() -> broadcast("AudioCache.broadcast.DELETED") != null);

        assertEquals(path, broadcast("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void saveCacheWritesTheMapThatLoadCacheReadsBack() throws Exception {
        String uri = base + "/track.mp3";
        AudioCacheService service = start("START", null, null);
        service.setItemKeep(uri, true);
        // Progress 42 and state DOWNLOADED are set directly, so the reload below can prove that
        // both survive a save.
        service.setItemProgressState(uri, 42, CacheItem.CacheState.DOWNLOADED);
        start("SAVE_CACHE", "FILENAME", "saved_cache.dat");
        host.drain();
        assertEquals("saved_cache.dat", broadcast("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        // Destroying the service and clearing the in-memory map stored under the file name means
        // the values checked after LOAD_CACHE can only come from the file on disk.
        host.destroyAll();
        AudioCacheService.putMap("saved_cache.dat", null);
        start("LOAD_CACHE", "FILENAME", "saved_cache.dat");
        host.drain();

        AudioCacheMap loaded = AudioCacheService.getMap("saved_cache.dat");
        assertTrue(loaded.isCached(uri));
        assertEquals(42, loaded.getItem(uri).progress);
        assertEquals(CacheItem.CacheState.DOWNLOADED, loaded.getState(uri));
    }

    @Test
    public void mergeAndDeleteFoldsAnOlderCacheFileIntoTheCurrentOne() throws Exception {
        AudioCacheMap old = new AudioCacheMap();
        old.setPath("old-uri", "/cache/old.mp3");
        old.setCached("old-uri", true);
        // The older map is written to disk under its own name with one cached entry, which the
        // merge must bring in along with its path.
        old.saveFile(app, "old_cache.dat", null);
        AudioCacheService service = start("START", null, null);
        service.setItemKeep("first-uri", true);
        // first-uri is set before audio_cache.dat is selected and is still cached after the merge,
        // so the entries of the map in use carry over.
        service.selectFile("audio_cache.dat");
        service.setItemKeep("new-uri", true);

        service.startMergeAndDelete("old_cache.dat");
        // The merge is done once its delete step has removed old_cache.dat from the app's files.
        host.runUntil(() -> !app.getFileStreamPath("old_cache.dat").exists());

        assertEquals("old_cache.dat", broadcast("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(service.isCached("old-uri"));
        assertEquals("/cache/old.mp3", service.getFilePath("old-uri"));
        assertTrue(service.isCached("new-uri"));
        assertTrue(service.isCached("first-uri"));
        // No map is left stored under the old file name after the merge.
        assertNull(AudioCacheService.getMap("old_cache.dat"));
    }

    @Test
    public void aDownloadFinishedAfterSwitchingFilesIsRecordedInItsOwnFileByTheUpdater() throws Exception {
        String uri = base + "/track.mp3";
        AudioCacheService service = start("START", null, null);
        service.selectFile("first_cache.dat");
        start("DOWNLOAD", "FROM_URI", uri);
        // The path is read while first_cache.dat is selected, before the switch that the download
        // must not follow.
        String path = service.getFilePath(uri);
        service.selectFile("second_cache.dat");
        host.drain();

        AudioCacheMap first = new AudioCacheMap();
        // A fresh map read from disk proves that the updater wrote the result into the file that
        // was selected when the download began.
        first.verifyFile(app, "first_cache.dat", null);
        assertTrue(first.isCached(uri));
        assertEquals(path, first.getFilePath(uri));
        assertEquals(CacheItem.CacheState.DOWNLOADED, first.getState(uri));
        assertEquals(path, broadcast("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = base + "/slow.mp3";
        AudioCacheService service = start("DOWNLOAD", "FROM_URI", uri);
        // Waits until the server has sent the first half, so the download is mid-body when the
        // cancel arrives.
        assertTrue(slowRequested.await(10, TimeUnit.SECONDS));
        // Runs whatever the download has posted to the main thread so far, before the cancel.
        shadowOf(Looper.getMainLooper()).idle();

        service.cancelDownload(uri);
        host.deliver();
        // The server is released only after the cancel has been delivered, so the body cannot
        // complete first.
        slowRelease.countDown();
        host.drain();

        assertEquals(uri, broadcast("FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        assertNull(broadcast("AudioCache.broadcast.DOWNLOADED"));
        assertNull(broadcast("AudioCache.broadcast.ERROR"));
        // A cancelled download ends in the CANCELLED state, with neither a success nor an error
        // broadcast, and its partial file removed.
        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(uri).state);
        assertFalse(new File(service.getFilePath(uri)).exists());
    }
}
