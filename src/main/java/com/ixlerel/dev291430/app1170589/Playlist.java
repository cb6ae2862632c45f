package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one audio-player screen, in list order, with the play order, the current track
 * and the shuffle and repeat modes. Rows, context-menu ids and the current index all count in list
 * order; shuffling changes only the order in which next and previous move.
 */
public class Playlist {
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum LoadMode { AUTOMATIC }

    public enum AdvanceReason {
        /** The person asked for the next track. */
        MANUAL,
        /** The current track played to its end. */
        COMPLETED
    }

    public String id;
    public String title;
    public String description;
    public String author;
    public String artwork;
    public int options;
    /** The assets folder of the bundled tracks. */
    public String folder;
    /** The class name of the activity that shows this playlist. */
    public String owner;
    public LoadMode loadMode = LoadMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<>();
    /** List indices in play order. */
    private final List<Integer> order = new ArrayList<>();
    private int currentIndex = -1;

    /**
     * Called before two playlists are compared. Playlists are only changed on the main thread, so
     * there is nothing to lock or wait for.
     */
    static void checkState() {
    }

    /**
     * A playlist is expandable when one of its entries is a podcast feed, whose episodes are only
     * known once the feed has been read.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.fromName(types[i]) == AudioItem.Type.PODCAST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void add(AudioItem item) {
        order.add(items.size());
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean hasSameId(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * True when the other playlist holds the same tracks in the same list order.
     */
    public boolean contentEquals(Object other) {
        return other instanceof Playlist && items.equals(((Playlist) other).items);
    }

    public boolean hasSameOrder(Playlist other) {
        return other != null && order.equals(other.order);
    }

