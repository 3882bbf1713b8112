/*
 * Gives OptionListView a count and one OptionItemView per entry, built from the owner's items,
 * context and drawables. Each row is tagged with its position, and its icon gets an
 * OptionRowClickListener with the same tag, so click handlers read the index back from the clicked
 * view.
 */
package com.unionpay.mpay_2.upview.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.unionpay.mpay.views.ViewUtils;

final class OptionAdapter extends BaseAdapter
{

	final OptionListView owner;

	OptionAdapter(final OptionListView owner)
	{
		this.owner = owner;
	}

	@Override
	public int getCount()
	{
		return ViewUtils.isNotEmpty(this.owner.items) ? this.owner.items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OptionItemView itemView = null;
		// refresh passes a null parent and a null convertView, so every call builds a new item
		// view.
		if (null != parent)
		{
			parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}

		if (null == convertView)
		{
			itemView = new OptionItemView(this.owner.context,
					this.owner.itemBackground, this.owner.icon,
					this.owner.leftIcon);
			itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			convertView = itemView;
		}
		else
		{
			itemView = (OptionItemView) convertView;
		}
		convertView.setTag(position);

		itemView.setTitle(ViewUtils.getItemTitle(this.owner.items, position));

		itemView.setIconClickListener(new OptionRowClickListener(this));
		itemView.setIconTag(position);

		return convertView;
	}

}
