package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.view.LoadingDialog;

/**
 * The hub's loading box: the wallet's LoadingDialog, keeping a message that is set before show().
 */
public class IPayLoadingDialog extends LoadingDialog {
    private CharSequence mMessage;

    public IPayLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message set before show() is applied again once the views exist.
        if (mMessage != null) {
            super.setMessage(mMessage.toString());
        }
    }

    @Override
    public void setMessage(String msg) {
        // Routes the String form through the kept copy.
        setMessage((CharSequence) msg);
    }

    public void setMessage(CharSequence msg) {
        mMessage = msg;
        // Null shows as an empty message but is kept as null, so onCreate leaves the default.
        super.setMessage(msg == null ? "" : msg.toString());
    }
}
