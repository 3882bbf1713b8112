/*
 * Keeps one shared popup window and tears it down on request. dismissPopup first drops any queued
 * dismissRunnable from the handler, so a delayed dismissal cannot fire after a manual one, then
 * dismisses and clears the window. createViewBean only packs a view and its title into a ViewItem.
 */
package com.pelsanex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.bean.ViewItem;

public class PopupManager {

	private static PopupManager instance = null;
	public PopupWindow popupWindow = null;

	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public PopupManager() {
	}

	public void release() {
	}

	public ViewItem createViewBean(View view, String title) {
		ViewItem viewBean = new ViewItem();
		viewBean.view = view;
		viewBean.text = title;
		return viewBean;
	}

	public void dismissPopup() {
		handler.removeCallbacks(dismissRunnable);
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (Throwable ex) {
			}
			// Cleared even when dismiss throws, so a repeat call finds no window and does nothing.
			popupWindow = null;
		}
	}

	public void cancelPendingDismiss() {
		handler.removeCallbacks(dismissRunnable);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	Runnable dismissRunnable = new Runnable() {
		public void run() {
			dismissPopup();
		}
	};

}
