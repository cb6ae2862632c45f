/*
 * Receives the outcome of a resolve request for one item. A result goes with the item to the outer
 * showTrackInfo. On error codes -3 or -1 the message is kept in the outer lastBadHtml, and other
 * errors are ignored.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619340_5467fd0cb2$16 implements ResolveCallback.Callback {
    final Audioplayer_1612619340_5467fd0cb2 outer;
    final AudioItem item;

    Audioplayer_1612619340_5467fd0cb2$16(Audioplayer_1612619340_5467fd0cb2 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        this.outer.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.outer.lastBadHtml = message;
        }
    }
}
