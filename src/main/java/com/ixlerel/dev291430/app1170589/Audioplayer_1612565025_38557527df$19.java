/*
 * Runnable that closes dialog 3 on the outer instance and shows a long toast with the
 * unable_to_get_track_info string; it touches none of the info fields.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565025_38557527df$19 implements java.lang.Runnable {
    final Audioplayer_1612565025_38557527df this$0;

     Audioplayer_1612565025_38557527df$19(Audioplayer_1612565025_38557527df outer) {
        this.this$0 = outer;
        
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        android.widget.Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
