/*
 * Header click handler that makes its SelectorPanel show or hide the option list and notify its
 * listener.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;

final class SelectorPanelClickListener implements View.OnClickListener
{

	final SelectorPanel panel;

	SelectorPanelClickListener(final SelectorPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onClick(View v)
	{
		this.panel.toggle();
	}

}
