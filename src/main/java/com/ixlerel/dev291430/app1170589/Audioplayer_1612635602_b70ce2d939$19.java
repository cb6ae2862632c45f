/*
 * Closes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635602_b70ce2d939$19 implements Runnable
{

  final Audioplayer_1612635602_b70ce2d939 player;

  Audioplayer_1612635602_b70ce2d939$19(final Audioplayer_1612635602_b70ce2d939 player)
  {
    super();
    this.player = player;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
