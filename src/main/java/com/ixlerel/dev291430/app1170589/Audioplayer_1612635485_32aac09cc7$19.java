/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as context.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635485_32aac09cc7$19 implements Runnable {
	final Audioplayer_1612635485_32aac09cc7 outer;

	Audioplayer_1612635485_32aac09cc7$19(final Audioplayer_1612635485_32aac09cc7 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
