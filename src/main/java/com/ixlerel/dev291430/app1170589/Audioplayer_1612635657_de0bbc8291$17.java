/*
 * Fills the owner's track-info fields for the captured item from a TrackInfo, using empty strings
 * when the info is null. It then saves the fields and shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635657_de0bbc8291$17
  implements TrackInfoCallback
{
  final Audioplayer_1612635657_de0bbc8291 owner;
  final AudioItem item;
  
  Audioplayer_1612635657_de0bbc8291$17(Audioplayer_1612635657_de0bbc8291 owner, AudioItem item){this.owner = owner; this.item = item;}

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.owner.removeDialog(3);
    this.owner.hideStatusBar();
    this.owner.trackInfoTitle = this.item.title;
    // Title and description always come from the item; only the artist, album and year depend on
    // the lookup.
    if (info != null)
    {
      this.owner.trackInfoArtist = info.artist;
      this.owner.trackInfoAlbum = info.album;
      this.owner.trackInfoYear = info.year;
    } else {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.saveTrackInfo();
    this.owner.showingTrackInfo = true;
    this.owner.updateToggleTrackInfoVisibility();
    this.owner.showDialog(2);
  }
}
