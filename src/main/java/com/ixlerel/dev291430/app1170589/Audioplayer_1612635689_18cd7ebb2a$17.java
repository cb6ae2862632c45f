/*
 * Fills the activity's track-info fields for one AudioItem and opens dialog 2 after removing
 * dialog 3. Title and description come from the item, and artist, album and year come from the
 * TrackInfo.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635689_18cd7ebb2a$17 implements TrackInfoCallback {
	final Audioplayer_1612635689_18cd7ebb2a this$0;
	final AudioItem val$item;

	Audioplayer_1612635689_18cd7ebb2a$17(Audioplayer_1612635689_18cd7ebb2a this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		this$0.resetTrackInfo();
		this$0.trackInfoTitle = val$item.title;
		// A null TrackInfo still shows the dialog, with artist, album and year blanked.
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		}
		else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.updateTrackInfoViews();
		// The flag is set before refreshTrackInfoDialog and showDialog, which run after the views
		// are updated.
		this$0.showingTrackInfo = true;
		this$0.refreshTrackInfoDialog();
		this$0.showDialog(2);
	}

}
