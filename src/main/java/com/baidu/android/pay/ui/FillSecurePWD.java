/*
 * Collects a new payment password, the user's real name, a security question chosen from two
 * spinners, and its answer, checks them locally, and submits them through FillSecurePWDAgent.
 * onCreate reads the user from the intent extras and wires up the views. The confirm button and
 * the retry button of dialog 3 both run checkAndFill, which shows loading dialog 1 before calling
 * the agent. The agent reports back through FillSecurePWDHandler, which finishes with RESULT_OK on
 * success or fills mDialogMsg and shows an error dialog. The back key and the cancel button both
 * lead to confirmation dialog 171, which finishes with RESULT_CANCELED.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pay.agent.FillSecurePWDAgent;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.android.pay.view.SafeKeyboard;
import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

@SuppressLint("HandlerLeak")
public class FillSecurePWD extends BaseActivity implements
		View.OnClickListener, SafeKeyboard.OnSafeKeyBoardListenter {
	/**
	 * Receives the agent's results: what 112 is success, and what 0 is an error whose arg1 picks
	 * dialog 7 or 3. Codes 28672 and 28673 only record a statistics event, and any other code goes
	 * to BaseHandler.
	 */
	protected class FillSecurePWDHandler extends BaseHandler {
		protected FillSecurePWDHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// 112 means success: a non-null result is put into the launching intent's extras under
			// "extra_pay_result" before RESULT_OK and finish; that intent is returned as the
			// result data.
			if (msg.what == 112) {
				final Object result = msg.obj;
				if (result != null) {
					getIntent().putExtra("extra_pay_result",
							(Serializable) result);
				}
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			} else if (msg.what == 0) {
				if (msg.arg1 == 7) {
					// Falls back to the generic pay-fail text when the message is empty or arg2 is
					// negative. For example, obj "" or arg2 -1 both show ebpay_pay_fail, while a
					// non-empty obj with arg2 0 is shown as given.
					if (TextUtils.isEmpty((String) msg.obj) || msg.arg2 < 0) {
						mDialogMsg = getString(Res
								.string(FillSecurePWD.this, "ebpay_pay_fail"));
					} else {
						mDialogMsg = (String) msg.obj;
					}
					GlobalUtil.safeShowDialog(FillSecurePWD.this, 7);
				} else if (msg.arg1 == 3) {
					// Same fallback rule, using ebpay_repair_fail; dialog 3 is prepared in
					// onPrepareDialog with a retry button that resubmits the form.
					if (TextUtils.isEmpty((String) msg.obj) || msg.arg2 < 0) {
						mDialogMsg = getString(Res
								.string(FillSecurePWD.this, "ebpay_repair_fail"));
					} else {
						mDialogMsg = (String) msg.obj;
					}
					GlobalUtil.safeShowDialog(FillSecurePWD.this, 3);
				}
			} else if (msg.what == 28673) {
				StatService.onEvent(FillSecurePWD.this, "SetPwd",
					Res.getString(FillSecurePWD.this,
						"ebpay_set_paypwd_fail"));
			} else if (msg.what == 28672) {
				StatService.onEvent(FillSecurePWD.this, "SetPwd",
					Res.getString(FillSecurePWD.this,
						"ebpay_set_paypwd_ok"));
			} else {
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Passwords must be strictly longer than this, because checkAndFill tests length > 5. So
	 * "abc12" fails, while "abc123" passes on to CheckUtils.
	 */
	private final static int MIN_PASS_LENGTH = 5;
	private String[] arrWho;
	private String[] arrType;
	private CashdeskResponse.User mUser;
	protected  SafeKeyboard mCustomKeyboard;
	/**
	 * Plain Handler returned by getUiHandler; it is a different object from the
	 * FillSecurePWDHandler given to the agent, so agent results are not posted to it.
	 */
	private Handler mHandler = new Handler();

	private String answerStr;

	private String mTrueNameStr;
	private String passStr;
	/**
	 * strType and strWho are set only by the spinner selection listeners and are passed to the
	 * agent as they stand.
	 */
	private String strType;
	private String strWho;

	private EditText mAnwser;

	private Button mCancel;
	private Button mConfirm;

	private  SafeEditText mPass;

	private EditText mTrueName;

	private Spinner mType;

	private Spinner mWho;

	private FillSecurePWDAgent mAgent;

	// 密码明暗文显示切换
	private ToggleButton mToggleButton;

	/**
	 * Container whose background marks the password field: blue fill while focused, gray when not,
	 * and the blue outline drawable when validation rejects the password.
	 */
	private LinearLayout mPassArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Res.layout(this, "ebpay_layout_fill_userinfo"));
		// The agent reports through a new FillSecurePWDHandler, not through mHandler.
		mAgent = new FillSecurePWDAgent(this, getCallingPid(),
				new FillSecurePWDHandler());

		// 处理 intent 传递的参数：直接支付的 DirectPayContent，或游戏收银台界面的 deliver_content
		Intent intent = getIntent();
		// Without either extra the activity finishes, but setup below still runs in this call.
		if (intent != null) {
			Serializable data = getIntent().getSerializableExtra(
					"extra_direct_pay_content");
			Serializable gameData = getIntent().getSerializableExtra("deliver_content");
			if (data != null && data instanceof DirectPayContent) {
				mUser = ((DirectPayContent) data).user;
			} else if (gameData instanceof CashdeskResponse.Content) {
				mUser = ((CashdeskResponse.Content) gameData).user;
			} else {
				finish();
			}
		} else {
			finish();
		}

		mPassArea = (LinearLayout) findViewById(Res.id(this, "pass_area"));

		mToggleButton = (ToggleButton) findViewById(Res.id(this, "toggleButton"));
		mToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked masks the password and unchecked shows it in clear text; after
						// the switch, the cursor is moved to the end of any existing text.
						if (isChecked) {
							mPass.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						} else {
							mPass.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						}
						if (!TextUtils.isEmpty(mPass.getText().toString())) {
							mPass.setSelection(mPass.getText().toString()
									.length());
						}
					}
				});

		arrWho = getResources().getStringArray(Res.array(this, "ebpay_who"));
		arrType = getResources().getStringArray(Res.array(this, "ebpay_type"));
		// The keyboard must exist before mPass is bound to it; onConfigurationChanged repeats this
		// binding with a fresh instance and the same setmType arguments.
		mCustomKeyboard = new  SafeKeyboard(this,
				Res.id(this, "keyboardview"));

		mPass = (SafeEditText)findViewById(Res.id(this, "pass"));
		mPass.setKeyboard(mCustomKeyboard);
		mPass.setmType(1, 20);
		mPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassArea
							.setBackgroundResource(Res.drawable(FillSecurePWD.this,
									"ebpay_shape_rect_fill_blue"));
				} else {
					mPassArea.setBackgroundResource(Res.color(FillSecurePWD.this,
							"ebpay_line_gray"));
				}
			}
		});

		mWho = (Spinner) findViewById(Res.id(this, "ebpay_who_id"));

		mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));

		mTrueName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTrueName
							.setBackgroundResource(Res.drawable(FillSecurePWD.this,
									"ebpay_shape_rect_fill_blue"));
				} else {
					mTrueName.setBackgroundResource(Res.color(FillSecurePWD.this,
							"ebpay_line_gray"));
				}
			}
		});

		ArrayAdapter<String> whoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrWho);
		whoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mWho.setAdapter(whoAdapter);
		mWho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the same array the adapter displays, so it always matches an
				// entry of arrWho.
				strWho = arrWho[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mType = (Spinner) findViewById(Res.id(this, "ebpay_type_id"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mType.setAdapter(adapter);
		mType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				strType = arrType[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mAnwser = (EditText) findViewById(Res.id(this, "anwser"));

		mAnwser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAnwser
							.setBackgroundResource(Res.drawable(FillSecurePWD.this,
									"ebpay_shape_rect_fill_blue"));
				} else {
					mAnwser.setBackgroundResource(Res.color(FillSecurePWD.this,
							"ebpay_line_gray"));
				}
			}
		});

		mConfirm = (Button) findViewById(Res.id(this, "confirm_btn"));
		mCancel = (Button) findViewById(Res.id(this, "cancel_btn"));

		mConfirm.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	/**
	 * Catch the KEY_BACK event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key return true, so default back handling never
		// runs from here. The exit confirmation opens once per press, on the down event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				GlobalUtil.safeShowDialog(this, 171);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			// Dialog 1 is the loading dialog that checkAndFill shows just before the agent
			// request.
			LoadingDialog wait = (LoadingDialog) dialog;
			wait.setMessage(Res.string(this, "ebpay_safe_setting"));
			break;
		case 3:
			PromptDialog prompt = (PromptDialog) dialog;
			prompt.setMessage(mDialogMsg);
			prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"),
					new View.OnClickListener() {
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(FillSecurePWD.this,
									3);
						}
					});
			prompt.setPositiveBtn(Res.string(this, "ebpay_retry"),
					new View.OnClickListener() {
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(FillSecurePWD.this,
									3);
							// Retry reads every field again and revalidates before resubmitting.
							checkAndFill();
						}
					});
			break;
		case 171: {
			PromptDialog warnDialog = (PromptDialog) dialog;
			warnDialog.setMessage(Res.string(this,
					"ebpay_confirm_exit_fill"));
			warnDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"),
					new View.OnClickListener() {
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(FillSecurePWD.this,
									171);
						}
					});
			warnDialog.setPositiveBtn(Res.string(this,
					"ebpay_confirm"),
					new View.OnClickListener() {
						// Confirming exit dismisses the dialog first, then returns RESULT_CANCELED
						// to the caller.
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(FillSecurePWD.this,
									171);
							setResult(RESULT_CANCELED);
							finish();
						}
					});
			break;
		}
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Ids come from Res.id at run time, so they are compared with if/else rather than switch
		// cases.
		if (view.getId() == Res.id(this, "confirm_btn")) {
			StatService.onEvent(this, "SetPwd",
					Res.getString(FillSecurePWD.this, "ebpay_set_paypwd_click"));
			checkAndFill();
		} else if (view.getId() == Res.id(this, "cancel_btn")) {
			StatService.onEvent(this, "SetPwd",
					Res.getString(FillSecurePWD.this, "ebpay_set_paypwd_cancel"));
			GlobalUtil.safeShowDialog(this, 171);
		}
	}

	// 保存状态前清空密码输入框，密码不随状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mPass.clear();
		super.onSaveInstanceState(outState);
	}

	/**
	 * 屏幕配置改变时重新创建安全键盘
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mCustomKeyboard = new  SafeKeyboard(this,
				Res.id(this, "keyboardview"));
		// 为密码框绑定keyoard
		mPass.setKeyboard(mCustomKeyboard);
		mPass.setmType(1, 20);
		// The new keyboard is shown on mPass if it reports itself visible, so input stays on the
		// password field.
		if (mCustomKeyboard.isCustomKeyboardVisible())
			mCustomKeyboard.showCustomKeyboard(mPass);
		// 重置输入框
		mPass.clear();
	}

	/**
	 * Check the params in the form, Then send the request
	 */
	private void checkAndFill() {
		answerStr = mAnwser.getText().toString();
		passStr = mPass.getText().toString();
		mTrueNameStr = mTrueName.getText().toString();

		// All three checks are computed up front, but the steps below stop at the first failure in
		// the order password, name, answer. Only a password failure shows a toast.
		boolean isPassFormatValid = (!TextUtils.isEmpty(passStr) && passStr
				.length() > MIN_PASS_LENGTH);
		boolean isAnswerValid = (!TextUtils.isEmpty(answerStr));
		boolean isNameValid = (!TextUtils.isEmpty(mTrueNameStr));
		try {
			// If CheckUtils throws PatternSyntaxException, the assignment never happens and the
			// flag keeps its length-only value. The if/else below is then skipped, and the
			// exception is only logged.
			isPassFormatValid &= CheckUtils.isPayPasswordAvailable(passStr);
			if (!isPassFormatValid) {
				mPass.requestFocus();
				mPassArea.setBackgroundResource(Res.drawable(this,
						"ebpay_shape_rect_blue"));
				Toast toast = Toast.makeText(
						this,
						TextUtils.isEmpty(passStr) ? Res.string(this,
								"ebpay_pay_pass_null") : Res.string(this,
								"ebpay_pay_pass_error"), Toast.LENGTH_SHORT);
				toast.show();
				return;
			} else {
				mPassArea.setBackgroundResource(Res.color(this,
						"ebpay_line_gray"));
			}
		} catch (PatternSyntaxException e) {
			LogUtil.e("PaySdk", "isFormValid", e);
		}

		// Name and answer only need to be non-empty; a failing field gets focus and the blue
		// outline.
		if (!isNameValid) {
			mTrueName.requestFocus();
			mTrueName
					.setBackgroundResource(Res.drawable(this, "ebpay_shape_rect_blue"));
			return;
		} else {
			mTrueName.setBackgroundResource(Res.color(this, "ebpay_line_gray"));
		}

		if (!isAnswerValid) {
			mAnwser.requestFocus();
			mAnwser.setBackgroundResource(Res.drawable(this, "ebpay_shape_rect_blue"));
			return;
		} else {
			mAnwser.setBackgroundResource(Res.color(this, "ebpay_line_gray"));
		}

		// All three are true here, except after the exception path with a short or empty password,
		// where the request is skipped without a message.
		if (isPassFormatValid && isAnswerValid && isNameValid) {
			GlobalUtil.safeShowDialog(this, 1);
			// mUser comes from the intent extras read in onCreate. The agent's answer arrives in
			// FillSecurePWDHandler, which finishes on success or shows an error dialog.
			mAgent.request(mUser.login_name, mTrueNameStr, passStr,
					strWho, strType, answerStr);
		}
	}
	@Override
	public void onBackPressed() {
		// Hides the safe keyboard first if it is showing; otherwise falls through to default back
		// handling.
		if(mCustomKeyboard.isCustomKeyboardVisible()){
			mCustomKeyboard.hideCustomKeyboard();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Returns this activity itself; getUiHandler below returns mHandler, not the handler given to
	 * the agent.
	 */
	public Activity getUiActivity() {
		return this;
	}

	public Handler getUiHandler() {
		return mHandler;
	}
}
