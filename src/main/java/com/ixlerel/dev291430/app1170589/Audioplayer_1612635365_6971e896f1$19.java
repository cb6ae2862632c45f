/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving the activity's track fields untouched.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635365_6971e896f1$19
  implements Runnable
{
  final Audioplayer_1612635365_6971e896f1 this$0;
  
  Audioplayer_1612635365_6971e896f1$19(Audioplayer_1612635365_6971e896f1 activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
