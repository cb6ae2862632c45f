/*
 * Fills the outer instance's info fields for one AudioItem once track info arrives and shows
 * dialog 2 in place of dialog 3, the same steps as the Runnable in $18 but with artist, album and
 * genre taken from the TrackInfo.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565025_38557527df$17 implements com.ixlerel.dev291430.app1170589.TrackInfoCallback {
    final Audioplayer_1612565025_38557527df this$0;
    final com.ixlerel.dev291430.app1170589.AudioItem val$item;

     Audioplayer_1612565025_38557527df$17(Audioplayer_1612565025_38557527df outer, com.ixlerel.dev291430.app1170589.AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
        
    }

    @Override
    public final void onTrackInfo(com.ixlerel.dev291430.app1170589.TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1612565025_38557527df.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null TrackInfo stores blank strings, not nulls, for artist, album and genre.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        // Every info field is assigned before access$5100, access$5500 and showDialog(2) run, so
        // those calls see the new values.
        Audioplayer_1612565025_38557527df.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1612565025_38557527df.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
