/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast; the
 * duration value 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635389_a68d8f897e$19 implements Runnable {
    final Audioplayer_1612635389_a68d8f897e outer;

    Audioplayer_1612635389_a68d8f897e$19(Audioplayer_1612635389_a68d8f897e audioplayer_1612635389_a68d8f897e) {
        this.outer = audioplayer_1612635389_a68d8f897e;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
