/*
 * Shows track info for one AudioItem with only its title and description, blanking the other
 * fields. It follows the same sequence as the TrackInfo callback when that receives null.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635689_18cd7ebb2a$18 implements Runnable {
	final Audioplayer_1612635689_18cd7ebb2a this$0;
	final AudioItem val$item;

	Audioplayer_1612635689_18cd7ebb2a$18(Audioplayer_1612635689_18cd7ebb2a this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.resetTrackInfo();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.updateTrackInfoViews();
		this$0.showingTrackInfo = true;
		this$0.refreshTrackInfoDialog();
		this$0.showDialog(2);
	}
}
