/*
 * Runnable that repeats the steps of the track-info callback with no TrackInfo: it removes dialog
 * 3, takes title and location from the item, clears artist, album, genre and extra, sets
 * trackInfoReady and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635542_eb78d74d82$18 implements Runnable
{
  final com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 outer;
  final AudioItem item;

  Audioplayer_1612635542_eb78d74d82$18(com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 paramAudioplayer_1612635542_eb78d74d82, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1612635542_eb78d74d82;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1612635542_eb78d74d82.access$5300(this.outer);
    // Only the item supplies values here; every other info field is reset to an empty string.
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoExtra = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1612635542_eb78d74d82.access$5100(this.outer);
    this.outer.trackInfoReady = true;
    Audioplayer_1612635542_eb78d74d82.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
