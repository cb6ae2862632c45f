/*
 * Fills the outer player's info fields from the track info delivered for one AudioItem, then shows
 * dialog 2 in place of dialog 3. Title and location always come from the item; artist, album and
 * genre come from the TrackInfo, or become empty strings when it is null, and infoExtra is always
 * cleared.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635542_eb78d74d82$17 implements TrackInfoCallback
{
  final com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 outer;
  final AudioItem item;

  Audioplayer_1612635542_eb78d74d82$17(com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 paramAudioplayer_1612635542_eb78d74d82, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1612635542_eb78d74d82;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1612635542_eb78d74d82.access$5300(this.outer);
    this.outer.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoExtra = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1612635542_eb78d74d82.access$5100(this.outer);
    // Set only after every info field is written and access$5100 has run, and before access$5500
    // and showDialog(2).
    this.outer.trackInfoReady = true;
    Audioplayer_1612635542_eb78d74d82.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
