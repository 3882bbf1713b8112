/*
 * Header click handler that makes its ListPanel show or hide the option list.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;

final class ListPanelClickListener implements View.OnClickListener
{

	final ListPanel panel;

	ListPanelClickListener(final ListPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onClick(View v)
	{
		this.panel.toggle();
	}

}
