/*
 * Callback that passes a resolve result to the player's handleResult with the stored item; on
 * error it keeps the message only for error types -3 and -1.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635602_b70ce2d939$16 implements ResolveCallback.Callback
{

  final Audioplayer_1612635602_b70ce2d939 player;
  final AudioItem item;

  Audioplayer_1612635602_b70ce2d939$16(final Audioplayer_1612635602_b70ce2d939 player,
                                       final AudioItem audioitem)
  {
    super();
    this.player = player;
    item = audioitem;
  }

  @Override
  public final void onResult(final LoadResult loadresult)
  {
    Audioplayer_1612635602_b70ce2d939.handleResult(player, item, loadresult);
  }

  @Override
  public final void onError(final String errMsg, final int errType)
  {
    // Other error types are ignored, and the previous errorMessage stays.
    if (errType == -3 || errType == -1)
      player.errorMessage = errMsg;
  }
}
