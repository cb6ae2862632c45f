/*
 * Runnable that does the same steps as the $17 callback with no TrackInfo: title and URL come from
 * the item, and the other fields are blanked.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635485_32aac09cc7$18 implements Runnable {
	final Audioplayer_1612635485_32aac09cc7 outer;
	final AudioItem item;
	
	Audioplayer_1612635485_32aac09cc7$18(final Audioplayer_1612635485_32aac09cc7 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.access$5300(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackUrl = item.url;
		// The fields are all assigned before access$5100 and access$5500 run, in the same order as
		// in $17.
		outer.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.access$5500(outer);
		outer.showDialog(2);
	}
}
