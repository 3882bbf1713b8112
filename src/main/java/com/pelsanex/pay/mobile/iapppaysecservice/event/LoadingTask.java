/*
 * Task callback base that shows a non-cancelable IPayLoadingDialog when built with an activity and
 * dismisses it in onResponse or onComplete. Subclasses override these hooks; an override that
 * skips the super call leaves the dialog open. Errors from show and dismiss are swallowed.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.event;

import android.app.Activity;

import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 说明: 显示加载对话框的Task封装，此类内部有一个IPayLoadingDialog对象
 */
public abstract class LoadingTask implements TaskListener {

    private Activity mActivity;
    private IPayLoadingDialog mDialog = null;
    public String errorMessage;

    /**
     * The message comes from a string resource, and show is skipped while the activity is
     * finishing.
     */
    public LoadingTask(Activity activity, int txtId) {
        super();
        if (null != activity) {
            mActivity = activity;
            mDialog = new IPayLoadingDialog(mActivity);
            mDialog.setMessage(mActivity.getText(txtId));
            mDialog.setCancelable(false);
            if (!mActivity.isFinishing()) {
                try {
                    mDialog.show();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Shows the dialog even while the activity is finishing; any error from show is swallowed.
     */
    public LoadingTask(Activity activity, String txt) {
        super();
        if (null != activity) {
            mActivity = activity;
            mDialog = new IPayLoadingDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setMessage(txt);

            try {
                mDialog.show();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Same as the String constructor, but also stores wrongText in errorMessage for subclasses.
     */
    public LoadingTask(Activity activity, String txt, String wrongText, boolean isShowLoading) {
        super();
        if (null != activity) {
            mActivity = activity;
            mDialog = new IPayLoadingDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setMessage(txt);
            this.errorMessage = wrongText;
            try {
                mDialog.show();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * No activity and no dialog, so onResponse and onComplete dismiss nothing.
     */
    public LoadingTask() {
        super();
        mActivity = null;
        mDialog = null;
    }

    public void onPreExecute() {

    }

    /**
     * Dismisses only with a live activity and a dialog; called with onComplete, the dialog may be
     * dismissed twice, and errors are swallowed.
     */
    public void onResponse(BaseResponse response) {
        if (mActivity != null && !mActivity.isFinishing() && mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    public void onComplete() {
        if (mActivity != null && !mActivity.isFinishing() && mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }
}
