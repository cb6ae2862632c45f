/*
 * Runnable that fills the player's track fields using only the AudioItem's title and description,
 * with artist, album, genre and comment set empty. It then marks the info ready and replaces
 * dialog 3 with dialog 2, the same steps as the null-info path of the TrackInfoCallback.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635513_9fe9303dfb$18 implements Runnable {
    final Audioplayer_1612635513_9fe9303dfb player;
    final AudioItem item;

    Audioplayer_1612635513_9fe9303dfb$18(Audioplayer_1612635513_9fe9303dfb _player, AudioItem audioItem) {
        this.player = _player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1612635513_9fe9303dfb.access$5300(this.player);
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackDescription = this.item.description;
        Audioplayer_1612635513_9fe9303dfb.access$5100(this.player);
        this.player.trackInfoReady = true;
        Audioplayer_1612635513_9fe9303dfb.access$5500(this.player);
        this.player.showDialog(2);
    }
}
