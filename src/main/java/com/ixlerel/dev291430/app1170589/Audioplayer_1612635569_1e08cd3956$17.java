/*
 * Fills the owner's track info fields for one audio item, using blanks for artist, album and genre
 * when no track info arrives, then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class TrackInfoListener implements TrackInfoCallback {
	final Audioplayer_1612635569_1e08cd3956 owner;
	final AudioItem item;

	TrackInfoListener(Audioplayer_1612635569_1e08cd3956 owner, AudioItem audioItem) {
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		// The orientation listener stays off while fields change and is registered again once
		// showingTrackInfo is set.
		owner.unregisterOnOrientationChangeListener();
		owner.infoTitle = item.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.showTrackInfo();
		owner.showingTrackInfo = true;
		owner.registerOnOrientationChangeListener();
		owner.showDialog(2);
	}
}
