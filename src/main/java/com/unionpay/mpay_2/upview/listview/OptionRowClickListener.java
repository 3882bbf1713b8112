/*
 * Icon click handler that reads the position tag set by setIconTag and reports it to the owning
 * list's listener as onIndexChanged, not as a selection.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;

final class OptionRowClickListener implements View.OnClickListener
{

	final OptionAdapter adapter;

	OptionRowClickListener(final OptionAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		if (null != this.adapter.owner.listener)
		{
			this.adapter.owner.listener.onIndexChanged((Integer) v.getTag());
		}
	}

}
