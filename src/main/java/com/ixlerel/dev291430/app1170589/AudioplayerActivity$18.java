/*
 * Opens the track-info dialog for an item with only its title and description. Artist, album and
 * year stay blank.
 */
package com.ixlerel.dev291430.app1170589;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity owner;
  final AudioItem audioItem;

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item)
  {
    owner = activity;
    audioItem = item;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(owner);
    // Here the dialog is prepared before the fields are set. In the TrackInfo callback it happens
    // after the views are refreshed.
    AudioplayerActivity.prepareTrackInfoDialog(owner);
    owner.trackInfoTitle = audioItem.title;
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = audioItem.description;
    AudioplayerActivity.refreshTrackInfoViews(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
