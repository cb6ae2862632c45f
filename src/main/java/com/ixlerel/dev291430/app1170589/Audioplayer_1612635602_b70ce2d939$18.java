/*
 * Same steps as the track-info callback in $17, but with no info source: artist, album, genre and
 * comment are blank, and only the title and location come from the item.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635602_b70ce2d939$18 implements Runnable
{

  final Audioplayer_1612635602_b70ce2d939 player;
  final AudioItem item;

  Audioplayer_1612635602_b70ce2d939$18(final Audioplayer_1612635602_b70ce2d939 player,
                                       final AudioItem audioitem)
  {
    super();
    this.player = player;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer_1612635602_b70ce2d939.clearDialogState(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoComment = "";
    player.infoLocation = item.location;
    Audioplayer_1612635602_b70ce2d939.refreshTrackFields(player);
    player.showingTrackInfo = true;
    // The order matches $17, so both paths leave the player in the same state before dialog 2 is
    // shown.
    Audioplayer_1612635602_b70ce2d939.dismissPending(player);
    player.showDialog(2);
  }
}
