/*
 * A title bar with a charge button and a back button. Their clicks go to a PayTypeTab set through
 * setTabController; until one is set, taps do nothing. The charge button sends message 2 to the
 * tab's handler. Back hides the soft keyboard, then asks the tab to return to a previous page, and
 * shows an exit confirmation dialog when it cannot.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.statistics.EventReporter;

public class TitleViewBar extends LinearLayout implements OnClickListener {
	
	private PayTypeTab tabController;
	
	private ImageView chargeButton;
	private ImageView backButton;
	
	public TitleViewBar(Context context) {
		super(context);
		init();
	}

	public TitleViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				Res.layout(getContext(), "aipay_title_bar"), this);
		chargeButton = (ImageView)findViewById(Res.id(getContext(), "img_v_charge")); 
		backButton = (ImageView)findViewById(Res.id(getContext(), "title_back"));
		chargeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	public void hideBackButton(){
		backButton.setVisibility(View.GONE);
	}
	
	public void setTabController(PayTypeTab tab) {
		tabController = tab;
	}

	@Override
	public void onClick(final View v) {
		if(tabController == null)
			return;
		
		if(v.getId() == Res.id(getContext(), "img_v_charge")){
			// 禁用点击事件
			v.setClickable(false);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 一段时间后恢复点击
					v.setClickable(true);
				}
			}, 2000);
			
			tabController.messageHandler.sendEmptyMessage(2);
		}else if(v.getId() == Res.id(getContext(), "title_back")){
			
			InputMethodManager imm = (InputMethodManager) tabController.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Each link of the focus chain is checked because with no focused view there is no
			// window token to close the keyboard for.
			if (tabController != null && tabController.activity!=null && tabController.activity.getCurrentFocus() != null && tabController.activity.getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(tabController.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
			
			// When popPrevious reports false, the back press becomes the exit confirmation.
			if(!tabController.popPrevious()){
				showExitDialog();
			}
		}

	}
	
	public void setChargeButtonVisible(boolean visible){
		if (visible){
			chargeButton.setVisibility(View.VISIBLE);
		}
		else{
			chargeButton.setVisibility(View.GONE);
		}
	}
	
	public void showExitDialog(){
		// Without a controller there is no activity to host the dialog, so nothing is shown.
		if(tabController == null)
			return;
		final Activity mActivity = tabController.activity;
		final ConfirmDialog dialog = new ConfirmDialog(mActivity);
		// The second button is the confirm action and gets its own background and text color from
		// resources.
		dialog.setBt2Bg(Res.drawable(mActivity, "aipay_bt_wt_selector"));
		dialog.setBt2TextColor(Res.getColor(mActivity, "aipay_text_555555"));
		dialog.setText(Res.getString(mActivity, "aipay_exit"));
		dialog.setBtn2OnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Confirming records event 1104 and ends the pay with 1003 (cancel).
		        EventReporter.getInstance(mActivity).recordEvent(1104, "98#0"); 	
				tabController.host.finishPay(1003);
			}
		});
		try{
			dialog.show();
		} catch (Throwable e){
			
		}
	}

}
