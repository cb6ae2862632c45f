/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612564834_62a7a1d474$19 implements Runnable {
    final Audioplayer_1612564834_62a7a1d474 outer;

    Audioplayer_1612564834_62a7a1d474$19(Audioplayer_1612564834_62a7a1d474 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
