/*
 * Shows the track-info dialog without fetched details. It dismisses dialog 3, clears the task and
 * the pending item, fills only the item's title and description, empties the other fields and
 * resets the scroll. It opens dialog 2 only after these fields are set.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619340_5467fd0cb2$18 implements Runnable {
    final Audioplayer_1612619340_5467fd0cb2 outer;
    final AudioItem item;

    Audioplayer_1612619340_5467fd0cb2$18(Audioplayer_1612619340_5467fd0cb2 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingTrackItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
