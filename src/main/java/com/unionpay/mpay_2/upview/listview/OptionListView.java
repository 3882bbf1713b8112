/*
 * Lays out option rows as a vertical LinearLayout, building one child per entry through an
 * OptionAdapter. The adapter and click listeners read its package-private fields. load creates the
 * adapter and must run before refresh, which needs it. refresh rebuilds every row, sets its click
 * handler and gives it a pressed-state background chosen by its place in the list.
 */
package com.unionpay.mpay_2.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.unionpay.mpay.global.Dimensions;
import com.unionpay.mpay.utils.DrawableUtils;

import java.util.List;

public final class OptionListView extends LinearLayout
{
	private static final int defaultItemHeight = Dimensions.itemHeight; // 列表项的高度

	Context context = null;
	// 待显示的列表项
	List items = null;
	// 列表项Adapter
	private OptionAdapter adapter = null;
	// 不为 -1 时用作列表项的高度
	private int rowHeight = -1;
	// 列表事件监听
	OptionListListener listener = null;

	// 用作列表项的背景
	Drawable itemBackground = null;
	// 用作列表项右侧的图标
	Drawable icon = null;
	// 用作列表项左侧的图标
	Drawable leftIcon = null;

	/**
	 * OptionListView 构造函数
	 * 
	 * @param context
	 *            - 上下文
	 * @param items
	 *            - 列表项
	 * @param listener
	 *            - 事件监听
	 */
	public OptionListView(Context context, List items,
			OptionListListener listener)
	{
		super(context);

		this.context = context;
		this.items = items;
		this.listener = listener;

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 设置列表项右侧的图标，并清除背景和左侧图标
	 * 
	 * @param drawable
	 *            - 作为图标的可绘制对象
	 */
	public void setIcon(Drawable drawable)
	{
		this.itemBackground = null;
		this.icon = drawable;
		this.leftIcon = null;
	}

	/**
	 * 重新计算并绘制列表，通常在初次装载或列表项总数量发生了变化时调用
	 */
	public void refresh()
	{
		// Old rows are dropped first so that a repeated call does not duplicate them.
		removeAllViews();

		final int size = adapter.getCount();

		// 在当前layout里添加列表项
		// A rowHeight of -1 means the default row height; any other value is used as the
		// height in pixels. Every row shares one LayoutParams.
		int height = this.rowHeight == -1 ? defaultItemHeight : this.rowHeight;
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, height);

		for (int i = 0; i < size; i++)
		{

			View row = adapter.getView(i, null, null);
			row.setOnClickListener(new OptionClickListener(this));

			this.addView(row, layoutParams);

			Drawable normal = null;
			Drawable pressed = null;
			// A single row gets the fully rounded pair; otherwise the first, middle and last rows
			// get corner drawables with different shape arguments, so three rows use 3, 0 and 12
			// in that order.
			if (size == 1)
			{
				normal = DrawableUtils.roundDrawable(true);
				pressed = DrawableUtils.roundDrawable(false);
			}
			else if (i == 0)
			{
				normal = DrawableUtils.cornerDrawable(-787971, 3);
				pressed = DrawableUtils.cornerDrawable(-12607521, 3);
			}
			else if (i == size - 1)
			{
				normal = DrawableUtils.cornerDrawable(-787971, 12);
				pressed = DrawableUtils.cornerDrawable(-12607521, 12);
			}
			else
			{
				normal = DrawableUtils.cornerDrawable(-787971, 0);
				pressed = DrawableUtils.cornerDrawable(-12607521, 0);
			}

			// Replaces any background the item view took from itemBackground.
			row.setBackgroundDrawable(DrawableUtils.selectorDrawable(normal, pressed));
		}
	}

	/**
	 * 装载并绘制列表
	 */
	public void load()
	{
		if (this.adapter == null)
		{
			this.adapter = new OptionAdapter(this);
		}
		refresh();
	}
}
