/*
 * Row click handler that reads the position tag OptionAdapter set on the row and passes it to the
 * owning list's listener as a selection.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;

final class OptionClickListener implements View.OnClickListener
{

	final OptionListView owner;

	OptionClickListener(final OptionListView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (null != this.owner.listener)
		{
			this.owner.listener.onItemSelected((Integer) v.getTag());
		}
	}

}
