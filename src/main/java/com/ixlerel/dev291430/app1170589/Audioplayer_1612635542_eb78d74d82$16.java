/*
 * Callback that hands the resolve result for one AudioItem to the outer player through
 * access$3300, and keeps the message of status codes -3 and -1 as the outer player's
 * lastErrorMessage.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635542_eb78d74d82$16 implements ResolveCallback.Callback
{
  final com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 outer;
  final AudioItem item;

  Audioplayer_1612635542_eb78d74d82$16(com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 paramAudioplayer_1612635542_eb78d74d82, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1612635542_eb78d74d82;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResolved(LoadResult paramLoadResult)
  {
    Audioplayer_1612635542_eb78d74d82.access$3300(this.outer, this.item, paramLoadResult);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Any other status code is ignored and leaves lastErrorMessage unchanged.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.lastErrorMessage = paramString;
    }
  }
}
