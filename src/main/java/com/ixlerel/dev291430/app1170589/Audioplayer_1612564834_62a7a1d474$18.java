/*
 * Runnable that opens the track info dialog when only the item's title and URL are known.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612564834_62a7a1d474$18 implements Runnable {
    final Audioplayer_1612564834_62a7a1d474 outer;
    final AudioItem item;

    Audioplayer_1612564834_62a7a1d474$18(Audioplayer_1612564834_62a7a1d474 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // It does the same steps as the TrackInfo callback does with null info: close dialog 3,
        // clear album, artist, genre and comment, set trackInfoShown, then open dialog 2.
        outer.removeDialog(3);
        Audioplayer_1612564834_62a7a1d474.access$5300(outer);
        outer.infoTitle = item.title;
        outer.infoAlbum = "";
        outer.infoArtist = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1612564834_62a7a1d474.access$5100(outer);
        outer.trackInfoShown = true;
        Audioplayer_1612564834_62a7a1d474.access$5500(outer);
        outer.showDialog(2);
    }
}
