/*
 * Fills the player's track fields when track info arrives for an AudioItem. Title and description
 * come from the item, and artist, album and genre come from the info. It then marks the info ready
 * and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635513_9fe9303dfb$17 implements TrackInfoCallback {
    final Audioplayer_1612635513_9fe9303dfb player;
    final AudioItem item;

    Audioplayer_1612635513_9fe9303dfb$17(Audioplayer_1612635513_9fe9303dfb _player, AudioItem audioItem) {
        this.player = _player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo _trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1612635513_9fe9303dfb.access$5300(this.player);
        this.player.trackTitle = this.item.title;
        // A null TrackInfo leaves artist, album and genre as empty strings rather than null, the
        // same values the Runnable variant sets.
        if (_trackInfo != null) {
            this.player.trackArtist = _trackInfo.artist;
            this.player.trackAlbum = _trackInfo.album;
            this.player.trackGenre = _trackInfo.genre;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackDescription = this.item.description;
        Audioplayer_1612635513_9fe9303dfb.access$5100(this.player);
        // The ready flag is set only after every track field has been assigned, and before the
        // player's follow-up call and showDialog(2).
        this.player.trackInfoReady = true;
        Audioplayer_1612635513_9fe9303dfb.access$5500(this.player);
        this.player.showDialog(2);
    }
}
