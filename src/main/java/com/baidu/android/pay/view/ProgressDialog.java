/*
 * A modal loading dialog with a single line of text. onCreate sets the loading layout, finds the
 * message view and turns off cancelling by the back key and by an outside touch.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class ProgressDialog extends Dialog {

    private TextView mContentView;

    public ProgressDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        LogUtil.d("dialog. LoadingDialog.");
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("dialog. onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_sapi_dialog_loading"));
        mContentView = (TextView) findViewById(Res.id(getContext(), "sapi_dialog_progressing_text"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setMessage(int msgId) {
        // mContentView is set only in onCreate, which runs when the dialog is first created or
        // shown, so a message set earlier is dropped.
        if (mContentView == null) {
            return;
        }
        mContentView.setText(msgId);
    }

    public void setMessage(String msg) {
        if (mContentView == null) {
            return;
        }
        mContentView.setText(msg);
    }
}
