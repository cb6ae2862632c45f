/*
 * Track-info callback bound to one AudioItem: it closes dialog 3, fills the owner's media fields
 * from the item and the looked-up info, marks them as updated and then shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619226_6a12310843$17 implements TrackInfoCallback {
    final Audioplayer_1612619226_6a12310843 this$0;
    final AudioItem val$a;

    Audioplayer_1612619226_6a12310843$17(Audioplayer_1612619226_6a12310843 audioplayer1612619226, AudioItem item) {
        this.this$0 = audioplayer1612619226;
        this.val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1612619226_6a12310843.access$5300(this$0);
        this$0.mediaTitle = this.val$a.title;
        // A null trackInfo blanks artist, album and year so that no value from an earlier item
        // remains; genre is blanked either way, and the image URL always comes from the item.
        if (trackInfo != null) {
            this$0.mediaArtist = trackInfo.artist;
            this$0.mediaAlbum = trackInfo.album;
            this$0.mediaYear = trackInfo.year;
        } else {
            this$0.mediaArtist = "";
            this$0.mediaAlbum = "";
            this$0.mediaYear = "";
        }
        this$0.mediaGenre = "";
        this$0.mediaImageUrl = this.val$a.imageUrl;
        Audioplayer_1612619226_6a12310843.access$5100(this$0);
        this$0.mediaInfoUpdated = true;
        Audioplayer_1612619226_6a12310843.access$5500(this$0);
        this$0.showDialog(2);
    }
}
