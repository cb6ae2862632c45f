/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be retrieved.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635513_9fe9303dfb$19 implements Runnable {
    final Audioplayer_1612635513_9fe9303dfb player;

    Audioplayer_1612635513_9fe9303dfb$19(Audioplayer_1612635513_9fe9303dfb _player) {
        this.player = _player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // The duration value 1 equals Toast.LENGTH_LONG; makeText uses the player as its Context.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
