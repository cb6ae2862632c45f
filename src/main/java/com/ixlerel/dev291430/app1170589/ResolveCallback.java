/*
 * Turns a live stream address into the stream itself and fetches that station's status page off
 * the main thread. The worker step resolves a .pls or .m3u playlist to its first stream, reads
 * "/7.html" on the same host and parses it into a LoadResult. The result is handed to the listener
 * on the main thread. Any read failure, or a page that does not parse, gives an empty result
 * rather than an error.
 */
package com.ixlerel.dev291430.app1170589;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a live stream's address (a .pls or .m3u playlist names the stream itself) and reads its
 * station's status page.
 */
public class ResolveCallback extends MetadataTask<String, LoadResult> {
    public interface Listener {
        void onResolved(LoadResult info);
    }

    public interface Callback {
        void onResult(LoadResult loadResult);

        void onError(String message, int errorCode);
    }

    private final Listener listener;

    public ResolveCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        try {
            URL stream = new URL(resolve(uris[0]));
            LoadResult status = LoadResult.parse(read(new URL(stream, "/7.html")));
            return status != null ? status : LoadResult.empty();
        } catch (IOException e) {
            return LoadResult.empty();
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        listener.onResolved(result);
    }

    /**
     * The first stream a .pls or .m3u playlist names, or the address itself.
     */
    static String resolve(String uri) throws IOException {
        String path = uri.toLowerCase().split("\\?")[0];
        if (!path.endsWith(".pls") && !path.endsWith(".m3u")) {
            return uri;
        }
        for (String line : read(new URL(uri)).split("\n")) {
            line = line.trim();
            int start = line.indexOf("http");
            if (start >= 0 && (line.startsWith("File") || start == 0)) {
                return line.substring(start);
            }
        }
        return uri;
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Stream servers answer their status page only to browsers.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Each timeout is 10 seconds, so a dead server ends the task with an empty result instead
        // of hanging it.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                // Lines are rejoined with "\n", which resolve splits on again.
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }
}
