package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;

/**
 * A one-button message box: the button closes it and then runs the listener, if one is set.
 */
public class ConfirmDialogBuilder {
    private ConfirmDialog dialog;
    /**
     * Cancelable unless setCancelable(false) is called before show().
     */
    private boolean cancelable = true;

    public ConfirmDialogBuilder(Context context) {
        dialog = new ConfirmDialog(context);
        // One-button box: the negative button is hidden at once.
        dialog.hideBtn1();
    }

    public ConfirmDialogBuilder setMessage(String message) {
        dialog.setText(message);
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setListener(DismissClickListener listener) {
        // The listener gets the dialog so it can close it before handleClick.
        listener.dialog = dialog;
        dialog.setBtn2OnClickListener(listener);
        return this;
    }

    public ConfirmDialog show() {
        dialog.show();
        // set after show(): the dialog's onCreate makes it cancelable
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
