/*
 * Runnable that closes dialog 3 and shows a long toast (duration 1, Toast.LENGTH_LONG) with the
 * unable_to_get_track_info string on its owner.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612619226_6a12310843$19 implements Runnable {
    final Audioplayer_1612619226_6a12310843 this$0;

    Audioplayer_1612619226_6a12310843$19(Audioplayer_1612619226_6a12310843 audioplayer1612619226) {
        this.this$0 = audioplayer1612619226;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
