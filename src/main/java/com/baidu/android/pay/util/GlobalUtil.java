package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 对话框的显示和关闭在页面已结束或对话框未显示时会抛异常，这里吞掉。
 */
public final class GlobalUtil {

    private GlobalUtil() {
    }

    @SuppressWarnings("deprecation")
    public static void safeShowDialog(Activity activity, int id) {
        // A finishing page cannot show a dialog, so it is skipped without a call.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.showDialog(id);
        } catch (Exception e) {
            LogUtil.e("GlobalUtil", "showDialog " + id, e);
        }
    }

    @SuppressWarnings("deprecation")
    public static void safeDismissDialog(Activity activity, int id) {
        // Unlike show, a finishing page is still asked to dismiss, with any exception swallowed.
        if (activity == null) {
            return;
        }
        try {
            activity.dismissDialog(id);
        } catch (Exception e) {
            // 对话框没有显示过
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Needs a non-null activity; with nothing focused there is no window token and nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
