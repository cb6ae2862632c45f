/*
 * Shows the owner's track info dialog for one audio item with only title and description filled
 * and the rest blank, in the same order of steps as TrackInfoListener with null track info.
 */
package com.ixlerel.dev291430.app1170589;

final class DefaultInfoRunnable implements Runnable {
	final Audioplayer_1612635569_1e08cd3956 owner;
	final AudioItem item;

	DefaultInfoRunnable(Audioplayer_1612635569_1e08cd3956 owner, AudioItem audioItem) {
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.unregisterOnOrientationChangeListener();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.showTrackInfo();
		owner.showingTrackInfo = true;
		owner.registerOnOrientationChangeListener();
		owner.showDialog(2);
	}
}
