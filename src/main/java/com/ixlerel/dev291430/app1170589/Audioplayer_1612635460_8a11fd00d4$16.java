/*
 * Callback bound to one player and audio item: a resolved result goes to
 * player.onAudioItemResolved with that item, and an error with code -3 or -1 stores the failing
 * source in player.lastErrorUrl, while other codes are ignored.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635460_8a11fd00d4$16 implements ResolveCallback.Callback {
	final Audioplayer_1612635460_8a11fd00d4 player;
	final AudioItem item;
	
	Audioplayer_1612635460_8a11fd00d4$16(final Audioplayer_1612635460_8a11fd00d4 player, final AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}

	//implements ResolveCallback.Callback
	@Override public final void onResolved(final LoadResult result) {		
		player.onAudioItemResolved(item, result);
	}

	@Override public final void onError(final String source, final int error) {
		if (error == -3 || error == -1) {
			player.lastErrorUrl = source;
		}
	}
}
