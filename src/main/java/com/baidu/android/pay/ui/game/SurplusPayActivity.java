/*
 * Shows the balance payment screen. onCreate reads the available balance from mPayContent and
 * closes the screen when it is missing. Otherwise it inflates the layout, binds the views and
 * listeners, and then sets what is visible and whether the pay button can be pressed. checkRepair
 * chooses between the password area with the pay button and a repair button that opens
 * FillSecurePWD. checkNext enables the pay button from the password length, and the text watcher,
 * focus listener and onActivityResult call these checks again whenever their inputs change. doPay
 * sends mCanAmount and mNoPassword with the order.
 */
package com.baidu.android.pay.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.FillSecurePWD;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.StatService;

public class SurplusPayActivity extends AbstractPayActivity {
	
	/** 账户余额数 */
	private TextView mSurplusView;
	/** 支付密码区域父布局*/	
	private View mPassArea;
	/** 修复入口*/	
	private Button mRepairView;
	/** 支付密码*/
	private SafeEditText mPayPassView;
	/** 密码不超过5位时不能点击下一步 */
	private static final int MIN_PASS_LENGTH = 5;
	/** 可用金额 */
	protected String mCanAmount;
	/** 清除支付密码*/
	private View mPassClear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event is logged before the content check, so it is recorded even when the screen
		// closes straight away.
		StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_enter_blance"));
		// If mPayContent, pay or balance is null, the screen finishes and returns before the
		// layout exists, so no later step runs without data.
		if (mPayContent != null && mPayContent.pay != null && mPayContent.pay.balance != null) {
			mCanAmount = mPayContent.pay.balance.balance_amount;
		} else {
			finish();
			return;
		}
		// This must come before initView, because the views there are looked up by id in this
		// layout.
		addContentView(Res.layout(this, "ebpay_layout_surplus_pay"));
		// initData has to run before checkRepair and checkNext, since both read the mNoPassword
		// value it sets.
		initData(savedInstanceState);
		initView();
		initEvent();
		checkRepair();
		checkNext();
	}
	
	private void initData(Bundle savedInstanceState) {
		// While mNoPassword is false, the password area is shown and the pay button depends on the
		// length test in checkNext.
		mNoPassword = false;
	}

	public void initView() {
		mSurplusView = (TextView) findViewById(Res.id(this, "tv_surplus"));
		mPassArea = findViewById(Res.id(this, "pass_area"));
		mRepairView = (Button) findViewById(Res.id(this, "tv_repair"));
		mPayPassView = (SafeEditText) findViewById(Res.id(this, "et_pay_pass"));
		mSurplusView.setText(String.format(getString(Res.string(this, "ebpay_price")), transformationPrice(mCanAmount)));
		mPassClear = findViewById(Res.id(this, "clear"));
		// 密码只从安全键盘输入，输入框里只显示掩码
		mPayPassView.setKeyboard(mCustomKeyboard);
		mPayPassView.setmType(1, 20);
		mDialogMsg = Res.getString(this, "ebpay_checked_repaired");
	}

	public void initEvent() {
		mRepairView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity's own extras go to FillSecurePWD unchanged, and 40965 is the
				// request code that onActivityResult matches.
				Bundle bundle = getIntent().getExtras();
				startActivityForResultWithExtras(bundle, FillSecurePWD.class, 40965);
			}
		});
		mPayPassView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every edit, including the clear button and passError, so emptying
				// the field disables the pay button again.
				checkNext();
				if (s.length() > 0) {
					mPassClear.setVisibility(View.VISIBLE);
				} else {
					mPassClear.setVisibility(View.GONE);
				}
			}
		});
		mPayPassView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field has focus and holds text, and losing
				// focus always hides it.
				if(hasFocus) {
					if(mPayPassView.getText().length() >0) {
						mPassClear.setVisibility(View.VISIBLE);
					} else {
						mPassClear.setVisibility(View.GONE);
					}
				} else {
					mPassClear.setVisibility(View.GONE);
				}
			}
		});
		mPassClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPayPassView.setText("");
			}
		});
	}
	
	/**
	 * 根据支付密码是否能用 显示或隐藏密码栏与修复入口
	 */
	private void checkRepair() {
		// The repaired flag is read again on each call. When it is unset, the password area and
		// pay button are hidden and only the repair button is left.
		if(PreferencesManager.getPreferencesManager(this).isRepaired()) {
			mPayBtn.setVisibility(View.VISIBLE);
			mRepairView.setVisibility(View.GONE);
			if(mNoPassword) {
				mPassArea.setVisibility(View.GONE); // 免密不需要显示密码输入
			} else {
				mPassArea.setVisibility(View.VISIBLE);
			}
		} else {
			mPassArea.setVisibility(View.GONE);
			mPayBtn.setVisibility(View.GONE);
			mRepairView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 根据支付密码长度决定下一步按钮是否可以点击
	 */
	private void checkNext() {
		if (!mNoPassword) {
			// The text must be longer than MIN_PASS_LENGTH: 5 characters keep the button disabled,
			// and 6 enable it if CheckUtils also accepts the text.
			if ( mPayPassView.getText().length() > MIN_PASS_LENGTH && CheckUtils.isPayPasswordAvailable(mPayPassView.getText().toString())) {
				setPayBtnEnabled(true);
			} else {
				setPayBtnEnabled(false);
			}
		} else {
			// In no-password mode the pay button is enabled whatever the field holds.
			setPayBtnEnabled(true);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After FillSecurePWD returns, with any result, visibility and the button state are worked
		// out again because the repaired flag may have changed; the toast appears only on
		// RESULT_OK.
		if (requestCode == 40965) {
			if (resultCode == Activity.RESULT_OK) {
				showToast(Res.string(SurplusPayActivity.this, "ebpay_pwd_repaired"));
			}
			checkRepair();
			checkNext();
		} else if(requestCode == 20 && resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}
	@Override
	protected void doPay() {
		// An empty password makes DoPayReq send what was typed on the secure keyboard
		// (SafePay.getSafeStr); the field itself only holds masks.
		mDopayReq.banacePay(mCanAmount, mOrder, mNoPassword, "", mDopayHandler);
	}
	@Override
	protected void passError(String message) {
		super.passError(message);
		// The field is cleared after the superclass handles the error, which fires the watcher and
		// disables the pay button.
		mPayPassView.setText("");
	}
}
