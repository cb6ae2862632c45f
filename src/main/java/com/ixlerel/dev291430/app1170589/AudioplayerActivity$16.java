/*
 * Shows the track-info dialog for one audio item once its resolve call returns a result. On error,
 * it keeps the returned HTML on the activity only for codes -3 and -1.
 */
package com.ixlerel.dev291430.app1170589;

final class AudioplayerActivity$16
  implements ResolveCallback.Callback
{
  final AudioplayerActivity owner;
  final AudioItem audioItem;

  AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item)
  {
    owner = activity;
    audioItem = item;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    AudioplayerActivity.showTrackInfoDialog(owner, audioItem, result);
  }

  @Override
  public final void onError(String html, int code)
  {
    // Other error codes leave lastBadHtml as it was.
    if ((code == -3) || (code == -1))
      owner.lastBadHtml = html;
  }
}
