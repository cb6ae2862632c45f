/*
 * Callback for one AudioItem. A resolved result is passed with that item to the outer player's
 * access$3300. A message is kept as the player's errorMessage only when the retry code is -3 or
 * -1, and other codes are dropped.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635389_a68d8f897e$16 implements ResolveCallback.Callback {
    final Audioplayer_1612635389_a68d8f897e outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1612635389_a68d8f897e$16(Audioplayer_1612635389_a68d8f897e audioplayer_1612635389_a68d8f897e, AudioItem audioItem) {
        this.outer = audioplayer_1612635389_a68d8f897e;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1612635389_a68d8f897e.access$3300(this.outer, this.item, result);
    }

    @Override
    public final void onMessage(String message, int retryCode) {
        if (retryCode == -3 || retryCode == -1) {
            this.outer.errorMessage = message;
        }
    }
}
