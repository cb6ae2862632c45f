package com.ixlerel.dev291430.app1170589;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset file, a remote file or a live stream.
 */
public class AudioItem implements Parcelable {
    /**
     * The track types named in the playlist's track_types array.
     */
    public enum Type {
        /** A file bundled in the app's assets, under the playlist folder. */
        FILE,
        /** A remote file, which can be streamed or downloaded to the cache. */
        URL,
        /** A live stream. */
        STREAM,
        /** A podcast feed, expanded into one remote file per episode. */
        PODCAST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /**
         * Unknown names count as remote files.
         */
        static Type fromName(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return URL;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.URL);

    public final String uri;
    public final String title;
    public final String description;
    public final Type type;
    public String artist = "";
    public String album = "";
    public String year = "";

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        return equals(other);
    }

    public boolean isAsset() {
        return type == Type.FILE;
    }

    /**
     * Where a bundled track is in the assets: under the playlist's folder when it has one.
     */
    String assetPath(String folder) {
        return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
    }

    public boolean isDownloadable() {
        return !isAsset() && isRemote();
    }

    /**
     * Only remote addresses mean something to the person the track is shared with.
     */
    public boolean hasShareableUri() {
        return !isAsset() && isRemote();
    }

    private boolean isRemote() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return uri.equals(other.uri) && title.equals(other.title) && type == other.type;
    }

    @Override
    public int hashCode() {
        return uri.hashCode() * 31 + title.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
