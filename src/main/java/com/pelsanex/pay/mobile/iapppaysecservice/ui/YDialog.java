package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.android.pay.res.Res;

/**
 * Untitled dialog on a see-through window that shows whatever view it is given.
 */
public class YDialog extends Dialog {
    public YDialog(Context context) {
        super(context, Res.style(context, "aipay_ydialog"));
    }

    /**
     * Replaces any earlier content view.
     */
    public void setView(View view) {
        setContentView(view);
    }
}
