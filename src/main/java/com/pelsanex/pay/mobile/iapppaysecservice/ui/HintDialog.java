package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

/**
 * First-visit hint over the pay hub; a tap anywhere closes it as a cancel.
 */
public class HintDialog extends YDialog {
    public HintDialog(Activity activity) {
        super(activity);
        TextView hint = new TextView(activity);
        hint.setText(Res.string(activity, "aipay_hint_pay_type"));
        hint.setTextColor(activity.getResources().getColor(Res.color(activity, "aipay_white")));
        int padding = activity.getResources().getDimensionPixelSize(Res.dimen(activity, "aipay_hint_padding"));
        hint.setPadding(padding, padding, padding, padding);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, not dismiss, so a cancel listener sees the close as a cancel.
                cancel();
            }
        });
        setContentView(hint);
        // A touch outside the hint also cancels, the same as a tap on it.
        setCanceledOnTouchOutside(true);
    }
}
