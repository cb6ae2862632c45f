/*
 * Downloads one file per request on the IntentService worker thread and reports each stage as a
 * local broadcast: DOWNLOADING and PROGRESS, then DOWNLOADED, ERROR or CANCELLED. Every broadcast
 * copies the request intent's extras and adds the source URI, so receivers can match it to their
 * request. onHandleIntent reads the request extras and calls downloadFile, which resolves the
 * target file, holds a Wi-Fi lock and hands the transfer to DownloadManager along with a
 * DownloadProgressListener. Cancel requests are handled in onStartCommand on the main thread,
 * ahead of the queue, by setting volatile flags that the worker and the listener read.
 */
package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Assigned in onCreate; every broadcast helper dereferences it, so none can run earlier.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand or onDestroy and read by the worker after
     * downloadFile returns; this class never sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each download so that a cancel flags the listener of the transfer currently
     * running.
     */
    volatile DownloadProgressListener listener;
    /**
     * Written by the worker for the current request and compared by onStartCommand against the URI
     * of a cancel request.
     */
    private volatile String sourceUri;
    /**
     * Start time of the current request, 0 when the extra is absent; onStartCommand uses it to
     * spot cancel requests older than the download.
     */
    private volatile long timestamp;

    /**
     * Forwards the progress reported for one request as PROGRESS broadcasts; its own cancelled
     * flag is set from the service's main thread.
     */
    final class DownloadProgressListener implements DownloadManager.ProgressListener {
        volatile boolean cancelled;
        private String fromUri;
        private Intent requestIntent;
        private long totalBytes;

        DownloadProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final int getBufferSize() {
            // At least 2 MiB, or 5% of the total once that is larger: 100 MiB gives 5 MiB, while
            // 10 MiB gives 0.5 MiB and so falls back to 2 MiB.
            return Math.max((int) (((double) this.totalBytes) * 0.05d), 2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // After a cancel no further PROGRESS broadcasts are sent.
            if (!this.cancelled) {
                Intent progress = new Intent();
                progress.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.PROGRESS");
                progress.addCategory(Intent.CATEGORY_DEFAULT);
                if (this.requestIntent != null) {
                    progress.putExtras(this.requestIntent.getExtras());
                }
                progress.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", this.fromUri);
                progress.putExtra("com.ixlerel.dev291430.app1170589.extra.PROGRESS_BYTES", progressBytes);
                progress.putExtra("com.ixlerel.dev291430.app1170589.extra.TOTAL_BYTES", this.totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(progress);
            }
            // The cancelled flag is handed back to the caller on every progress report.
            return this.cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file, either already present or after enqueue returns. Returns null when
     * fromUri or toPath is null, or after an ERROR broadcast when an IOException is caught. An
     * IllegalArgumentException thrown before the try is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
        if (fromUri != null) {
            if (toPath != null) {
                File file = new File(toPath);
                // A directory target gets a file name guessed from the URI, e.g. a URI whose path
                // ends in a.pdf gives a.pdf inside that directory.
                if (file.isDirectory()) {
                    toPath = URLUtil.guessFileName(fromUri, null, null);
                    if (toPath == null) {
                        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                    }
                    file = new File(file, toPath);
                }
                // With overwrite off, an existing file is returned untouched: no transfer and no
                // DOWNLOADING broadcast, yet onHandleIntent still broadcasts DOWNLOADED for it.
                if (!overwrite && file.exists()) {
                    return file;
                }
                // WIFI_MODE_FULL keeps Wi-Fi awake during the transfer. Without reference
                // counting, a single release frees the lock.
                WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                try {
                    // The system may return no lock or refuse to acquire it; the download goes
                    // ahead either way.
                    if (wifiLock != null) {
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    toPath = file.getAbsolutePath();
                    Intent downloading = new Intent();
                    downloading.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADING");
                    downloading.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        downloading.putExtras(intent.getExtras());
                    }
                    downloading.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", fromUri);
                    downloading.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", toPath);
                    this.broadcastManager.sendBroadcast(downloading);
                    // The intent copy snapshots the request's extras for the listener's PROGRESS
                    // broadcasts.
                    this.listener = new DownloadProgressListener(fromUri, new Intent(intent));
                    DownloadManager.enqueue(fromUri, file, acceptHeader, unacceptableMimeTypes, this.listener);
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), intent);
                } finally {
                    // Also runs on success, so the lock is held only while enqueue runs.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String fromUri, Intent intent) {
        Intent cancelled = new Intent();
        cancelled.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            cancelled.putExtras(intent.getExtras());
        }
        cancelled.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", fromUri);
        this.broadcastManager.sendBroadcast(cancelled);
    }

    private void broadcastError(String fromUri, String message, Intent intent) {
        Intent error = new Intent();
        error.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            error.putExtras(intent.getExtras());
        }
        error.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", fromUri);
        error.putExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE", message);
        this.broadcastManager.sendBroadcast(error);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops the listener's broadcasts and makes a still-running onHandleIntent report
        // CANCELLED.
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand; it is no download.
        if ("com.ixlerel.dev291430.app1170589.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Published before the download starts so a concurrent CANCEL can be compared against
        // them.
        this.sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
        this.timestamp = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev291430.app1170589.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.OVERWRITE", true);
        if (this.sourceUri == null || toPath == null) {
            broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File downloadFile = downloadFile(this.sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // A cancel outranks a returned file, so a transfer that finished after being cancelled
        // reports CANCELLED, not DOWNLOADED.
        if (this.cancelled) {
            broadcastCancelled(this.sourceUri, intent);
        } else if (downloadFile != null) {
            Intent downloaded = new Intent();
            downloaded.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADED");
            downloaded.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloaded.putExtras(intent.getExtras());
            }
            downloaded.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", this.sourceUri);
            downloaded.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", downloadFile.getAbsolutePath());
            this.broadcastManager.sendBroadcast(downloaded);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Example: with the running download stamped 1000, a cancel stamped 900 stays stale; one
        // stamped 1000 or later, or a zero stamp on either side, is not.
        boolean stale = true;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev291430.app1170589.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", 0);
                // A cancel request older than the running download is ignored
                if (timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp) {
                    stale = false;
                }
                // A null FROM_URI cancels regardless of timestamp; otherwise the URI must be
                // non-empty, equal the running source and the request must not be stale. An empty
                // URI never cancels.
                if (fromUri == null || ((fromUri.length() > 0 && fromUri.equals(this.sourceUri) && !stale))) {
                    this.cancelled = true;
                    if (this.listener != null) {
                        this.listener.cancelled = true;
                    }
                    broadcastCancelled(this.sourceUri, intent);
                    // Stops the service once its queue is drained; the flags set above are what
                    // interrupt the transfer in progress.
                    stopSelf();
                }
            }
        }
        // The CANCEL intent is still passed on and queued, which is why onHandleIntent returns
        // early for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
