package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Button listener of a ConfirmDialogBuilder box: closes the box, then runs handleClick.
 */
public abstract class DismissClickListener implements View.OnClickListener {
    /**
     * Set by ConfirmDialogBuilder.setListener; while it is null, a click only runs handleClick.
     */
    Dialog dialog;

    @Override
    public void onClick(View v) {
        // A failed dismiss is ignored, so handleClick still runs.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public abstract void handleClick(View v);
}
