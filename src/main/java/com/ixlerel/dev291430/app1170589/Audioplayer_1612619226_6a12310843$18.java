/*
 * Runnable bound to one AudioItem that does the same dialog and media-field update as the
 * track-info callback, but without any track info: it keeps only the item's title and image URL
 * and blanks every other field.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619226_6a12310843$18 implements Runnable {
    final Audioplayer_1612619226_6a12310843 this$0;
    final AudioItem val$a;

    Audioplayer_1612619226_6a12310843$18(Audioplayer_1612619226_6a12310843 audioplayer1612619226, AudioItem item) {
        this.this$0 = audioplayer1612619226;
        this.val$a = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed first, and dialog 2 is shown only after all fields are set.
        this$0.removeDialog(3);
        Audioplayer_1612619226_6a12310843.access$5300(this$0);
        this$0.mediaTitle = this.val$a.title;
        this$0.mediaArtist = "";
        this$0.mediaAlbum = "";
        this$0.mediaYear = "";
        this$0.mediaGenre = "";
        this$0.mediaImageUrl = this.val$a.imageUrl;
        Audioplayer_1612619226_6a12310843.access$5100(this$0);
        this$0.mediaInfoUpdated = true;
        Audioplayer_1612619226_6a12310843.access$5500(this$0);
        this$0.showDialog(2);
    }
}
