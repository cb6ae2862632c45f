/*
 * Fills the activity's track-info fields from an item and its looked-up TrackInfo, then opens
 * dialog 2. When no TrackInfo is found, it still shows the item's title and description.
 */
package com.ixlerel.dev291430.app1170589;

final class AudioplayerActivity$17
  implements TrackInfoCallback
{
  final AudioplayerActivity owner;
  final AudioItem audioItem;

  AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item)
  {
    owner = activity;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before anything else, so it is gone before dialog 2 opens.
    owner.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(owner);
    owner.trackInfoTitle = audioItem.title;
    // A null trackInfo leaves artist, album and year blank rather than null.
    if (trackInfo != null)
    {
      owner.trackInfoArtist = trackInfo.artist;
      owner.trackInfoAlbum = trackInfo.album;
      owner.trackInfoYear = trackInfo.year;
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    // This path never fills the Shoutcast field.
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = audioItem.description;
    AudioplayerActivity.refreshTrackInfoViews(owner);
    owner.showingTrackInfo = true;
    // The dialog is prepared only after the fields are set and the views refreshed.
    AudioplayerActivity.prepareTrackInfoDialog(owner);
    owner.showDialog(2);
  }
}
