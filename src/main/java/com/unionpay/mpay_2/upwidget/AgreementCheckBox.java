package com.unionpay.mpay_2.upwidget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * "I have read and agree" box followed by the agreement's links.
 */
public final class AgreementCheckBox extends LinearLayout
{
	private final CheckBox checkBox;

	private AgreementCheckBox(Context context, String label)
	{
		super(context);
		setOrientation(HORIZONTAL);
		this.checkBox = new CheckBox(context);
		this.checkBox.setText(label);
		this.checkBox.setTextColor(-10066330);
		addView(this.checkBox);
	}

	public static AgreementCheckBox create(Context context, String label)
	{
		return new AgreementCheckBox(context, label);
	}

	/**
	 * Links go after the box in one horizontal row, in the order added. A null link is skipped, so
	 * a null from LinkTextView.create can be passed as it is.
	 */
	public void addLink(LinkTextView link)
	{
		if (link != null)
		{
			addView(link);
		}
	}

	/**
	 * Only the box's own state; the links beside it do not change it.
	 */
	public boolean isChecked()
	{
		return this.checkBox.isChecked();
	}
}
