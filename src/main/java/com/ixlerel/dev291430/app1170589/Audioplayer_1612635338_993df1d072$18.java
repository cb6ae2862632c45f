/*
 * Fallback that fills the activity's track fields without track info. Only the title and location
 * come from the captured item, and artist, album, genre and comment are all set to empty. The
 * calls then follow the same order as the track-info callback: remove dialog 3, access$5300,
 * access$5100, set showingTrackInfo, access$5500, and finally showDialog(2).
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635338_993df1d072$18
implements Runnable {
    final Audioplayer_1612635338_993df1d072 this$0;
    final AudioItem val$item;

    Audioplayer_1612635338_993df1d072$18(Audioplayer_1612635338_993df1d072 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1612635338_993df1d072.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.location;
        Audioplayer_1612635338_993df1d072.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1612635338_993df1d072.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
