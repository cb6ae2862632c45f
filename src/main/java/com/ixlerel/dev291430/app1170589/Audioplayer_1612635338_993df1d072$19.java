/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635338_993df1d072$19
implements Runnable {
    final Audioplayer_1612635338_993df1d072 this$0;

    Audioplayer_1612635338_993df1d072$19(Audioplayer_1612635338_993df1d072 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
