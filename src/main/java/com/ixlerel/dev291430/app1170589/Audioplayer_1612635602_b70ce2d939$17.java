/*
 * On receiving track info, closes dialog 3, fills the player's info fields from the item and the
 * info, refreshes the fields, and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635602_b70ce2d939$17 implements TrackInfoCallback
{

  final Audioplayer_1612635602_b70ce2d939 player;
  final AudioItem item;

  Audioplayer_1612635602_b70ce2d939$17(final Audioplayer_1612635602_b70ce2d939 player,
                                       final AudioItem audioitem)
  {
    super();
    this.player = player;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackinfo)
  {
    player.removeDialog(3);
    Audioplayer_1612635602_b70ce2d939.clearDialogState(player);
    player.infoTitle = item.title;
    // A null trackinfo leaves artist, album and genre blank rather than showing stale values.
    if (trackinfo != null)
    {
      player.infoArtist = trackinfo.artist;
      player.infoAlbum = trackinfo.album;
      player.infoGenre = trackinfo.genre;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoGenre = "";
    }
    // The comment is always blank, whatever trackinfo holds.
    player.infoComment = "";
    player.infoLocation = item.location;
    Audioplayer_1612635602_b70ce2d939.refreshTrackFields(player);
    player.showingTrackInfo = true;
    Audioplayer_1612635602_b70ce2d939.dismissPending(player);
    player.showDialog(2);
  }
}
