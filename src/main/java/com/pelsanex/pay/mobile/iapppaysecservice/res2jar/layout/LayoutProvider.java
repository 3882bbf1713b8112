package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;

/**
 * The tip box of an item that needs no payment (PayFlowController.onCreateDialog), built in code.
 */
public class LayoutProvider {

	public static View getView(Activity activity) {
		ResourceLoader res = ResourceLoader.getInstance(activity);
		// All spacing is 10dp converted to pixels for this screen, and the box is 280dp wide.
		int padding = DensityUtil.dip2px(10, activity);

		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.parseColor("#f7f6ef"));
		rootLayout.setLayoutParams(new LayoutParams(DensityUtil.dip2px(280, activity),
				LayoutParams.WRAP_CONTENT));

		// 标题栏
		LinearLayout titlebar = new LinearLayout(activity);
		// Callers find the parts by these Id_List ids, so each id must stay on its view.
		titlebar.setId(Id_List.titlebar);
		titlebar.setBackgroundColor(Color.parseColor("#c2e7fb"));
		titlebar.setPadding(padding, padding, padding, padding);
		rootLayout.addView(titlebar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(activity);
		title.setId(Id_List.t_title);
		title.setTextColor(Color.BLACK);
		title.setTextSize(17);
		titlebar.addView(title);

		// 提示内容
		TextView msg = new TextView(activity);
		msg.setId(Id_List.tv_msg);
		msg.setTextColor(Color.parseColor("#333333"));
		msg.setTextSize(15);
		msg.setPadding(padding, padding, padding, padding);
		// Added without params, so in this vertical layout it spans the box width and wraps its
		// height.
		rootLayout.addView(msg);

		CheckBox noTip = new CheckBox(activity);
		noTip.setId(Id_List.rb_tip);
		noTip.setText(res.getString("pay_no_tip"));
		noTip.setTextColor(Color.parseColor("#333333"));
		rootLayout.addView(noTip);

		Button sure = new Button(activity);
		sure.setId(Id_List.btn_sure);
		sure.setText(res.getString("pay_btn_sure"));
		sure.setTextColor(Color.WHITE);
		sure.setGravity(Gravity.CENTER);
		sure.setBackgroundColor(Color.parseColor("#1c8ede"));
		LayoutParams surelp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The button is inset by the same 10dp on every side.
		surelp.setMargins(padding, padding, padding, padding);
		rootLayout.addView(sure, surelp);

		return rootLayout;
	}
}
