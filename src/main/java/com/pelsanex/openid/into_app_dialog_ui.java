/*
 * Builds, entirely in code, the view tree for the account-entry dialog and returns it as dialog
 * content. A fixed-width vertical column sits inside a full-size FrameLayout. It holds a title bar
 * with the name text and a change-user button, a divider, a fixed-height scroll area with the
 * notice icon and text, an account list and an add-sub-account row that both start hidden, a
 * second divider, and a full-width enter button. Views that IntoAppDialog must reach get ids from
 * the constants at the end, and it looks them up with those same constants.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;

public class into_app_dialog_ui {

	/**
	 * Needs an Activity for the views, the dip2px sizes and the ResourceLoader drawables. Each
	 * call builds a new tree.
	 */
	public static View getView(Activity activity) {
		
		// Every size is computed once through DensityUtil.dip2px and reused across several views;
		// for example, imglp serves as both top and bottom margin in several places.
		int lineWidth = DensityUtil.dip2px(1, activity);
		int margin = DensityUtil.dip2px(2, activity);;
		int marginM = DensityUtil.dip2px(5, activity);
		int layoutHeight = DensityUtil.dip2px(100, activity);
		int aimgH = DensityUtil.dip2px(100, activity);
		int listsH = DensityUtil.dip2px(200, activity);
		int edittxtH = DensityUtil.dip2px(45, activity);
		int layoutlp = DensityUtil.dip2px(300, activity);
		int imglp = DensityUtil.dip2px(10, activity);
		int lyHeight = DensityUtil.dip2px(15, activity);
		
		int imgHeight =  DensityUtil.dip2px(20, activity);
		

		// Column width depends only on AppConfig.DEBUG_MODE: 280 in normal mode and 320 in debug
		// mode, both passed through dip2px.
		if (!AppConfig.DEBUG_MODE) {
			layoutlp = DensityUtil.dip2px(280, activity);
		} else {
			layoutlp = DensityUtil.dip2px(320, activity);
		}

		// The outer FrameLayout fills its parent while the column inside keeps its own width. With
		// no gravity set, the column sits at the frame's top-left.
		FrameLayout frameLayout = new FrameLayout(activity);
		ViewGroup.LayoutParams fLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(fLayoutParams);

		// 创建根部容器
		LinearLayout rootLayout = new LinearLayout(activity);
		// rootlp is a FrameLayout.LayoutParams because the column's parent is the frame above. The
		// column takes layoutlp as width, wraps its height, and is given layoutHeight (the 100
		// value) as minimum width.
		FrameLayout.LayoutParams rootlp = new FrameLayout.LayoutParams(layoutlp,
				LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(rootlp);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setMinimumWidth(layoutHeight);
		rootLayout.setBackgroundColor(Color.parseColor("#f7f6ef"));
		frameLayout.addView(rootLayout);

		// 标题容器
		RelativeLayout titleRl = new RelativeLayout(activity);
		// The title bar's height reuses edittxtH, the 45 value.
		LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				edittxtH);
		titleRl.setLayoutParams(titleLp);
		titleRl.setBackgroundColor(Color.parseColor("#c2e7fb"));
		rootLayout.addView(titleRl);

		// 名字 显示层
		AlwaysMarqueeTextView nameText = new AlwaysMarqueeTextView(activity);
		// The id lets IntoAppDialog find this view and replace the placeholder text with the
		// greeting that showInfo builds.
		nameText.setId(ID_NAME_TEXT);
		// Width is listsH, the same 200 value used for the list height. A long name therefore
		// stays on one line within that width, with marquee ellipsizing set below.
		RelativeLayout.LayoutParams nameTextlp = new RelativeLayout.LayoutParams(
				listsH, LayoutParams.WRAP_CONTENT);
		nameTextlp.leftMargin = marginM;
		nameTextlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		nameTextlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		nameText.setLayoutParams(nameTextlp);
		nameText.setText("您好，****欢迎回来");
		nameText.setTextColor(Color.BLACK);
		nameText.setSingleLine(true);
		nameText.setTextSize(15);
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameText.setFocusable(false);
		titleRl.addView(nameText);

		// 用户切换
		Button changeUserBtn = new Button(activity);
		changeUserBtn.setId(ID_CHANGE_BTN);
		RelativeLayout.LayoutParams changeUserBtnlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		changeUserBtnlp.topMargin = imglp;
		changeUserBtnlp.rightMargin = marginM;
		// Aligned to the right of the same bar, so the left-aligned name text and this button
		// share the title row.
		changeUserBtnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		changeUserBtnlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		changeUserBtn.setLayoutParams(changeUserBtnlp);
		changeUserBtn.setText("切换用户");
		changeUserBtn.setTextColor(Color.WHITE);
		changeUserBtn.setVisibility(View.VISIBLE);
		changeUserBtn.setBackgroundColor(Color.parseColor("#1c8ede"));

		titleRl.addView(changeUserBtn);

		// 分割线
		View line1 = new View(activity);
		LinearLayout.LayoutParams linelp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, lineWidth);
		line1.setLayoutParams(linelp1);
		line1.setBackgroundColor(Color.parseColor("#82b1ce"));
		rootLayout.addView(line1);

		// 滚动容器
		ScrollView scrollView = new ScrollView(activity);
		// A ScrollView takes only one direct child, which is why the notice icon and text are
		// wrapped in noticeLy. Its fixed height of layoutHeight bounds the notice area, so longer
		// text scrolls inside it.
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		scrollView.setLayoutParams(scrollLp);
		rootLayout.addView(scrollView);

		// listview
		ListView listView = new ListView(activity);
		// The list starts GONE and takes no space until a caller makes it visible through the
		// public accountListView. When shown, it sits 200 tall between the notice area and the add
		// row, because children are added in this order.
		listView.setId(ID_LISTVIW);

		LinearLayout.LayoutParams gridViewlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, listsH);

		gridViewlp.leftMargin = marginM;
		gridViewlp.rightMargin = marginM;
		gridViewlp.bottomMargin = marginM;
		gridViewlp.topMargin = imglp;

		listView.setLayoutParams(gridViewlp);
		// Cache color hint 0 is transparent, so rows keep the column background while scrolling.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(2);
		listView.setVerticalScrollBarEnabled(true);
		listView.setFadingEdgeLength(0);
		listView.setSelector(new ColorDrawable(Color.RED));
		listView.setVisibility(View.GONE);
		rootLayout.addView(listView);

		// 添加子账号
		LinearLayout intoAppLy = new LinearLayout(activity);
		// This row is found by ID_INTO_APP_BTN and held as addRoleBtn. It starts hidden and holds
		// the icon_add image and the add-sub-account label side by side, centered.
		intoAppLy.setId(ID_INTO_APP_BTN);

		LinearLayout.LayoutParams intoAppLayoutlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		intoAppLayoutlp.leftMargin = marginM;
		intoAppLayoutlp.rightMargin = marginM;
		intoAppLy.setLayoutParams(intoAppLayoutlp);
		intoAppLy.setGravity(Gravity.CENTER);
		intoAppLy.setOrientation(LinearLayout.HORIZONTAL);
		intoAppLy.setBackgroundColor(Color.parseColor("#c2e7fb"));
		intoAppLy.setVisibility(View.GONE);
		rootLayout.addView(intoAppLy);

		// 图片
		ImageView addImage = new ImageView(activity);

		LinearLayout.LayoutParams intoImagelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		intoImagelp.topMargin = imglp;
		intoImagelp.bottomMargin = imglp;
		addImage.setLayoutParams(intoImagelp);

		addImage.setBackgroundDrawable(ResourceLoader.getInstance(activity)
				.getDrawable("icon_add"));
		intoAppLy.addView(addImage);

		// 文本
		TextView intoAppBtn = new TextView(activity);
		LinearLayout.LayoutParams intoTextlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		intoTextlp.topMargin = imglp;
		intoTextlp.bottomMargin = imglp;
		intoAppBtn.setLayoutParams(intoTextlp);
		intoAppBtn.setText("添加子账号");
		intoAppBtn.setTextColor(Color.BLACK);
		intoAppLy.addView(intoAppBtn);

		// 下边公布
		LinearLayout noticeLy = new LinearLayout(activity);

		LinearLayout.LayoutParams noticeLylp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		noticeLy.setLayoutParams(noticeLylp);
		noticeLy.setOrientation(LinearLayout.HORIZONTAL);
		noticeLy.setBackgroundColor(Color.parseColor("#f7f6ef"));
		scrollView.addView(noticeLy);

		// 图片
		ImageView payTipIV = new ImageView(activity);
		// A square of imgHeight on each side. IntoAppDialog finds it by ID_NOTICE_IMAGE and
		// switches its drawable depending on whether a notice is present.
		payTipIV.setId(ID_NOTICE_IMAGE);
		LinearLayout.LayoutParams tipivlp = new LinearLayout.LayoutParams(
				imgHeight, imgHeight);
		tipivlp.leftMargin = DensityUtil.dip2px(5, activity);
		tipivlp.topMargin = imglp;
		payTipIV.setLayoutParams(tipivlp);
		payTipIV.setImageDrawable(ResourceLoader.getInstance(activity)
				.getDrawable("pay_tips"));
		noticeLy.addView(payTipIV);

		// 文本
		TextView noticeText = new TextView(activity);
		noticeText.setId(ID_NOTICE_TEXT);
		LinearLayout.LayoutParams noticetxtlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noticetxtlp.topMargin = imglp;
		noticetxtlp.leftMargin = marginM;
		noticetxtlp.rightMargin = imglp;
		noticeText.setLayoutParams(noticetxtlp);
		// Placeholder only: showInfo always overwrites this text when IntoAppDialog is
		// constructed.
		noticeText.setText("最新公告：12222234342351351325");
		noticeText.setTextColor(Color.parseColor("#824d1a"));
		noticeText.setTextSize(15);
		noticeLy.addView(noticeText);

		// 分割线
		View lineTwo = new View(activity);
		LinearLayout.LayoutParams linelpTwo = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, lineWidth);
		lineTwo.setLayoutParams(linelpTwo);
		lineTwo.setBackgroundColor(Color.parseColor("#82b1ce"));
		// Added after the hidden list and add row, so while they are GONE this divider sits
		// directly under the notice area and above the enter button.
		rootLayout.addView(lineTwo);

		// 按钮
		Button intoBtn = new Button(activity);
		// Found as intoBtn by IntoAppDialog. It spans the column width with equal margins on all
		// four sides.
		intoBtn.setId(ID_INTO_BTN);
		LinearLayout.LayoutParams intoBtnlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		intoBtnlp.leftMargin = marginM;
		intoBtnlp.rightMargin = marginM;
		intoBtnlp.topMargin = marginM;
		intoBtnlp.bottomMargin = marginM;
		intoBtn.setLayoutParams(intoBtnlp);
		intoBtn.setText("进入应用");
		intoBtn.setTextColor(Color.WHITE);

		intoBtn.setBackgroundColor(Color.parseColor("#1c8ede"));
		rootLayout.addView(intoBtn);

		// IntoAppDialog passes this outer frame to setContentView, so the fixed column width set
		// through rootlp takes effect inside it.
		return frameLayout;

	}

	// 以下id为动态绑定id
	public static final int ID_NAME_TEXT = 24;
	/**
	 * These values are given to setId above and matched by IntoAppDialog's lookups. They must
	 * differ from one another, because findViewById returns the first view in the tree with a
	 * given id.
	 */
	public static final int ID_CHANGE_BTN = 25;
	public static final int ID_NOTICE_TEXT = 32;
	public static final int ID_INTO_APP_BTN = 33;
	public static final int ID_LISTVIW = 34;
	public static final int ID_NOTICE_IMAGE = 35;
	public static final int ID_MODIFY_BTN = 36;
	public static final int ID_INTO_BTN = 37;

}
