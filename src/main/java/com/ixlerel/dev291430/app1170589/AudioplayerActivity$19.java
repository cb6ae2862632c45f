/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
  final AudioplayerActivity owner;

  AudioplayerActivity$19(AudioplayerActivity activity)
  {
    owner = activity;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