    public void shuffle() {
        Collections.shuffle(order);
    }

    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            return order;
        }
        List<Integer> sequential = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            sequential.add(i);
        }
        return sequential;
    }

    /**
     * Moves to the next track in play order. A finished track is played again when repeating one
     * track; past the last track the list starts over when repeating all, and otherwise there is
     * no current track any more. Returns whether there is a current track.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        List<Integer> playOrder = playOrder();
        int position = playOrder.indexOf(currentIndex) + 1;
        if (position >= playOrder.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS && reason == AdvanceReason.COMPLETED) {
                currentIndex = -1;
                return false;
            }
            position = 0;
        }
        currentIndex = playOrder.get(position);
        return true;
    }

    /**
     * Moves to the previous track in play order; before the first it wraps to the last.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> playOrder = playOrder();
        int position = playOrder.indexOf(currentIndex) - 1;
        currentIndex = playOrder.get(position < 0 ? playOrder.size() - 1 : position);
        return true;
    }

    /**
     * Builds a playlist from its entries. Podcast feeds are read over the network and replaced by
     * their episodes, so addTracks runs on a worker thread and can be cancelled from another one.
     */
    public static class PlaylistExpander {
        private enum State { IDLE, STARTED, RUNNING, CANCELLED, DONE }

        public String path;
        public LoadMode loadMode = LoadMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String owner;
        public String description;
        public String author;
        public String artwork;
        public int options;
        private String id;
        private String title;
        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile State state = State.IDLE;

        public PlaylistExpander(Context context) {
        }

        /**
         * A playlist's id is the path of its assets folder, so the folder comes with the id.
         */
        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
            this.path = id;
        }

        /**
         * Adds the entries of the four resource arrays as they are, without reading any feed.
         */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] types = res.getStringArray(typesResId);
            for (int i = 0; i < files.length; i++) {
                tracks.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), AudioItem.Type.fromName(entry(types, i))));
            }
            return this;
        }

        /**
         * Adds the entries, each podcast feed replaced by its episodes. A feed that can't be read
         * is left out.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            setState(State.STARTED);
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem.Type type = AudioItem.Type.fromName(entry(types, i));
                if (type != AudioItem.Type.PODCAST) {
                    tracks.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), type));
                    continue;
                }
                setState(State.RUNNING);
                try {
                    tracks.addAll(readFeed(files[i]));
                } catch (IOException | XmlPullParserException e) {
                    Log.w("Playlist", "Feed left out: " + files[i], e);
                }
                setState(State.STARTED);
            }
            return this;
        }

        /**
         * A cancel from another thread is never overwritten.
         */
        private synchronized void setState(State newState) {
            if (state != State.CANCELLED) {
                state = newState;
            }
        }

        private static String entry(String[] values, int i) {
            return i < values.length ? values[i] : "";
        }

        /**
         * Reads the episodes of an RSS feed: each item's title, description and enclosure url.
         */
        private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
            List<AudioItem> episodes = new ArrayList<>();
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                InputStream in = connection.getInputStream();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                String channel = "";
                String itemTitle = null;
                String itemDescription = "";
                String enclosure = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
                    String name = parser.getName();
                    if (event == XmlPullParser.START_TAG) {
                        if ("item".equals(name)) {
                            itemTitle = "";
                            itemDescription = "";
                            enclosure = null;
                        } else if ("enclosure".equals(name) && itemTitle != null) {
                            enclosure = parser.getAttributeValue(null, "url");
                        } else if ("title".equals(name)) {
                            if (itemTitle == null) {
                                channel = parser.nextText();
                            } else {
                                itemTitle = parser.nextText();
                            }
                        } else if ("description".equals(name) && itemTitle != null) {
                            itemDescription = parser.nextText();
                        }
                    } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                        if (enclosure != null) {
                            AudioItem episode = new AudioItem(enclosure, itemTitle, itemDescription, AudioItem.Type.URL);
                            episode.album = channel;
                            episodes.add(episode);
                        }
                        itemTitle = null;
                    }
                }
            } finally {
                connection.disconnect();
            }
            return episodes;
        }

        /**
         * Returns null when the expansion was cancelled or gave no track.
         */
        public Playlist build() {
            if (isCancelled() || (state != State.IDLE && tracks.isEmpty())) {
                return null;
            }
            setState(State.DONE);
            Playlist playlist = new Playlist();
            playlist.id = id != null ? id : path;
            playlist.title = title;
            playlist.folder = path;
            playlist.owner = owner;
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.options = options;
            playlist.loadMode = loadMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            for (AudioItem track : tracks) {
                playlist.add(track);
            }
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        public synchronized void cancel() {
            state = State.CANCELLED;
        }

        public boolean isStarted() {
            return state == State.STARTED;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }
    }

    /**
     * Saves a playlist to, and loads it from, a JSON file in the app's private files.
     */
    public static class PlaylistLoader {
        public enum LoadState { IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED }

        public volatile LoadState state = LoadState.IDLE;
        /** When the loaded file was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when there is no saved playlist.
         */
        public void load(Context context, String filename) throws IOException {
            setState(LoadState.LOADING);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileInputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json);
            } catch (JSONException | IllegalArgumentException e) {
                setState(LoadState.FAILED);
                throw new IOException("Unreadable playlist file " + filename, e);
            }
            if (!isCancelled()) {
                setState(LoadState.DONE);
            }
        }

        public void save(Context context, String filename) throws IOException {
            setState(LoadState.SAVING);
            String text;
            try {
                text = toJson(playlist).put("timestamp", System.currentTimeMillis()).toString();
            } catch (JSONException e) {
                setState(LoadState.FAILED);
                throw new IOException("Playlist can't be written", e);
            }
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            setState(LoadState.DONE);
        }

        /**
         * A cancel from another thread is never overwritten.
         */
        private void setState(LoadState newState) {
            if (state != LoadState.CANCELLED) {
                state = newState;
            }
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        public boolean isLoading() {
            return state == LoadState.LOADING;
        }

        public boolean isSaving() {
            return state == LoadState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                        .put("description", item.description).put("type", item.type.name())
                        .put("artist", item.artist).put("album", item.album).put("year", item.year));
            }
            return new JSONObject().put("id", playlist.id).put("title", playlist.title)
                    .put("description", playlist.description).put("author", playlist.author)
                    .put("artwork", playlist.artwork).put("options", playlist.options)
                    .put("folder", playlist.folder).put("owner", playlist.owner)
                    .put("loadMode", playlist.loadMode.name()).put("shuffleMode", playlist.shuffleMode.name())
                    .put("repeatMode", playlist.repeatMode.name()).put("currentIndex", playlist.currentIndex)
                    .put("order", new JSONArray(playlist.order)).put("tracks", tracks);
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist playlist = new Playlist();
            playlist.id = json.optString("id", null);
            playlist.title = json.optString("title", null);
            playlist.description = json.optString("description", null);
            playlist.author = json.optString("author", null);
            playlist.artwork = json.optString("artwork", null);
            playlist.options = json.optInt("options");
            playlist.folder = json.optString("folder", null);
            playlist.owner = json.optString("owner", null);
            playlist.loadMode = LoadMode.valueOf(json.getString("loadMode"));
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItem item = new AudioItem(track.getString("uri"), track.optString("title"),
                        track.optString("description"), AudioItem.Type.valueOf(track.getString("type")));
                item.artist = track.optString("artist");
                item.album = track.optString("album");
                item.year = track.optString("year");
                playlist.add(item);
            }
            JSONArray order = json.getJSONArray("order");
            if (order.length() == playlist.items.size()) {
                for (int i = 0; i < order.length(); i++) {
                    playlist.order.set(i, order.getInt(i));
                }
            }
            playlist.setCurrentIndex(json.optInt("currentIndex", -1));
            return playlist;
        }
    }
}
