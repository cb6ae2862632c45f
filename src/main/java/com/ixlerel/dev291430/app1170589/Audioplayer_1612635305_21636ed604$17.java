/*
 * Handles track info for one item. It closes dialog 3, sets the owner's info title and description
 * from the item, and takes artist, album and genre from the TrackInfo, or empty strings when it is
 * null. It then marks the info as loaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635305_21636ed604$17
	implements TrackInfoCallback
{

	Audioplayer_1612635305_21636ed604$17(Audioplayer_1612635305_21636ed604 audioplayer_1612635305_21636ed604, AudioItem audioitem)
	{
		owner = audioplayer_1612635305_21636ed604;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		Audioplayer_1612635305_21636ed604.access$5300(owner);
		owner.infoTitle = item.title;
		if (trackinfo != null)
		{
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoGenre = trackinfo.genre;
		} else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// TrackInfo gives no comment here, so the comment is always blank.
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
