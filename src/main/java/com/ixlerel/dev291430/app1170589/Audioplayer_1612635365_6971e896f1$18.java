/*
 * Runnable with the same steps as the track-info callback when no info exists: removes dialog 3,
 * sets the item's title and path with blank artist, album, genre and comment, marks the info
 * loaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635365_6971e896f1$18
  implements Runnable
{
  final Audioplayer_1612635365_6971e896f1 this$0;
  final AudioItem item;
  
  Audioplayer_1612635365_6971e896f1$18(Audioplayer_1612635365_6971e896f1 activity, AudioItem item)
  {
    this$0 = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1612635365_6971e896f1.access$5300(this$0);
    this$0.trackTitle = item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackPath = item.path;
    Audioplayer_1612635365_6971e896f1.access$5100(this$0);
    this$0.trackInfoLoaded = true;
    Audioplayer_1612635365_6971e896f1.access$5500(this$0);
    this$0.showDialog(2);
  }
}
