/*
 * A text-only prompt built on BaseDialog. onCreate creates a padded TextView, gives it the
 * "ebpay_confirm_exit" string as its default text and passes it to addContentView; setMessage then
 * replaces that text.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class PromptDialog extends BaseDialog {

    private TextView mContentTextView;

    public PromptDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentTextView = new TextView(getContext());
        // Padding runs left, top, right, bottom, so the text gets the 30dp dimension on its sides
        // and 20dp above and below, each converted to pixels for the current screen.
        mContentTextView.setPadding(getContext().getResources().getDimensionPixelSize(
                Res.dimen(getContext(), "ebpay_dimen_30dp")), getContext().getResources()
                .getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_20dp")), getContext()
                .getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_30dp")),
                getContext().getResources().getDimensionPixelSize(
                        Res.dimen(getContext(), "ebpay_dimen_20dp")));
        mContentTextView.setText(Res.string(getContext(), "ebpay_confirm_exit"));
        addContentView(mContentTextView);
    }

    public void setMessage(int msgId) {
        LogUtil.d("setMessage. text view = " + mContentTextView + ", msg id = " + msgId);
        // Before onCreate the view does not exist, so the call only logs and returns. Since
        // onCreate then sets the default text, a replacement message has to be set after the
        // dialog is created.
        if (mContentTextView == null) {
            return;
        }
        mContentTextView.setText(msgId);
    }

    public void setMessage(String msg) {
        LogUtil.d("setMessage. text view = " + mContentTextView + ", msg = " + msg);
        if (mContentTextView == null) {
            return;
        }
        mContentTextView.setText(msg);
    }
}
