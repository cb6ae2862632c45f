package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

/**
 * Failure path: dismisses dialog 3 and shows a toast without setting showingTrackInfo or opening
 * dialog 2.
 */
final class Audioplayer_1612619340_5467fd0cb2$19 implements Runnable {
    final Audioplayer_1612619340_5467fd0cb2 outer;

    Audioplayer_1612619340_5467fd0cb2$19(Audioplayer_1612619340_5467fd0cb2 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
