/*
 * Fills the outer info fields from one AudioItem alone and opens dialog 2, with the same steps in
 * the same order as the null-trackInfo branch of the $17 callback.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565059_c73490c45a$18 implements Runnable {
	final Audioplayer_1612565059_c73490c45a outer;
final AudioItem item;
     Audioplayer_1612565059_c73490c45a$18(Audioplayer_1612565059_c73490c45a paramoutter,AudioItem paramitem){
outer = paramoutter;
item = paramitem;
}
@Override
    public final void run() {
      // Opens dialog 2 with only the item's title and path.
      outer.removeDialog(3) ;
      Audioplayer_1612565059_c73490c45a.access$5300(outer) ;
      outer.infoTitle = item.title ;
      outer.infoArtist = "" ;
      outer.infoAlbum = "" ;
      outer.infoGenre = "" ;
      outer.infoComment = "" ;
      outer.infoPath = item.path ;
      // The fields are all set before access$5100 runs, as in $17.
      Audioplayer_1612565059_c73490c45a.access$5100(outer)  ;
      outer.showTrackInfo =  true;
      Audioplayer_1612565059_c73490c45a.access$5500(outer) ;
      outer.showDialog(2) ;
    }}
