/*
 * Runnable that fills the outer instance's info fields for one AudioItem with only its title and
 * URL, leaving artist, album, genre and comment blank, then swaps dialog 3 for dialog 2 in the
 * same call order as the TrackInfoCallback in $17.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565025_38557527df$18 implements java.lang.Runnable {
    final Audioplayer_1612565025_38557527df this$0;
    final com.ixlerel.dev291430.app1170589.AudioItem val$item;

     Audioplayer_1612565025_38557527df$18(Audioplayer_1612565025_38557527df outer, com.ixlerel.dev291430.app1170589.AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
        
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1612565025_38557527df.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        // The blanks are set before this call, so no earlier track's artist, album or genre stays
        // in the fields.
        Audioplayer_1612565025_38557527df.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1612565025_38557527df.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
