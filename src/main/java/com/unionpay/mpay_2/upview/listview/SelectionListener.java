/*
 * SelectorPanel's callback for row selections and for each show or hide of its option list.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;

public interface SelectionListener
{

	public void onItemSelected(int index);

	public void onPanelShown(View view);
}
