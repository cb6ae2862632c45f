/*
 * Drives the set-as-sound items of the player screen's context menu through each branch a user can
 * reach: write-settings consent, storage permission with and without a rationale, a remote track
 * served over HTTP or taken from the cache, and the refusals shown as toasts. Each test opens a
 * fresh PlayerScreen, picks a row and menu item, answers any dialog or permission request, drains
 * the ServiceHost so started services run, then checks the default sound that RingtoneManager
 * reports and the local broadcasts collected by the receiver. In these tests menu item 1 sets the
 * ringtone, 2 the notification sound and 3 the alarm.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Prefix of the service's broadcast actions and extras, for example P + "ERROR" and P +
     * "RINGTONE_TYPE".
     */
    private static final String P = "com.ixlerel.dev291430.app1170589.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main thread by the receiver, in arrival order, so get(0) is the first
     * broadcast of a test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private HttpServer server;
    private PlayerScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new PlayerScreen();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The receiver only listens for the success and error actions, so an empty list means the
        // service reported neither.
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Puts no cache map under the cache file before each test and again after it, so the map
        // put by the remote-track test does not reach the next test.
        AudioCacheService.putMap(AudioService.CACHE_FILE, null);
        // Storage is granted by default; tests that need the permission flow deny it themselves.
        shadowOf(app).grantPermissions(STORAGE);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        AudioCacheService.putMap(AudioService.CACHE_FILE, null);
        if (server != null) {
            server.stop(0);
        }
    }

    /** What the system's write-settings screen switches for the app. */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private String dialogText() {
        // The message view of the latest dialog, which is the rationale text in these tests.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void clickOk() throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Draining after the click lets any service start or broadcast caused by the button finish
        // before the test asserts.
        screen.host.drain();
    }

    private byte[] asset(String name) throws Exception {
        // Reads the bundled track a row plays, to compare byte for byte with what the media store
        // now serves.
        try (InputStream in = app.getAssets().open("Audioplayer_1612619340_5467fd0cb2/playlist_4/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The default sound of type, as RingtoneManager holds it and the media store serves it. */
    private byte[] defaultSound(int type) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        // On failure the message shows the extras of the first broadcast, such as an error's
        // details, or "null" if nothing was broadcast.
        assertNotNull(String.valueOf(broadcasts.isEmpty() ? null : broadcasts.get(0).getExtras()), uri);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void withoutWriteSettingsTheRationaleOpensTheSettingsScreenAndTheResultSetsTheNotificationSound() throws Exception {
        // MODE_ERRORED makes the app see write-settings access as refused, so picking a sound
        // leads to the rationale dialog instead.
        writeSettings(AppOpsManager.MODE_ERRORED);

        // Row 0, item 2: set the bundled morning track as the notification sound.
        assertTrue(screen.contextMenu(0, 2));
        assertEquals(app.getString(R.string.write_settings_permission_request), dialogText());
        clickOk();
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", started.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), started.intent.getData());
        assertEquals(50, started.requestCode);

        // Access is granted before the result arrives, as it would be after the user switches it
        // on in the settings screen.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        screen.host.drain();

        assertArrayEquals(asset("morning.wav"), defaultSound(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(P + "RINGTONE_SET", broadcasts.get(0).getAction());
        // Defaulting getIntExtra to 0 means a missing extra fails, since TYPE_NOTIFICATION is 2.
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, broadcasts.get(0).getIntExtra(P + "RINGTONE_TYPE", 0));
    }

    @Test
    public void withoutStorageTheRationaleAndRequestFollowAndTheGrantSetsTheAlarm() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        // With a rationale to show, the app explains first and asks for storage only after the OK
        // button.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        assertTrue(screen.contextMenu(1, 3));
        assertEquals("To set a track as a ringtone, notification sound or alarm the app needs to save it to your device's storage.", dialogText());
        clickOk();
        ShadowActivity.PermissionsRequest request = shadowOf(screen.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // The request code is 3, the same as the alarm menu item picked above.
        assertEquals(3, request.requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        screen.activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        screen.host.drain();

        assertArrayEquals(asset("evening.wav"), defaultSound(RingtoneManager.TYPE_ALARM));
        assertEquals(RingtoneManager.TYPE_ALARM, broadcasts.get(0).getIntExtra(P + "RINGTONE_TYPE", 0));
        // Only the chosen type changes: the ringtone stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aRemoteTrackIsCopiedFromTheServerOrTheCacheAndAnUnreachableOneBroadcastsTheError() throws Exception {
        assertTrue(screen.contextMenu(2, 1));
        assertEquals(P + "ERROR", broadcasts.get(0).getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        byte[] served = {1, 2, 3};
        // The same fixed address the remote row names, now served with three bytes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47615), 0);
        server.createContext("/audio/remote.wav", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        assertTrue(screen.contextMenu(2, 1));
        assertArrayEquals(served, defaultSound(RingtoneManager.TYPE_RINGTONE));

        File file = File.createTempFile("remote", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {4, 5});
        AudioCacheMap cache = new AudioCacheMap();
        // Marks the URL as cached at the temp file's path while the server still serves {1, 2, 3},
        // so getting {4, 5} shows the cached copy is used before the network.
        cache.setCached("http://127.0.0.1:47615/audio/remote.wav", true);
        cache.setPath("http://127.0.0.1:47615/audio/remote.wav", file.getPath());
        AudioCacheService.putMap(AudioService.CACHE_FILE, cache);
        assertTrue(screen.contextMenu(2, 1));
        assertArrayEquals(new byte[] {4, 5}, defaultSound(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aLiveStreamNoExternalStorageAndNoPhoneEachShowTheirToast() throws Exception {
        // Row 3, the live stream, refuses the notification item with a toast.
        assertTrue(screen.contextMenu(3, 2));
        assertEquals("A live stream can't be set as the notification sound.", ShadowToast.getTextOfLatestToast());

        // With storage removed even a bundled track can't be saved, so the alarm item is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(screen.contextMenu(0, 3));
        assertEquals("Unable to set the alarm sound: there is no external storage.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Without a rationale the storage permission is asked at once; the phone is gone by the answer.
        shadowOf(app).denyPermissions(STORAGE);
        assertTrue(screen.contextMenu(0, 1));
        assertEquals(1, shadowOf(screen.activity).getLastRequestedPermission().requestCode);
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        screen.activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("This device has no phone, so it has no ringtone.", ShadowToast.getTextOfLatestToast());
        // With no phone the ringtone item now returns false, so the menu does not handle it.
        assertFalse(screen.contextMenu(0, 1));
        screen.host.drain();
        // None of the refused picks started a service that reported success or failure.
        assertTrue(broadcasts.isEmpty());
    }
}
