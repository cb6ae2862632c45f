/*
 * Callback for one AudioItem: on load it shows that item's track info, and on error codes -3 or -1
 * it stores the message in lastBadHtml. Other codes are ignored.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635689_18cd7ebb2a$16 implements ResolveCallback.Callback {
	final Audioplayer_1612635689_18cd7ebb2a this$0;
	final AudioItem val$item;

	Audioplayer_1612635689_18cd7ebb2a$16(Audioplayer_1612635689_18cd7ebb2a this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void onLoaded(LoadResult loadresult) {
		this$0.showTrackInfo(val$item, loadresult);
	}

	@Override
	public final void onError(String s, int i) {
		if (i == -3)
		{
			this$0.lastBadHtml = s;
		}
		else if (i == -1)
		{
			this$0.lastBadHtml = s;
		}
	}
}
