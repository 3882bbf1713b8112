package com.baidu.android.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 卡号输入框：每四位数字之间显示一个空格，读取时去掉空格即为卡号。
 */
public class DivisionEditText extends EditText {

    private static final int GROUP = 4;

    public DivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed and put back every four characters, e.g. "6222021234" becomes
                // "6222 0212 34".
                String digits = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % GROUP == 0) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                // replace calls this watcher again; the second time the text already matches, so
                // it stops there.
                if (!sb.toString().equals(s.toString())) {
                    s.replace(0, s.length(), sb);
                }
            }
        });
    }
}
