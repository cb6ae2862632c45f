/*
 * Listener bound to one AudioItem that passes a successful result, together with that item, to the
 * owning Audioplayer_1612619226_6a12310843 through access$3300.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612619226_6a12310843$16 implements Fetcher.AudioResultListener {
    final Audioplayer_1612619226_6a12310843 this$0;
    final AudioItem val$a;

    Audioplayer_1612619226_6a12310843$16(Audioplayer_1612619226_6a12310843 act, AudioItem ai) {
        this.this$0 = act;
        this.val$a = ai;
    }

    @Override
    public final void onResult(AudioResult audioResult) {
        Audioplayer_1612619226_6a12310843.access$3300(this.this$0, this.val$a, audioResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorMessage; any other code is ignored.
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
