/*
 * Builds one option row as a RelativeLayout with a single-line title on the left. When either icon
 * is given, it also adds a right-aligned horizontal strip holding the left icon and then the
 * clickable icon. The title is laid out to the left of that strip, so long text is cut in the
 * middle instead of running under the icons. Only the right icon receives click listeners and
 * tags, and without it those setters do nothing.
 */
package com.unionpay.mpay_2.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimensions;

public final class OptionItemView extends RelativeLayout
{
	private Context context = null;
	// 指示当前列表项的文本
	private TextView titleView = null;
	// 列表项右侧可点击的图标
	private ImageView iconView = null;

	/**
	 * OptionItemView 构造函数
	 * 
	 * @param context
	 *            - 上下文
	 * @param background
	 *            - 用作该条目自身的背景
	 * @param icon
	 *            - 右侧可点击的图标
	 * @param leftIcon
	 *            - 右侧图标区域中排在前面的图标
	 */
	public OptionItemView(Context context, Drawable background,
			Drawable icon, Drawable leftIcon)
	{
		super(context);
		this.context = context;
		if (background != null)
		{
			// 设置背景
			this.setBackgroundDrawable(background);
		}

		int padding = Dimensions.padding;
		// 设置左边，上边，右边，下边补白
		this.setPadding(padding, padding, padding, padding);

		// 右侧图标的容器
		LinearLayout layout = null;
		if (icon != null || leftIcon != null)
		{
			layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// A RelativeLayout rule can refer to a sibling only by id, so the strip gets one (its
			// hash code) for the title's LEFT_OF rule.
			layout.setId(layout.hashCode());

			if (leftIcon != null)
			{
				ImageView leftIconView = new ImageView(context);
				leftIconView.setId(leftIconView.hashCode());
				leftIconView.setBackgroundDrawable(leftIcon);
				layout.addView(leftIconView);
			}

			if (icon != null)
			{
				// Kept in a field so setIconClickListener and setIconTag can reach it; it is an
				// iconSize square with a margin separating it from the left icon.
				this.iconView = new ImageView(this.context);
				this.iconView.setBackgroundDrawable(icon);
				int iconWidth = Dimensions.iconSize;
				LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
						iconWidth, iconWidth);
				iconLayoutParams.leftMargin = Dimensions.margin;
				layout.addView(this.iconView, iconLayoutParams);
			}

			// 定义右侧图标的布局
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					Dimensions.itemHeight);
			// Pins the strip to the right edge, centred vertically and inset by the same padding
			// as the row.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layoutParams.rightMargin = padding;
			this.addView(layout, layoutParams);
		}

		// 定义标题的布局
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				Dimensions.itemHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		if (null != layout)
		{
			// 标题位于右侧图标区域的左边
			layoutParams.addRule(LEFT_OF, layout.getId());
		}
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.rightMargin = layoutParams.leftMargin = Dimensions.margin;

		// 创建标题控件并绑定布局
		this.titleView = new TextView(context);
		// setTextSize with only a float uses scaled pixels, so this size follows the user's font
		// scale.
		this.titleView.setTextSize(20.0F);
		this.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.titleView.setGravity(Gravity.CENTER_VERTICAL);
		this.titleView.setSingleLine();
		this.addView(this.titleView, layoutParams);
	}

	/**
	 * 设置列表项显示的文本
	 * 
	 * @param title
	 *            - 显示的文本
	 */
	public void setTitle(final String title)
	{
		if (null != this.titleView)
		{
			this.titleView.setText(title);
		}
	}

	/**
	 * 设置图标的点击事件监听
	 * 
	 * @param clickListener
	 *            - 事件监听
	 */
	public void setIconClickListener(final View.OnClickListener clickListener)
	{
		if (null != this.iconView)
		{
			this.iconView.setOnClickListener(clickListener);
		}
	}

	/**
	 * 设置图标的索引标签，通常是该项的位置
	 * 
	 * @param index
	 *            - 索引标签
	 */
	public void setIconTag(final int index)
	{
		if (null != this.iconView)
		{
			// OptionRowClickListener reads this tag back as an Integer.
			this.iconView.setTag(index);
		}
	}
}
