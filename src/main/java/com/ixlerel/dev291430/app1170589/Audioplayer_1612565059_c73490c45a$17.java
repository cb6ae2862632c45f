/*
 * Receives track info for one AudioItem and opens dialog 2: it removes dialog 3, calls
 * access$5300, fills the outer info fields, calls access$5100, sets showTrackInfo, calls
 * access$5500 and then shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565059_c73490c45a$17 implements TrackInfoCallback {
  final Audioplayer_1612565059_c73490c45a outer;
final AudioItem item;
   Audioplayer_1612565059_c73490c45a$17(Audioplayer_1612565059_c73490c45a paramoutter,AudioItem paramitem)
 {
outer = paramoutter;
item = paramitem;
}
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    outer.removeDialog(3) ;
    Audioplayer_1612565059_c73490c45a.access$5300(outer) ;
    // A null trackInfo still opens dialog 2, with the other fields blank; title and path come from
    // the item, and the comment field is blank, in both branches.
    if(trackInfo!= null) {
      outer.infoTitle = item.title;
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
      outer.infoComment = "" ;
      outer.infoPath = item.path;
      Audioplayer_1612565059_c73490c45a.access$5100(outer) ;
      outer.showTrackInfo =  true;
      Audioplayer_1612565059_c73490c45a.access$5500(outer) ;
      outer.showDialog(2) ;
    }
    else{
      outer.infoTitle = item.title;
      outer.infoArtist = "" ;
      outer.infoAlbum = "" ;
      outer.infoGenre = "" ;
      outer.infoComment = "" ;
      outer.infoPath = item.path;
      Audioplayer_1612565059_c73490c45a.access$5100(outer) ;
      outer.showTrackInfo =  true;
      Audioplayer_1612565059_c73490c45a.access$5500(outer) ;
      outer.showDialog(2) ;
    }
  }}
