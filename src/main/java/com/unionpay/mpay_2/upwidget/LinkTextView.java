package com.unionpay.mpay_2.upwidget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A link from the back end ({"title", "href"}), shown as underlined text with an optional icon.
 */
public final class LinkTextView extends TextView
{
	private final String url;

	private LinkTextView(Context context, String title, String url, Drawable icon)
	{
		super(context);
		this.url = url;
		setText(title);
		setTextSize(16.0F);
		setTextColor(-15365480);
		// The underline is added to the paint's current flags, so the others stay set.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if (icon != null)
		{
			setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			// The padding is set only when there is an icon; without one the text starts at the
			// edge.
			setCompoundDrawablePadding(Dimens.marginSmall);
		}
	}

	/** Null when there is no link to show. */
	public static LinkTextView create(Context context, JSONObject link, Drawable icon)
	{
		// A missing or empty href means there is no link: the caller gets null instead of a view.
		String url = JsonUtils.getString(link, "href");
		if (url == null || url.length() == 0)
		{
			return null;
		}
		String title = JsonUtils.getString(link, "title");
		// Without a title the address itself is shown, e.g. {"href": "x"} shows x.
		return new LinkTextView(context, title == null ? url : title, url, icon);
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Clicks are left to the caller; this view never opens url itself.
	 */
	public void setLinkListener(View.OnClickListener listener)
	{
		setOnClickListener(listener);
	}
}
