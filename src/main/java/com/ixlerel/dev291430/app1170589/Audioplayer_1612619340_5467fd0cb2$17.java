/*
 * Delivers fetched track info to the outer player. It dismisses dialog 3 and clears the running
 * task and the pending item. It then copies the item's title and description, plus the artist,
 * album and year from the result, into the outer fields and opens dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619340_5467fd0cb2$17 implements TrackInfoCallback {
    final Audioplayer_1612619340_5467fd0cb2 outer;
    final AudioItem item;

    Audioplayer_1612619340_5467fd0cb2$17(Audioplayer_1612619340_5467fd0cb2 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and year and the item's
        // own title and description.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingTrackItem = null;
        outer.showDialog(2);
    }
}
