/*
 * Result callback tied to an outer player and an AudioItem: a LoadResult is passed with the item
 * to the outer's access$3300.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612564834_62a7a1d474$16 implements ResolveCallback.Callback {
    final Audioplayer_1612564834_62a7a1d474 outer;
    final AudioItem item;

    Audioplayer_1612564834_62a7a1d474$16(Audioplayer_1612564834_62a7a1d474 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1612564834_62a7a1d474.access$3300(outer, item, loadResult);
    }

    @Override
    public final void onError(final String html, int errorCode) {
        // Only error codes -3 and -1 keep the returned HTML in lastBadHtml, and other errors are
        // dropped without effect.
        if (errorCode == -3
                || errorCode == -1) {
            outer.lastBadHtml = html;
        }
    }
}
