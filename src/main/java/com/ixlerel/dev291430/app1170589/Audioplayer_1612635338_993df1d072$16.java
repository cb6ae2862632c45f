/*
 * Callback for resolving an audio item. A result is passed with the captured item to access$3300
 * on the activity. An error sets the activity's errorMessage only for codes -3 and -1; other codes
 * are ignored.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635338_993df1d072$16 implements ResolveCallback.Callback {
    final Audioplayer_1612635338_993df1d072 this$0;
    final AudioItem val$item;

    Audioplayer_1612635338_993df1d072$16(Audioplayer_1612635338_993df1d072 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(AudioResult audioResult) {
        Audioplayer_1612635338_993df1d072.access$3300(this.this$0, this.val$item, audioResult);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
