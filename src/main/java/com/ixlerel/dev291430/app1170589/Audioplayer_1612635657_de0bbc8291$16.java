/*
 * Callback for a track lookup: a result goes to the owner's showTrackInfo with the captured item,
 * and an error code of -3 or -1 stores the returned HTML on the owner.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635657_de0bbc8291$16
  implements ResolveCallback.Callback
{
  final Audioplayer_1612635657_de0bbc8291 owner;
  final AudioItem item;
  
  Audioplayer_1612635657_de0bbc8291$16(Audioplayer_1612635657_de0bbc8291 owner, AudioItem item){this.owner = owner; this.item = item;}

  @Override
  public final void onResult(LoadResult result)
  {
    this.owner.showTrackInfo(this.item, result);
  }

  @Override
  public final void onError(String html, int error)
  {
    if ((error == -3) || (error == -1))
      this.owner.lastBadHtml = html;
  }
}
