package com.ixlerel.dev291430.app1170589;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Blocking HTTP downloads into a file, for a worker thread such as FileDownloader's.
 */
public final class DownloadManager {

    /**
     * Told the size of a download before it starts and its progress as it runs.
     */
    public interface ProgressListener {
        /**
         * The Content-Length of the response, or 0 when the server sends none.
         */
        void setTotalBytes(long totalBytes);

        /**
         * How many bytes are read between two calls to onProgress.
         */
        int getBufferSize();

        /**
         * Returns true to stop the download, which then leaves no file behind.
         */
        boolean onProgress(long bytes);
    }

    /**
     * GETs uri into file with the given Accept header. A response that is not 200 OK, or whose
     * MIME type is one of unacceptableMimeTypes, ends in an IOException that says why, and no
     * file is written.
     */
    public static void enqueue(String uri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                               ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The server answered " + code + " " + connection.getResponseMessage() + " for " + uri);
            }
            String type = connection.getContentType();
            String mimeType = type == null ? "" : type.split(";")[0].trim();
            if (unacceptableMimeTypes != null) {
                for (String unacceptable : unacceptableMimeTypes) {
                    if (unacceptable.equalsIgnoreCase(mimeType)) {
                        throw new IOException("The server sent " + mimeType + " instead of the file for " + uri);
                    }
                }
            }
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            copy(connection.getInputStream(), file, listener);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads in buffers of the listener's size and reports after each one.
     */
    private static void copy(InputStream in, File file, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[listener.getBufferSize()];
        boolean complete = false;
        OutputStream out = new FileOutputStream(file);
        try {
            long bytes = 0;
            int read = 0;
            while (read >= 0) {
                int filled = 0;
                while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                    filled += read;
                }
                out.write(buffer, 0, filled);
                bytes += filled;
                if (listener.onProgress(bytes)) {
                    return;
                }
            }
            complete = true;
        } finally {
            out.close();
            in.close();
            if (!complete) {
                file.delete();
            }
        }
    }
}
