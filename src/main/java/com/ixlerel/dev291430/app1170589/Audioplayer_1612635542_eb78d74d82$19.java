/*
 * Runnable that removes dialog 3 on the outer player and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635542_eb78d74d82$19 implements Runnable
{
  final com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 outer;

  Audioplayer_1612635542_eb78d74d82$19(com.ixlerel.dev291430.app1170589.Audioplayer_1612635542_eb78d74d82 paramAudioplayer_1612635542_eb78d74d82)
  {
    this.outer = paramAudioplayer_1612635542_eb78d74d82;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // The literal 1 is the value of Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
