/*
 * Builds the same header-and-hidden-list picker as ListPanel, over data.selectorItems, but stores
 * no selection itself. A header click toggles the list and reports the list view to
 * SelectionListener.onPanelShown. A row click goes to SelectionListener.onItemSelected without
 * collapsing the list or changing the header, so any collapse or title change comes from calls to
 * toggle or showSelected.
 */
package com.unionpay.mpay_2.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mpay.global.Dimensions;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.DrawableUtils;
import com.unionpay.mpay.views.ViewUtils;
import com.unionpay.uppay.PayModel;

public final class SelectorPanel extends LinearLayout implements
		OptionListListener
{
	// 标示当前选中的小面板
	private OptionItemView headerView = null;

	// 点击标题后弹出的小列表
	private OptionListView itemList = null;

	// 用于绘制小列表所需要的数据
	private PayModel data = null;

	// 事件监听
	private SelectionListener listener = null;

	/**
	 * SelectorPanel 构造函数
	 */
	public SelectorPanel(Context context, PayModel data, SelectionListener listener)
	{
		super(context);
		this.data = data;
		this.listener = listener;

		// 从资源管理器中取得要装饰到指定视图上的资源
		ResourceManager res = ResourceManager.getInstance(context);
		Drawable drawable = DrawableUtils.selectorDrawable(DrawableUtils.roundDrawable(true),
				DrawableUtils.roundDrawable(false));
		int allWidth = Dimensions.imageSize;
		res.getScaledDrawable(1016, allWidth, allWidth);

		Drawable leftIcon = res.getDrawable(1011);

		this.setOrientation(LinearLayout.VERTICAL);
		// 创建标题视图
		this.headerView = new OptionItemView(context, drawable,
				res.getDrawable(1031), leftIcon);
		// The header needs an id because getId below returns it in place of the panel's own.
		this.headerView.setId(this.headerView.hashCode());
		this.headerView.setTitle(ViewUtils.getItemTitle(this.data.selectorItems, 0));
		this.headerView.setOnClickListener(new SelectorPanelClickListener(this));
		ViewGroup.LayoutParams panelLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Dimensions.itemHeight);
		this.addView(this.headerView, panelLayoutParams);

		// 创建列表项视图
		this.itemList = new OptionListView(context, this.data.selectorItems, this);
		// With only a null icon, rows are built without any icons, so no icon click
		// reaches onIndexChanged.
		this.itemList.setIcon(null);
		this.itemList.load();
		this.itemList.setVisibility(View.GONE);
		this.addView(this.itemList);
	}

	/**
	 * 指定展示index的项
	 * 
	 * @param index
	 *            - 待显示项的索引号
	 */
	public void showSelected(int index)
	{
		this.headerView.setTitle(ViewUtils.getItemTitle(this.data.selectorItems, index));
	}

	/**
	 * 在显示、隐藏列表项面板中切换
	 */
	public void toggle()
	{
		if (this.itemList == null)
		{
			return;
		}

		int visible = this.itemList.getVisibility() == View.GONE ? View.VISIBLE
				: View.GONE;
		Log.e("uppay", "visible = " + visible);
		this.itemList.setVisibility(visible);

		// Reported on both expand and collapse, with the list view as argument.
		if (this.listener != null)
		{
			this.listener.onPanelShown(this.itemList);
		}

		// Collapsing leaves the header blank; only showSelected writes a title back.
		if (visible != View.GONE)
		{
			this.headerView.setTitle("");
		}
	}

	/**
	 * Any id set on the panel itself is ignored here; callers of getId get the header's id.
	 */
	@Override
	public int getId()
	{
		return this.headerView.getId();
	}

	@Override
	public void onIndexChanged(int index)
	{
	}

	/**
	 * Row clicks arrive here from OptionClickListener, and the list stays open.
	 */
	@Override
	public void onItemSelected(int index)
	{
		if (this.listener != null)
		{
			this.listener.onItemSelected(index);
		}
	}
}
