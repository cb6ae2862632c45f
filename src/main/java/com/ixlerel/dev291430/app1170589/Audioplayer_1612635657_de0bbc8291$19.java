/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635657_de0bbc8291$19
  implements Runnable
{
  final Audioplayer_1612635657_de0bbc8291 owner;
  
  Audioplayer_1612635657_de0bbc8291$19(Audioplayer_1612635657_de0bbc8291 owner){this.owner = owner;}

  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
