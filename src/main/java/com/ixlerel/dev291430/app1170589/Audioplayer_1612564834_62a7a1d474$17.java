/*
 * When track info arrives, it closes dialog 3, fills the outer player's info fields, sets
 * trackInfoShown and opens dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612564834_62a7a1d474$17 implements TrackInfoCallback {
    final Audioplayer_1612564834_62a7a1d474 outer;
    final AudioItem item;

    Audioplayer_1612564834_62a7a1d474$17(Audioplayer_1612564834_62a7a1d474 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // The outer helper calls keep this order: dialog 3 is removed first, and access$5100 runs
        // after the fields are set.
        outer.removeDialog(3);
        Audioplayer_1612564834_62a7a1d474.access$5300(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo still opens the dialog, with album, artist and genre set to empty
        // strings.
        if (trackInfo != null) {
            outer.infoAlbum = trackInfo.album;
            outer.infoArtist = trackInfo.artist;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoAlbum = "";
            outer.infoArtist = "";
            outer.infoGenre = "";
        }
        // The comment field is always blank here.
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1612564834_62a7a1d474.access$5100(outer);
        outer.trackInfoShown = true;
        Audioplayer_1612564834_62a7a1d474.access$5500(outer);
        outer.showDialog(2);
    }
}
