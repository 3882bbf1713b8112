package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.android.pay.view.MarqueeTextView;

public class AlwaysMarqueeTextView extends MarqueeTextView {
    /**
     * The one-argument form passes null attributes to MarqueeTextView.
     */
    public AlwaysMarqueeTextView(Context context) {
        super(context, null);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
