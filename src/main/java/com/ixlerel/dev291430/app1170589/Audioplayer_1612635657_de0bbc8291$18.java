/*
 * Shows the track-info dialog for the captured item with only its title and description, clearing
 * the artist, album, year and shoutcast fields. It saves the fields before marking the info as
 * shown and updating the toggle's visibility.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635657_de0bbc8291$18
  implements Runnable
{
  final Audioplayer_1612635657_de0bbc8291 owner;
  final AudioItem item;
  
  Audioplayer_1612635657_de0bbc8291$18(Audioplayer_1612635657_de0bbc8291 owner, AudioItem item){this.owner = owner; this.item = item;}

  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.hideStatusBar();
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.saveTrackInfo();
    this.owner.showingTrackInfo = true;
    this.owner.updateToggleTrackInfoVisibility();
    this.owner.showDialog(2);
  }
}
