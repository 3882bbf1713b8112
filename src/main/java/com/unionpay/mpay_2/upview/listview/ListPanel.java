/*
 * Shows a header row with the chosen entry of data.listItems above a hidden OptionListView of all
 * entries. A header click toggles the list. A row click stores its index in data.selectedIndex on
 * the shared PayModel, collapses the list and shows that entry's title. A click on a row's
 * right-hand icon selects nothing and only forwards the index to the IndexSelectionListener.
 */
package com.unionpay.mpay_2.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mpay.global.Dimensions;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.DrawableUtils;
import com.unionpay.mpay.views.ViewUtils;
import com.unionpay.uppay.PayModel;

public final class ListPanel extends LinearLayout implements OptionListListener
{
	// 显示当前选中项的视图
	private OptionItemView headerView = null;

	// 用于点击标题后显示的小列表
	private OptionListView itemList = null;

	// 填充所需的数据
	private PayModel data = null;

	// 事件监听
	private IndexSelectionListener listener = null;

	/**
	 * ListPanel 构造函数
	 * 
	 * @param context
	 *            - 上下文
	 * @param data
	 *            - 小列表项单元布局的数据
	 * @param listener
	 *            - 事件监听
	 */
	public ListPanel(Context context, PayModel data,
			IndexSelectionListener listener)
	{
		super(context);

		this.data = data;
		this.listener = listener;

		// 取得资源管理器，填充指定视图的资源
		ResourceManager res = ResourceManager.getInstance(context);
		Drawable drawable = DrawableUtils
				.selectorDrawable(DrawableUtils.roundDrawable(true), DrawableUtils.roundDrawable(false));
		int allWidth = Dimensions.imageSize;
		res.getScaledDrawable(1016, allWidth, allWidth);

		Drawable leftIcon = res.getDrawable(1011);

		this.setOrientation(LinearLayout.VERTICAL);

		this.data.selectedIndex = 0;
		// 创建标题视图
		this.headerView = new OptionItemView(context, drawable,
				res.getDrawable(1031), leftIcon);
		this.headerView.setTitle(ViewUtils.getItemTitle(
				this.data.listItems, 0));
		this.headerView.setOnClickListener(new ListPanelClickListener(this));
		ViewGroup.LayoutParams panelLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Dimensions.panelHeaderHeight);
		this.addView(this.headerView, panelLayoutParams);

		// 创建列表项视图
		this.itemList = new OptionListView(context, this.data.listItems, this);
		// setIcon clears the row background and left icon, so rows carry only this icon; it must
		// come before load, which builds the rows from these fields.
		this.itemList.setIcon(res.getScaledDrawable(1016, allWidth, allWidth));
		this.itemList.load();
		this.itemList.setVisibility(View.GONE);
		this.addView(this.itemList);
	}

	/**
	 * 在显示、隐藏列表项面板中切换
	 */
	final void toggle()
	{
		if (this.itemList == null)
		{
			return;
		}

		// 已展开则收起，收起时在标题上显示当前选中项
		int visible = (this.itemList.getVisibility() == View.GONE ? View.VISIBLE
				: View.GONE);
		this.itemList.setVisibility(visible);

		// Collapsing shows the chosen entry's title; expanding blanks the header.
		if (visible == View.GONE)
		{
			this.headerView.setTitle(ViewUtils.getItemTitle(this.data.listItems,
					this.data.selectedIndex));
		}
		else
		{
			this.headerView.setTitle("");
		}
	}

	/**
	 * 选中指定项，切换列表的显示并在标题上显示该项
	 * 
	 * @param index
	 *            - 列表项索引
	 */
	@Override
	public void onItemSelected(int index)
	{
		// A row click comes while the list is showing, so toggle collapses it and puts this
		// entry's title on the header.
		this.data.selectedIndex = index;
		toggle();

		this.headerView.setTitle(ViewUtils.getItemTitle(this.data.listItems,
				index));
	}

	@Override
	public void onIndexChanged(int index)
	{
		if (null != this.listener)
		{
			this.listener.onItemSelected(index);
		}
	}

	// 移除指定项的数据并调整当前选中项
	public void removeAt(int index)
	{
		if (this.data.listItems != null &&
				index < this.data.listItems.size())
		{
			this.data.listItems.remove(index);
		}

		// Keeps selectedIndex on the same entry: with three items and selection 2, removing index
		// 0 gives selection 1, removing the selected entry resets it to 0, and removing a later
		// one leaves it alone.
		if (ViewUtils.isNotEmpty(this.data.listItems))
		{
			if (index == this.data.selectedIndex)
			{
				this.data.selectedIndex = 0;
			}
			else if (index < this.data.selectedIndex)
			{
				this.data.selectedIndex--;
			}

			this.itemList.refresh();
		}
		else
		{
			// With no entries left, the selection becomes -1 and the rows are not rebuilt.
			this.data.selectedIndex = -1;
		}
	}
}
