package com.unionpay.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A page's title in the title bar.
 */
public final class TitleView extends TextView
{
  public TitleView(Context context, String title)
  {
    super(context);
    setText(title);
    setTextSize(22.0F);
    setTextColor(Color.WHITE);
    setGravity(Gravity.CENTER);
    // Fake bold draws the default typeface bold without needing a bold font.
    getPaint().setFakeBoldText(true);
  }
}
