/*
 * Does the same steps as the track-info callback for an item without fetched details. It sets
 * title and description from the item, blanks artist, album, genre and comment, marks the info as
 * loaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635305_21636ed604$18
	implements Runnable
{

	Audioplayer_1612635305_21636ed604$18(Audioplayer_1612635305_21636ed604 audioplayer_1612635305_21636ed604, AudioItem audioitem)
	{
		owner = audioplayer_1612635305_21636ed604;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Fallback with no track info.
		owner.removeDialog(3);
		Audioplayer_1612635305_21636ed604.access$5300(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1612635305_21636ed604.access$5100(owner);
		owner.trackInfoLoaded = true;
		Audioplayer_1612635305_21636ed604.access$5500(owner);
		owner.showDialog(2);
	}

	final Audioplayer_1612635305_21636ed604 owner;
	final AudioItem item;
}
