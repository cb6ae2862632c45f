/*
 * Callback that finishes a track-info request for one item: it removes dialog 3, clears the
 * pending request, fills the player's media fields from the item and the returned info, then
 * updates media info, marks it ready, refreshes the controls and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635460_8a11fd00d4$17 implements TrackInfoCallback {
	final Audioplayer_1612635460_8a11fd00d4 player;
	final AudioItem item;
		
	Audioplayer_1612635460_8a11fd00d4$17(final Audioplayer_1612635460_8a11fd00d4 player, final AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}

	//implements TrackInfoCallback
	@Override public final void onTrackInfo(final TrackInfo info) {
		player.removeDialog(3);
		player.clearPendingRequest();
		player.mediaTitle = item.title;
		// A null info leaves artist, album and genre empty instead of keeping the values of the
		// previous track.
		if (info != null) {
			player.mediaArtist = info.artist;
			player.mediaAlbum = info.album;
			player.mediaGenre = info.genre;
		} else {
			// clear any old info we might have left laying around
			player.mediaArtist = "";
			player.mediaAlbum = "";
			player.mediaGenre = "";
		}

		// No comment field is taken from the info, so it is cleared in both cases.
		player.mediaComment = "";
		player.mediaDescription = item.description;
		player.updateMediaInfo();
		player.mediaInfoReady = true;
		player.refreshControls();					
		player.showDialog(2);
	}
}
