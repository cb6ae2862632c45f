/*
 * Runnable that fills the outer player's info fields for one AudioItem with only its URL and title
 * and leaves artist, album, genre and comment empty. It then shows dialog 2, with the same steps
 * and order as the null-trackInfo path of the track-info callback, including setting infoReady
 * before access$5500 and showDialog(2).
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635389_a68d8f897e$18 implements Runnable {
    final Audioplayer_1612635389_a68d8f897e outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1612635389_a68d8f897e$18(Audioplayer_1612635389_a68d8f897e audioplayer_1612635389_a68d8f897e, AudioItem audioItem) {
        this.outer = audioplayer_1612635389_a68d8f897e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1612635389_a68d8f897e.access$5300(this.outer);
        this.outer.infoUrl = this.item.url;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoTitle = this.item.title;
        Audioplayer_1612635389_a68d8f897e.access$5100(this.outer);
        this.outer.infoReady = true;
        Audioplayer_1612635389_a68d8f897e.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
