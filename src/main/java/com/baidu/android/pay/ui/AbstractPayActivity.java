/*
 * Base screen for the cashier pay pages. It loads the DirectPayContent from saved state or the
 * launching Intent, works out the total amount through an AbstractPayAgent, and builds a shared
 * layout with the order price, an account panel, a pay button and a SafeKeyboard. Subclasses put
 * their own views under the order info with addContentView or addWithListContentView, and they
 * supply isFormValid and doPay, which the pay button calls in that order. The account panel is
 * toggled from the title image and closes itself after DELAY through mCollapseHandler, which is
 * also exposed as the UI handler.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.agent.AbstractPayAgent;
import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.OrderInfoView;
import com.baidu.android.pay.view.OrderView;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeKeyboard;
import com.baidu.mobstat.StatService;

/**
 * 百度收银台 支付页的基础类
 * 
 */

@SuppressLint("HandlerLeak")
public abstract class AbstractPayActivity extends BaseActivity implements
		SafeKeyboard.OnSafeKeyBoardListenter {

	// 收起账户信息布局的消息
	protected static final int MSG_COLLAPSE_ACCOUNT_LAYOUT = 65535;

	/**
	 * With four children already in mContentLayout, addContentView removes index 1 and inserts the
	 * new view there, so the count stays at four.
	 */
	private static final int MAX_LAYOUT_COUNT3 = 3;
	/**
	 * With three children already in mWithListContentLayout, index 1 is removed and the new view
	 * is appended, so the count stays at three.
	 */
	private static final int MAX_LAYOUT_COUNT2 = 2;

	private static final String SAVED_DATA_CONTENT = "saved_data_pay_modes";
	private static final String SAVED_BLANK_FLAG = "saved_blank_flag";

	// 空白页标志
	protected static final String BLANK_FLAG_KEY = "no_card_key";
	/**
	 * Equals 65536; onBackPressed compares it with the value read from the launching Intent to
	 * decide between finish and exitClient.
	 */
	protected static final int BLANK_FLAG_VALUE = 1 << 16;

	// 展开后隐藏账户信息延时
	private static final int DELAY = 4 * 1000;

	protected LayoutInflater mInflater;
	/** 标题 */
	protected RemoteImageView mTitleBarRightImg;

	/** 账户信息布局 */
	protected ViewGroup mAccountLayout;

	/** 正常布局 */
	protected ViewGroup mContentLayout;

	/** 带列表布局 */
	protected ViewGroup mWithListContentLayout;

	/** 订单信息 view */
	protected OrderView mOrderInfoView;

	/** 立即支付按钮 */
	protected Button mPayBtn;

	/** 短信提示文本 */
	protected TextView mAssistText;

	/** 支付密码输入键盘 */
	protected SafeKeyboard mCustomKeyboard;

	/** 页面渲染数据 */
	protected DirectPayContent mPayContent;
	/** 总金额 */
	protected String mTotalAmount;
	protected String mCanAmount;

	/**
	 * Overwritten in onCreate with the current orientation.
	 */
	protected int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

	/** 是否空白页标志位 */
	protected int mBlankFlag = 0;

	private AbstractPayAgent mAgent;

	/**
	 * One listener serves the title image, pay button, change-account view and list layout, and
	 * tells them apart by comparing the view id with ids resolved through Res.id on each click.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == Res.id(AbstractPayActivity.this,
					"title_bar_right_img")) {
				StatService.onEvent(AbstractPayActivity.this, "headImageClick",
						Res.getString(AbstractPayActivity.this,"ebpay_headimg_click"));
				if (mAccountLayout.getVisibility() == View.GONE) {
					showAccountInfo();
				} else {
					hideAccountInfo();
				}
			} else if (v.getId() == Res.id(AbstractPayActivity.this,
					"submit_btn")) {
				// doPay runs only when the subclass's isFormValid returns true.
				if (isFormValid()) {
					doPay();
				}
			} else if (v.getId() == Res.id(AbstractPayActivity.this,
					"change_account")) {

				StatService.onEvent(AbstractPayActivity.this, "logoutClick",
						Res.getString(AbstractPayActivity.this,
								"ebpay_logout_click"));
				mAgent.logout();
			} else if (v.getId() == Res.id(AbstractPayActivity.this,
					"content_with_list_layout")) {
				// 收起账户信息布局
				mCollapseHandler
						.sendEmptyMessage(MSG_COLLAPSE_ACCOUNT_LAYOUT);
			}
		}
	};

	/**
	 * Collapse messages, both delayed and immediate, arrive here and hide the account panel; every
	 * other message goes to the default handling.
	 */
	protected Handler mCollapseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COLLAPSE_ACCOUNT_LAYOUT) {
				hideAccountInfo();
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agent is created first because initSomeData uses it to compute the total amount.
		mAgent = new AbstractPayAgent(this, getCallingPid());

		// Restored state is preferred over the Intent, so the content survives recreation of the
		// activity.
		if (savedInstanceState != null) {
			// 数据获取
			mPayContent = (DirectPayContent) savedInstanceState
					.getSerializable(SAVED_DATA_CONTENT);
		} else {
			mPayContent = (DirectPayContent) getIntent().getSerializableExtra(
					"extra_direct_pay_content");
		}

		// 根据启动bundle标志，判断是否为空白页
		mBlankFlag = getIntent().getExtras().getInt(BLANK_FLAG_KEY);

		mScreenOrientation = getResources().getConfiguration().orientation;

		mInflater = LayoutInflater.from(this);
		setContentView(Res.layout(this, "ebpay_layout_abstract_pay"));

		// initSomeData must run before setupView, because setupView shows mTotalAmount and reads
		// mPayContent.user.
		initSomeData();
		setupView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupView() {
		mTitleBarRightImg = (RemoteImageView) findViewById(Res.id(this,
				"title_bar_right_img"));
		mAccountLayout = (ViewGroup) findViewById(Res.id(this, "account_layout"));
		mContentLayout = (ViewGroup) findViewById(Res.id(this, "content_layout"));
		mWithListContentLayout = (ViewGroup) findViewById(Res.id(this,
				"content_with_list_layout"));
		mOrderInfoView = (OrderView) findViewById(Res.id(this, "order_info"));
		mPayBtn = (Button) findViewById(Res.id(this, "submit_btn"));
		mAssistText = (TextView) findViewById(Res.id(this, "assist_tv"));

		// 账户信息
		((TextView) mAccountLayout.findViewById(Res.id(this, "account_name")))
				.setText(mPayContent.user.display_name);
		findViewById(Res.id(this, "change_account")).setOnClickListener(
				mOnClickListener);
		// 设置订单金额
		mOrderInfoView.setPrice(mTotalAmount);
		mPayBtn.setOnClickListener(mOnClickListener);
		mWithListContentLayout.setOnClickListener(mOnClickListener);
		// The keyboard is bound to the keyboardview id in the layout set above; onBackPressed
		// depends on mCustomKeyboard being non-null.
		mCustomKeyboard = new SafeKeyboard(this,
				Res.id(this, "keyboardview"));
	}

	/**
	 * 隐藏支付的按钮,仍然占位
	 */
	public void hidePayButton() {
		if (mPayBtn != null) {
			mPayBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 在订单信息下插入一个新的View(非列表布局)
	 * 
	 * @param rid
	 */
	protected void addContentView(int rid) {
		addContentView(mInflater.inflate(rid, null));
	}

	protected void addContentView(View view) {
		mWithListContentLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		if (mContentLayout.getChildCount() > MAX_LAYOUT_COUNT3) {
			mContentLayout.removeViewAt(1);
		}
		// The new view goes at index 1 and pushes the later children down.
		mContentLayout.addView(view, 1);
	}
	
	/**
	 * 添加列表布局，可以自动切换账号和隐藏账务信息
	 * 
	 * @param rid
	 */
	protected void addWithListContentView(int rid) {
		addWithListContentView(mInflater.inflate(rid, null));
	}

	protected void addWithListContentView(View view) {
		mContentLayout.setVisibility(View.GONE);
		mWithListContentLayout.setVisibility(View.VISIBLE);
		if (mWithListContentLayout.getChildCount() > MAX_LAYOUT_COUNT2) {
			mWithListContentLayout.removeViewAt(1);
		}
		mWithListContentLayout.addView(view);
	}
	
	/**
	 * Back closes the keyboard first, then the account panel; only after that does it finish a
	 * blank page or exit the client.
	 */
	public void onBackPressed() { // 点Back
		if (mCustomKeyboard.isCustomKeyboardVisible()) { // 如果键盘显示，关闭键盘
			mCustomKeyboard.hideCustomKeyboard();
		} else if (mAccountLayout.getVisibility() == View.VISIBLE) {
			hideAccountInfo();
		} else if (BLANK_FLAG_VALUE == mBlankFlag) {
			finish();
		} else {
			exitClient();
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the key onCreate reads back when savedInstanceState is non-null.
		outState.putSerializable(SAVED_DATA_CONTENT, mPayContent);
		outState.putInt(SAVED_BLANK_FLAG, mBlankFlag);
		super.onSaveInstanceState(outState);
	}

	protected void showAccountInfo() {
		// Acting only while the panel is hidden keeps repeated taps from queuing extra collapse
		// messages.
		if (mAccountLayout.getVisibility() == View.GONE) {
			mAccountLayout.clearAnimation();
			mAccountLayout.startAnimation(AnimationUtils.loadAnimation(this,
					Res.anim(this, "ebpay_account_expand_anim")));
			mAccountLayout.setVisibility(View.VISIBLE);

			// Auto-collapse fires 4000 ms later unless hideAccountInfo removes it first.
			mCollapseHandler.sendEmptyMessageDelayed(
					MSG_COLLAPSE_ACCOUNT_LAYOUT, DELAY);
		}
	}

	protected void hideAccountInfo() {
		// Clearing the pending message first means a manual hide cancels the timer, and the next
		// show starts a fresh 4-second delay.
		mCollapseHandler.removeMessages(MSG_COLLAPSE_ACCOUNT_LAYOUT);
		if (mAccountLayout.getVisibility() == View.VISIBLE) {
			mAccountLayout.clearAnimation();
			mAccountLayout.startAnimation(AnimationUtils.loadAnimation(this,
					Res.anim(this, "ebpay_account_collapse_anim")));
			mAccountLayout.setVisibility(View.GONE);
		}
	}

	private void initSomeData() {
		// Taken from the user's account data; setupView also depends on mPayContent.user being
		// present.
		mCanAmount = mPayContent.user.account.can_amount;
		mTotalAmount = mAgent.initTotalAmount(mPayContent);

		// 判断总金额合法性
		if (TextUtils.isEmpty(mTotalAmount)) {
			// An empty total shows a toast and ends the payment through the agent with result code
			// 2.
			showToast(Res.getString(this, "ebpay_wrong_price"));
			mAgent.finishPay(2,
					BaseAgent.generatePayResult(
							2, null));
		}

		// 结果页显示的订单信息，随本页的 extras 交给支付代理
		if (mPayContent.more != null && mPayContent.more.trans != null
				&& mPayContent.more.trans.length > 0) {
			SimpleOrderInfo orderInfo = new SimpleOrderInfo();
			orderInfo.mGoodsName = mPayContent.more.trans[0].goods_name;
			orderInfo.mSPName = mPayContent.more.seller == null ? ""
					: mPayContent.more.seller.seller_display_name;
			orderInfo.mPrice = mTotalAmount;
			orderInfo.mOrderNo = mPayContent.more.trans[0].order_no;
			getIntent().putExtra("extra_order_info", orderInfo);
		}
	}

	/**
	 * 显示金额格式化
	 * 
	 * @param price
	 * 
	 * @return
	 */
	protected String transformationPrice(String price) {
		return OrderInfoView.OrderUtil.transformationPrice(price);
	}

	/**
	 * 判断表单合法性 由子类实现不同的校验逻辑。如不想有校验逻辑，请直接返回true。
	 * 
	 * @return
	 */
	protected abstract boolean isFormValid();

	/**
	 * 由子类实现支付操作。
	 */
	protected abstract void doPay();

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
		// Dialog 170 asks for logout confirmation; its positive button dismisses the dialog and
		// then logs out through the agent.
		case 170:
			((PromptDialog) dialog).setMessage(Res.string(this,
					"ebpay_logout_tip"));
			// Positive
			((PromptDialog) dialog).setPositiveBtn(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(AbstractPayActivity.this,
							170);
					mAgent.logout();
				}
			});

			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	protected void setPayBtnEnabled(boolean e) {
		mPayBtn.setEnabled(e);
	}

	protected void setAssistText(String txt) {
		mAssistText.setVisibility(View.VISIBLE);
		mAssistText.setText(txt);
	}

	protected void setOrderPrice(String price) {
		mOrderInfoView.setPrice(price);
	}

	/**
	 * toast wrapper
	 * 
	 * @param rid
	 */
	protected void showToast(int rid) {
		showToast(getString(rid));
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The title image responds to taps only after this attaches the shared listener.
	 */
	protected void showAccount() {
		if (mTitleBarRightImg != null) {
			mTitleBarRightImg.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Returns the same Handler that schedules the account-panel collapse.
	 */
	public Handler getUiHandler() {
		return mCollapseHandler;
	}

	public Activity getUiActivity() {
		return this;
	}
}
