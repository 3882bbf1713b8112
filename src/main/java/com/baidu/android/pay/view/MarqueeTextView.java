/*
 * TextView whose isFocused always answers true; it can only be created from layout XML, because
 * only the attribute-set constructor exists.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean isFocused() {
        return true;    //模拟当前获得焦点，使文字实现未获得实质焦点，也能滚动
    }
}
