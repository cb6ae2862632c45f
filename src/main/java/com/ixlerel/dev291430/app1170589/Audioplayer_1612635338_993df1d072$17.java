/*
 * Called when track info arrives for the captured item. It removes dialog 3, calls access$5300,
 * and fills the activity's track fields from the item and the info. Artist, album and genre are
 * blank when the info is null, and the comment is always blank. It then calls access$5100, sets
 * showingTrackInfo and calls access$5500, so all fields are set before dialog 2 is shown.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635338_993df1d072$17 implements TrackInfoCallback {
    final Audioplayer_1612635338_993df1d072 this$0;
    final AudioItem val$item;

    Audioplayer_1612635338_993df1d072$17(Audioplayer_1612635338_993df1d072 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1612635338_993df1d072.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.location;
        Audioplayer_1612635338_993df1d072.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1612635338_993df1d072.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
