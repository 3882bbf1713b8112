/*
 * Receives the row index ListPanel forwards when a row's right-hand icon is clicked.
 */
package com.unionpay.mpay_2.upview.listview;

public interface IndexSelectionListener
{

	public void onItemSelected(int index);
}
