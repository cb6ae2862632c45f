/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched; the 1 passed to
 * makeText equals Toast.LENGTH_LONG.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612635305_21636ed604$19
	implements Runnable
{

	Audioplayer_1612635305_21636ed604$19(Audioplayer_1612635305_21636ed604 audioplayer_1612635305_21636ed604)
	{
		owner = audioplayer_1612635305_21636ed604;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1612635305_21636ed604 owner;
}
