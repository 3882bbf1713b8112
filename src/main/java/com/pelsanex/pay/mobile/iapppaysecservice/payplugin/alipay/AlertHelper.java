package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 支付宝插件的提示框、进度框和日志
 */
public class AlertHelper {

	public static void showDialog(Context context, String title, String message, int icon) {
		show(new AlertDialog.Builder(context).setIcon(icon), title, message);
	}

	public static void showDialog(Context context, String title, String message, Drawable icon) {
		show(new AlertDialog.Builder(context).setIcon(icon), title, message);
	}

	/**
	 * Both icon forms end here, with one OK button that only closes the box.
	 */
	private static void show(AlertDialog.Builder builder, String title, String message) {
		try {
			builder.setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
		} catch (Throwable e) {
			// 界面已关闭时无法显示
		}
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		// The caller owns the returned box and must dismiss it.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void log(String tag, String info) {
		Log.v(tag, info);
	}
}
