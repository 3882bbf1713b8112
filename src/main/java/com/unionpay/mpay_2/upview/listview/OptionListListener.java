package com.unionpay.mpay_2.upview.listview;

/**
 * Receives the clicks of an OptionListView: a whole row, or the icon of a row.
 */
public interface OptionListListener
{
	/**
	 * index is the position of the clicked row in the list shown.
	 */
	public void onItemSelected(int index);

	public void onIndexChanged(int index);
}
