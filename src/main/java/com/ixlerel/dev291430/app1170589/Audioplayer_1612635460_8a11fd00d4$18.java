/*
 * Runnable that ends a track-info request without any info: like the null-info case of the
 * callback in $17, it fills the title and description from the item, blanks artist, album, genre
 * and comment, then updates media info, marks it ready, refreshes the controls and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635460_8a11fd00d4$18 implements Runnable {
	final Audioplayer_1612635460_8a11fd00d4 player;
	final AudioItem item;
	
	Audioplayer_1612635460_8a11fd00d4$18(final Audioplayer_1612635460_8a11fd00d4 player, final AudioItem audioItem) {
		this.player = player;
		item = audioItem;
	}
	
	//implements Runnable
	@Override public final void run() {						
		player.removeDialog(3);
		player.clearPendingRequest();
					
		player.mediaTitle = item.title;
		// clear any old info we might have left laying around
		player.mediaArtist = "";
		player.mediaAlbum = "";
		player.mediaGenre = "";
		player.mediaComment = "";
		player.mediaDescription = item.description;
		player.updateMediaInfo();													
		player.mediaInfoReady = true;				
		player.refreshControls();
		player.showDialog(2);
	}
}
