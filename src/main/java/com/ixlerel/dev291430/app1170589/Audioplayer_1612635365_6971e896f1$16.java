/*
 * Listener paired with an AudioItem: onError stores the message in the activity's lastErrorMessage
 * only for codes -3 and -1, ignoring others, and onResult hands the item and result to
 * access$3300.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635365_6971e896f1$16
  implements AudioRequest.AudioResultListener
{
  final Audioplayer_1612635365_6971e896f1 this$0;
  final AudioItem item;
  
  Audioplayer_1612635365_6971e896f1$16(Audioplayer_1612635365_6971e896f1 activity, AudioItem item)
  {
    this$0 = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1)) {
      this$0.lastErrorMessage = message;
    }
  }
  
  @Override
  public final void onResult(AudioResult result)
  {
    Audioplayer_1612635365_6971e896f1.access$3300(this$0, item, result);
  }
}
