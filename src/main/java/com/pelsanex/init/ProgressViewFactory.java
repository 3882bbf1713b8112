/*
 * Builds the download dialog's content in code: a vertical LinearLayout holding a status TextView
 * and a horizontal ProgressBar, each with 10dp margins. Callers find the children through the
 * fixed ids, as UpdateManager does for the bar it feeds with percentages.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;

public class ProgressViewFactory {
	/**
	 * Ids are assigned by hand because the views are not inflated from XML. They only need to be
	 * unique inside this layout for findViewById to work.
	 */
	public static final int MESSAGE_TEXT_ID = 0x6657;
	public static final int PROGRESS_BAR_ID = 0x6658;

	public static View getView(Activity activity) {
		int margin = DensityUtil.dip2px(10.0F, activity);
		LinearLayout rootlayout = new LinearLayout(activity);
		LayoutParams rootlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootlayout.setLayoutParams(rootlp);
		rootlayout.setOrientation(LinearLayout.VERTICAL);

			/* 设置提示文本 */
		TextView messageText = new TextView(activity);
		messageText.setId(MESSAGE_TEXT_ID);
		LayoutParams lpTextMsg = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpTextMsg.setMargins(margin, margin, margin, margin);
		messageText.setLayoutParams(lpTextMsg);
		messageText.setTextSize(16);
		messageText.setText("正在下载中...");
		rootlayout.addView(messageText);

		/* 设置 ProgressBar */
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setId(PROGRESS_BAR_ID);
		// The height of 20 is raw pixels, unlike the margins, which are converted from dp.
		LayoutParams lpProgress = new LayoutParams(LayoutParams.MATCH_PARENT,20);
		lpProgress.setMargins(margin, margin, margin, margin);
		progressBar.setLayoutParams(lpProgress);
		// 通过反射关闭仅不确定模式，使进度条可显示具体进度
		ReflectionHelper.setField(progressBar, "mOnlyIndeterminate", false);
		// Order matters: the indeterminate-only flag is cleared first so this call can actually
		// leave indeterminate mode. Then the horizontal drawable makes setProgress visible.
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(activity.getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(Res.getDrawable(activity, "ebpay_loading"));
		rootlayout.addView(progressBar);

		return rootlayout;
	}
}
