/*
 * Callback that fills the outer object's track fields from the bound item and the received
 * TrackInfo, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635485_32aac09cc7$17 implements TrackInfoCallback {
	final Audioplayer_1612635485_32aac09cc7 outer;
	final AudioItem item;

	Audioplayer_1612635485_32aac09cc7$17(final Audioplayer_1612635485_32aac09cc7 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(3);
		outer.access$5300(outer);
		outer.trackTitle = item.title;
		// A null info gives empty strings, not nulls, so artist, album and genre never keep values
		// from a previous track.
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;

		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackUrl = item.url;
		outer.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.access$5500(outer);
		outer.showDialog(2);
	}
}
