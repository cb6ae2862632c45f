/*
 * Track-info callback for one AudioItem that fills the outer player's info fields and opens dialog
 * 2. It first removes dialog 3 and calls access$5300. It then takes URL and title from the item,
 * and artist, album and genre from trackInfo or as empty strings. It clears the comment before
 * calling access$5100.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635389_a68d8f897e$17 implements TrackInfoCallback {
    final Audioplayer_1612635389_a68d8f897e outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1612635389_a68d8f897e$17(Audioplayer_1612635389_a68d8f897e audioplayer_1612635389_a68d8f897e, AudioItem audioItem) {
        this.outer = audioplayer_1612635389_a68d8f897e;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1612635389_a68d8f897e.access$5300(this.outer);
        this.outer.infoUrl = this.item.url;
        // A null trackInfo still shows the dialog, with the metadata left blank.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoTitle = this.item.title;
        Audioplayer_1612635389_a68d8f897e.access$5100(this.outer);
        // infoReady is set before access$5500 and showDialog(2).
        this.outer.infoReady = true;
        Audioplayer_1612635389_a68d8f897e.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
