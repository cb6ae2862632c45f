package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache table: one CacheItem per uri, with the file each uri is cached in under the
 * cache folder. saveFile and verifyFile write and read the table as a file among the app's
 * private files (Context.getFileStreamPath).
 */
public class AudioCacheMap {

    /**
     * Told the result of deleting a cached file.
     */
    public interface DeleteListener {
        void onDeleted(String uri, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** The first field of every cache file, and the format's version. */
    private static final String FILE_TAG = "AudioCacheMap";
    private static final int FILE_VERSION = 1;

    /** Read on the main thread while a loader, saver or updater reads or writes it. */
    private final Map<String, CacheItem> items;
    DeleteListener deleteListener;
    CacheStatusListener statusListener;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int size, DeleteListener deleteListener) {
        this.items = new ConcurrentHashMap<>(size);
        this.deleteListener = deleteListener;
    }

    /**
     * The cache folder, in the app's folder on external storage.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixlerel.dev291430.app1170589/cache/audio").getPath();
    }

    /**
     * A file name for uri in the cache folder: the name the uri ends in, after the uri's hash so
     * that two uris ending in the same name get two files.
     */
    public String createFileName(String uri) {
        return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
    }

    public boolean contains(String uri) {
        return uri != null && items.containsKey(uri);
    }

    public CacheItem getItem(String uri) {
        CacheItem item = uri == null ? null : items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.CacheState getState(String uri) {
        return getItem(uri).state;
    }

    public boolean isCached(String uri) {
        return getItem(uri).keep;
    }

    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    /**
     * The cached file's name, without its folder.
     */
    public String getPartialPath(String uri) {
        return new File(getFilePath(uri)).getName();
    }

    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * The status listener is told only when the state changes.
     */
    public void setState(String uri, CacheItem.CacheState state) {
        CacheItem item = item(uri);
        if (item.state != state) {
            item.state = state;
            if (statusListener != null) {
                statusListener.onStatusChanged(uri, state);
            }
        }
    }

    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    public void setProgress(String uri, int progress, CacheItem.CacheState state) {
        setProgress(uri, progress);
        setState(uri, state);
    }

    /**
     * Whether the uri's file is kept in the cache.
     */
    public void setCached(String uri, boolean cached) {
        item(uri).keep = cached;
    }

    /**
     * A finished download is kept in the cache.
     */
    public void setDownloaded(String uri, boolean downloaded) {
        setCached(uri, downloaded);
    }

    /**
     * fileName is in the cache folder.
     */
    public void setFileName(String uri, String fileName) {
        setPath(uri, new File(getDirectory(), fileName).getPath());
    }

    public void setPath(String uri, String path) {
        item(uri).filePath = path;
    }

    /**
     * Copies every item of other into this map; where both hold a uri, other's item wins.
     */
    public void merge(AudioCacheMap other) {
        items.putAll(other.items);
    }

    /**
     * Writes the table to fileName through a temporary file, so that a save that fails or is
     * cancelled leaves the earlier file as it was.
     */
    public void saveFile(Context context, String fileName, CancelableTask task) throws IOException {
        Map<String, CacheItem> snapshot = new HashMap<>(items);
        File file = context.getFileStreamPath(fileName);
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(tmp.getName(), Context.MODE_PRIVATE)));
        boolean written = false;
        try {
            out.writeUTF(FILE_TAG);
            out.writeInt(FILE_VERSION);
            out.writeInt(snapshot.size());
            for (Map.Entry<String, CacheItem> entry : snapshot.entrySet()) {
                if (task != null && task.isCancelled()) {
                    return;
                }
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.state.name());
                out.writeUTF(item.filePath);
                out.writeBoolean(item.keep);
                out.writeInt(item.progress);
            }
            written = true;
        } finally {
            out.close();
            if (!written) {
                tmp.delete();
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Unable to write " + file);
        }
    }

    /**
     * Reads fileName, written by saveFile, into this map; its items replace those of the same uri.
     * A file that does not exist gives a FileNotFoundException, and one that is not a cache file
     * an IOException. When the task is cancelled the map is left as it was.
     */
    public void verifyFile(Context context, String fileName, CancelableTask task) throws IOException {
        Map<String, CacheItem> read = new HashMap<>();
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
        try {
            if (!FILE_TAG.equals(in.readUTF()) || in.readInt() != FILE_VERSION) {
                throw new IOException(fileName + " is not an audio cache file");
            }
            for (int count = in.readInt(); count > 0; count--) {
                if (task != null && task.isCancelled()) {
                    return;
                }
                String uri = in.readUTF();
                CacheItem item = CacheItem.empty();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.filePath = in.readUTF();
                item.keep = in.readBoolean();
                item.progress = in.readInt();
                read.put(uri, item);
            }
        } finally {
            in.close();
        }
        items.putAll(read);
    }
}
