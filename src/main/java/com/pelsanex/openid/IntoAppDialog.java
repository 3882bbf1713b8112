/*
 * Shows a non-cancelable dialog whose content comes from into_app_dialog_ui.getView, greeting the
 * user by name and showing a notice. The constructor sets the content view first, then finds child
 * views by the ids getView assigns, then fills them through showInfo. The list view and buttons
 * are public so callers can attach adapters and listeners.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.YDialog;

public class IntoAppDialog {
	private YDialog dialog;
	private TextView noticeText;
	private ImageView noticeImage;
	private IAccountCallback mIAccountCallback;
	private AlwaysMarqueeTextView nameText;
	public ListView accountListView;
	public LinearLayout addRoleBtn;
	public Button chageButn;
	public Button intoBtn;
	private Activity activity;
	public String accountUid = "";

	private int noticeImageId = into_app_dialog_ui.ID_NOTICE_IMAGE;
	private int modifyBtnId = into_app_dialog_ui.ID_MODIFY_BTN;

	public IntoAppDialog(Activity act, String affiche, String name,
			IAccountCallback callback) {

		this.activity = act;
		dialog = new YDialog(act);
		this.mIAccountCallback = callback;
		// Content must be set before the findViewById calls below, which search this tree by the
		// into_app_dialog_ui ids. A mismatched id yields null, and showInfo then throws on it.
		dialog.setContentView(into_app_dialog_ui.getView(act));
		dialog.setCancelable(false);

		noticeText = (TextView) dialog
				.findViewById(into_app_dialog_ui.ID_NOTICE_TEXT);
		noticeImage = (ImageView) dialog.findViewById(noticeImageId);
		nameText = (AlwaysMarqueeTextView) dialog
				.findViewById(into_app_dialog_ui.ID_NAME_TEXT);
		accountListView = (ListView) dialog
				.findViewById(into_app_dialog_ui.ID_LISTVIW);

		addRoleBtn = (LinearLayout) dialog
				.findViewById(into_app_dialog_ui.ID_INTO_APP_BTN);
		chageButn = (Button) dialog
				.findViewById(into_app_dialog_ui.ID_CHANGE_BTN);
		intoBtn = (Button) dialog
				.findViewById(into_app_dialog_ui.ID_INTO_BTN);

		showInfo(affiche, name);

	}

	public void dialogShow() {

		// The isShowing checks make a repeated show or dismiss call do nothing.
		if (dialog != null && !dialog.isShowing()) {

			dialog.show();
		}

	}

	public void dialogDissmiss() {
		if (dialog != null && dialog.isShowing()) {
			// Any Throwable from dismiss is caught and ignored, so this method never throws.
			try {
				dialog.dismiss();
			} catch (Throwable e) {

			}
		}

	}

	/**
	 * 显示公告
	 * 
	 * @param affiche
	 */
	public void showInfo(String affiche, String name) {

		// A null or empty notice shows only the heading, in gray, with the pay_tips_no image.
		// Otherwise the notice text follows the heading, in color #824d1a, with the pay_tips
		// image.
		if (!TextUtils.isEmpty(affiche)) {
			noticeText.setText("最新公告：\n" + affiche);
			noticeText.setTextColor(Color.parseColor("#824d1a"));
			noticeImage
					.setBackgroundDrawable(ResourceLoader.getInstance(activity)
							.getDrawable("pay_tips"));

		} else {
			noticeText.setText("最新公告：");
			noticeText.setTextColor(Color.GRAY);
			noticeImage
					.setBackgroundDrawable(ResourceLoader.getInstance(activity)
							.getDrawable("pay_tips_no"));
		}

		if (!TextUtils.isEmpty(name)) {
			// The name is HTML-escaped before Html.fromHtml, so a name such as a<b> shows
			// literally inside the colored span instead of being parsed as markup.
			nameText.setText(Html.fromHtml("您好，<font color=\"#ff9933\">"
					+ TextUtils.htmlEncode(name) + "</font>" + "欢迎回来！"));

		} else {
			nameText.setText("您好");

		}
	}

}
