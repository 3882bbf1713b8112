package com.unionpay.mpay.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;

/**
 * One "label: value" row of the order details.
 */
public final class InfoRowView extends LinearLayout
{
  public InfoRowView(Context context, String label, String value)
  {
    super(context);
    setOrientation(HORIZONTAL);
    setPadding(Dimens.padding, Dimens.marginSmall, Dimens.padding, Dimens.marginSmall);

    TextView labelView = new TextView(context);
    // A full-width colon follows the label.
    labelView.setText(label + "：");
    labelView.setTextSize(18.0F);
    labelView.setTextColor(-10066330);
    addView(labelView);

    TextView valueView = new TextView(context);
    // A null value shows as empty text.
    valueView.setText(value);
    valueView.setTextSize(18.0F);
    valueView.setTextColor(-13421773);
    addView(valueView);
  }
}
