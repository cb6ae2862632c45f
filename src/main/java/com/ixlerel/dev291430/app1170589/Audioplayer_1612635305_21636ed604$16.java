/*
 * Loader callback tied to one owner and one audio item. onLoaded passes the result and the item to
 * the owner's helper. onStatus stores the message in the owner's statusMessage only for codes -3
 * and -1 and ignores every other code.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635305_21636ed604$16
	implements ItemLoader.Callback
{

	Audioplayer_1612635305_21636ed604$16(Audioplayer_1612635305_21636ed604 audioplayer_1612635305_21636ed604, AudioItem audioitem)
	{
		owner = audioplayer_1612635305_21636ed604;
		item = audioitem;
	}

	@Override
	public final void onLoaded(LoadResult loadresult)
	{
		Audioplayer_1612635305_21636ed604.access$3300(owner, item, loadresult);
	}

	@Override
	public final void onStatus(String s, int i)
	{
		if (i != -3 && i != -1)
		{
		} else
		{
			owner.statusMessage = s;
		}
	}

	final Audioplayer_1612635305_21636ed604 owner;
	final AudioItem item;
}
