/*
 * An EditText that works with an attached SafeKeyboard instead of the system input method. Focus
 * changes and touches show or hide that keyboard. mType selects which key codes checkInput
 * accepts, and setJniText shows only the length of the entry, as asterisks. With no keyboard set,
 * touches behave as in a plain EditText. setmType and clear both pass the type to
 * SafePay.clearKeyboard.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.util.LogUtil;

/**
 * 自定义安全软键盘
 */
@SuppressLint("NewApi")
public class SafeEditText extends EditText {

	/**
	 * 0 by default, which makes checkInput accept every key; setmType sets type 1 or 2.
	 */
	private int	      mType			              = 0;

	/**
	 * Enforced only once setmType installs a LengthFilter; until then the 20 is just the value
	 * getMaxLen reports.
	 */
	private int	      mMaxLen		              = DEFAULT_MAX_TEXT_LENGTH;

	private static final int DEFAULT_MAX_TEXT_LENGTH    = 20;

	private SafeKeyboard         mKeyboard;

	private static final int MAX_KEY_CODE             = 128;

	public SafeEditText(Context c, AttributeSet attrs) {
		super(c, attrs);
		// Puts the cursor after any text supplied through XML.
		setSelection(getText().length());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		LogUtil.logd("onTextChanged=" + text + "#start=" + start
				+ "#before=" + lengthBefore + "#after=" + lengthAfter);
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		LogUtil.logd("onFocusChanged=" + focused);
		// Gaining focus shows the keyboard and losing focus hides it; both helpers do nothing when
		// no keyboard is set or it is already in that state.
		if (focused) {
			showkeyboard();
		} else {
			hideKeyboard();
		}
	}

	public void clear() {
		setText("");
		SafePay.getInstance().clearKeyboard(getmType());
	}

	private void hideKeyboard() {
		// 隐藏键盘，如果已经隐藏则不处理任何
		if (mKeyboard != null && mKeyboard.isCustomKeyboardVisible()) {
			mKeyboard.hideCustomKeyboard();
		}
	}

	private void showkeyboard() {
		LogUtil.logd("showkeyboard =" + (mKeyboard == null));
		if (null != mKeyboard && !mKeyboard.isCustomKeyboardVisible()) {
			mKeyboard.showCustomKeyboard(this);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mKeyboard != null) {
			int inType = getInputType();
			// With input type TYPE_NULL and the view disabled, the default touch handling runs
			// without bringing up the system soft keyboard. Both settings are restored afterwards,
			// with the no-suggestions flag added.
			setInputType(InputType.TYPE_NULL);
			// hide soft keyboard on touch
			setEnabled(false);
			boolean b = super.onTouchEvent(event);
			setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			setEnabled(true);
			requestFocus();

			// A typed field forces the cursor to the end, so a touch cannot place it inside the
			// text.
			if (mType != 0) {
				setSelection(getText().length());
			}
			int action = event.getAction();
			// On ACTION_UP the custom keyboard is shown if the focus change did not already show
			// it.
			if (MotionEvent.ACTION_UP == action) {
				showkeyboard();
			}
			return b;
		} else {
			return super.onTouchEvent(event);
		}

	}

	public void setKeyboard(SafeKeyboard keyboard) {
		mKeyboard = keyboard;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int type, int maxLen) {
		this.mType = type;
		mMaxLen = maxLen;
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
		SafePay.getInstance().clearKeyboard(type);
	}

	public int getMaxLen() {
		return mMaxLen;
	}

	public void setJniText(int len) {
		StringBuilder sb = new StringBuilder();
		// Only the length is shown: a len of 4 gives "****", with the cursor moved to the end.
		for (int i = 0; i < len; i++) {
			sb.append('*');
		}
		setText(sb.toString());
		setSelection(getText().length());
	}


	/**
	 * 检测输入是否合法
	 * @param key
	 * @return
	 */
	public boolean checkInput(int key) {
		// Type 2 accepts only ASCII '0' to '9' (0x30 to 0x39), so key 0x35 passes and 0x61 fails.
		// Type 1 accepts any code below 128, and any other type accepts every key.
		if (mType == 2) {
			if (0x30 <= key && key <= 0x39/*符合规则*/) {
				return true;
			}else{
				return false;
			}
		} else if (mType == 1) {
			if (key < MAX_KEY_CODE/*符合规则*/) {
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
}
