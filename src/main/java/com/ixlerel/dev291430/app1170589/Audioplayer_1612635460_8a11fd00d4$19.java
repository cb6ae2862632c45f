/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * the player serves as the toast's Context.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635460_8a11fd00d4$19 implements Runnable {
	final Audioplayer_1612635460_8a11fd00d4 player;
		
	Audioplayer_1612635460_8a11fd00d4$19(final Audioplayer_1612635460_8a11fd00d4 player) {
		this.player = player;
	}
	
	//implements Runnable
	@Override public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();												
	}
}
