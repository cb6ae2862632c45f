package com.ixlerel.dev291430.app1170589;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Downloads run one at a time on the IntentService worker thread. Cancel requests arrive through
 * onStartCommand on the main thread, which is why the shared fields are volatile.
 */
public class FileDownloader extends IntentService {
    LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;
    volatile DownloadProgressListener listener;
    private volatile String sourceUri;
    private volatile long timestamp;

    final class DownloadProgressListener implements DownloadManager.ProgressListener {
        volatile boolean cancelled;
        private String fromUri;
        private Intent requestIntent;
        private long totalBytes;

        DownloadProgressListener(String str, Intent intent) {
            this.fromUri = str;
            this.requestIntent = intent;
        }

        @Override
        public final int getBufferSize() {
            // The buffer is 5% of the total size, but never below 2 MiB. For example, 100 MB gives
            // 5 MB, while 10 MB or an unknown total of 0 gives 2 MiB.
            return Math.max((int) (((double) this.totalBytes) * 0.05d), 2097152);
        }

        @Override
        public final boolean onProgress(long j) {
            if (!this.cancelled) {
                String str = this.fromUri;
                long j2 = this.totalBytes;
                Intent intent = this.requestIntent;
                Intent intent2 = new Intent();
                intent2.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.PROGRESS");
                intent2.addCategory("android.intent.category.DEFAULT");
                if (intent != null) {
                    intent2.putExtras(intent.getExtras());
                }
                intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", str);
                intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.PROGRESS_BYTES", j);
                intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.TOTAL_BYTES", j2);
                FileDownloader.this.broadcastManager.sendBroadcast(intent2);
            }
            // Progress is broadcast only while not cancelled. The cancelled flag is returned on
            // every call.
            return this.cancelled;
        }

        @Override
        public final void setTotalBytes(long j) {
            this.totalBytes = j;
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns null when the URI or path is null or an IOException occurs. When overwrite is false
     * and the file exists, it returns the existing file without downloading.
     */
    private File downloadFile(String str, String str2, String str3, Collection<String> collection, boolean z, Intent intent) {
        if (str != null) {
            if (str2 != null) {
                File file = new File(str2);
                if (file.isDirectory()) {
                    // A directory target gets a file name guessed from the URI.
                    str2 = URLUtil.guessFileName(str, null, null);
                    if (str2 == null) {
                        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                    }
                    file = new File(file, str2);
                }
                if (!z && file.exists()) {
                    return file;
                }
                // Mode 1 is WifiManager.WIFI_MODE_FULL, which keeps Wi-Fi awake during the
                // transfer. Without reference counting, a single release frees the lock.
                WifiManager.WifiLock createWifiLock = ((WifiManager) getApplicationContext().getSystemService("wifi")).createWifiLock(1, "Andromo-FileDownloader");
                try {
                    if (createWifiLock != null) {
                        createWifiLock.setReferenceCounted(false);
                        try {
                            createWifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    str2 = file.getAbsolutePath();
                    Intent intent2 = new Intent();
                    intent2.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADING");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    if (intent != null) {
                        intent2.putExtras(intent.getExtras());
                    }
                    intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", str);
                    intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", str2);
                    this.broadcastManager.sendBroadcast(intent2);
                    // The listener keeps the source URI and a copy of the request intent, so every
                    // progress broadcast carries the caller's extras.
                    this.listener = new DownloadProgressListener(str, new Intent(intent));
                    DownloadManager.enqueue(str, file, str3, collection, this.listener);
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(str, e.getMessage(), intent);
                } finally {
                    // The lock is released on every exit path, including errors.
                    if (createWifiLock != null && createWifiLock.isHeld()) {
                        createWifiLock.release();
                    }
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String str, Intent intent) {
        Intent intent2 = new Intent();
        intent2.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.CANCELLED");
        intent2.addCategory("android.intent.category.DEFAULT");
        if (intent != null) {
            intent2.putExtras(intent.getExtras());
        }
        intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", str);
        this.broadcastManager.sendBroadcast(intent2);
    }

    private void broadcastError(String str, String str2, Intent intent) {
        Intent intent2 = new Intent();
        intent2.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.ERROR");
        intent2.addCategory("android.intent.category.DEFAULT");
        if (intent != null) {
            intent2.putExtras(intent.getExtras());
        }
        intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", str);
        intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.ERROR_MESSAGE", str2);
        this.broadcastManager.sendBroadcast(intent2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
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
        // The source and timestamp are stored so that onStartCommand can match a cancel request
        // against the running download.
        this.sourceUri = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
        this.timestamp = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", 0);
        String stringExtra = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH");
        String stringExtra2 = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.ACCEPT_HEADER");
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("com.ixlerel.dev291430.app1170589.extra.UNACCEPTABLE_MIME_TYPES");
        // Existing files are overwritten unless the caller opts out.
        boolean booleanExtra = intent.getBooleanExtra("com.ixlerel.dev291430.app1170589.extra.OVERWRITE", true);
        if (this.sourceUri == null || stringExtra == null) {
            broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File downloadFile = downloadFile(this.sourceUri, stringExtra, stringExtra2, stringArrayListExtra, booleanExtra, intent);
        // Cancellation is checked before success, so a cancelled download never reports
        // DOWNLOADED.
        if (this.cancelled) {
            broadcastCancelled(this.sourceUri, intent);
        } else if (downloadFile != null) {
            String str = this.sourceUri;
            stringExtra = downloadFile.getAbsolutePath();
            Intent intent2 = new Intent();
            intent2.setAction("com.ixlerel.dev291430.app1170589.FileDownloader.broadcast.DOWNLOADED");
            intent2.addCategory("android.intent.category.DEFAULT");
            if (intent != null) {
                intent2.putExtras(intent.getExtras());
            }
            intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI", str);
            intent2.putExtra("com.ixlerel.dev291430.app1170589.extra.TO_PATH", stringExtra);
            this.broadcastManager.sendBroadcast(intent2);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        boolean z = true;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev291430.app1170589.FileDownloader.action.CANCEL")) {
                action = intent.getStringExtra("com.ixlerel.dev291430.app1170589.extra.FROM_URI");
                long longExtra = intent.getLongExtra("com.ixlerel.dev291430.app1170589.extra.TIMESTAMP", 0);
                // A cancel request older than the running download is ignored
                if (longExtra == 0 || this.timestamp == 0 || longExtra >= this.timestamp) {
                    z = false;
                }
                // A null FROM_URI cancels whatever is running, and an empty one cancels nothing.
                // Otherwise the URI must match the current source and the request must not be
                // stale. For example, a cancel with timestamp 100 against a download started at
                // 200 is ignored.
                if (action == null || ((action.length() > 0 && action.equals(this.sourceUri) && !z))) {
                    this.cancelled = true;
                    if (this.listener != null) {
                        this.listener.cancelled = true;
                    }
                    broadcastCancelled(this.sourceUri, intent);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, i, i2);
    }
}
