/*
 * Closes the owner's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1612635569_1e08cd3956 owner;

	TrackInfoErrorRunnable(Audioplayer_1612635569_1e08cd3956 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
