/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635689_18cd7ebb2a$19 implements Runnable {
	final Audioplayer_1612635689_18cd7ebb2a this$0;

	Audioplayer_1612635689_18cd7ebb2a$19(Audioplayer_1612635689_18cd7ebb2a this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
