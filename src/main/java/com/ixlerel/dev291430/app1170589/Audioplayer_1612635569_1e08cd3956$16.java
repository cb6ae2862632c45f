/*
 * Forwards one audio item's resolve result to its owner, and keeps the message of status codes -3
 * and -1 as the owner's resolve error message.
 */
package com.ixlerel.dev291430.app1170589;

final class ResolveListener implements ResolveCallback.Callback {
	final Audioplayer_1612635569_1e08cd3956 owner;
	final AudioItem item;

	ResolveListener(Audioplayer_1612635569_1e08cd3956 owner, AudioItem audioItem) {
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void onResult(LoadResult result) {
		owner.handleResolveResult(item, result);
	}

	@Override
	public final void onStatus(String message, int code) {
		if (code == -3 || code == -1) {
			owner.resolveErrorMessage = message;
		}
	}
}
