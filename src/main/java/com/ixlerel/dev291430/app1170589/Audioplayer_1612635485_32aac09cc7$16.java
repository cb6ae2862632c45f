/*
 * Callback bound to one AudioItem that hands each resolve result to the outer object's
 * access$3300.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635485_32aac09cc7$16 implements
		ResolveCallback.Callback {
	final Audioplayer_1612635485_32aac09cc7 outer;
	final AudioItem item;

	Audioplayer_1612635485_32aac09cc7$16(final Audioplayer_1612635485_32aac09cc7 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final LoadResult result) {
		outer.access$3300(outer, item, result);
	}

	@Override
	public final void onStatus(final String status, final int code) {
		// Only codes -3 and -1 update statusMessage; statuses with any other code are dropped.
		if (code == -3 || code == -1) {
			outer.statusMessage = status;
		}
	}
}
