package com.baidu.android.pay.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pay.SafePay;

/**
 * 安全键盘：按键不经过系统输入法，输入的内容只保存在 SafePay 中，输入框里只显示掩码。
 */
public class SafeKeyboard implements KeyboardView.OnKeyboardActionListener {

	/** 使用安全键盘的界面 */
	public interface OnSafeKeyBoardListenter {
		Activity getUiActivity();

		android.os.Handler getUiHandler();
	}

	private final OnSafeKeyBoardListenter mListener;

	private final KeyboardView mKeyboardView;

	private final Keyboard mKeyboard;

	private SafeEditText mTarget;

	public SafeKeyboard(OnSafeKeyBoardListenter listener, int keyboardViewId) {
		mListener = listener;
		Activity activity = listener.getUiActivity();
		// The key layout is looked up by name in the app's own package, so the XML resource must
		// keep that name.
		mKeyboard = new Keyboard(activity, activity.getResources().getIdentifier("ebpay_safe_keyboard", "xml",
				activity.getPackageName()));
		mKeyboardView = (KeyboardView) activity.findViewById(keyboardViewId);
		mKeyboardView.setKeyboard(mKeyboard);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(this);
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/** 为输入框打开键盘，并收起系统输入法 */
	public void showCustomKeyboard(SafeEditText target) {
		mTarget = target;
		Activity activity = mListener.getUiActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		// The view is shown on a later pass of the UI handler, after the system input method has
		// been asked to hide.
		mListener.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				mKeyboardView.setVisibility(View.VISIBLE);
				mKeyboardView.setEnabled(true);
			}
		});
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Done and shift work even with no input box chosen.
		if (primaryCode == Keyboard.KEYCODE_DONE) {
			hideCustomKeyboard();
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			mKeyboard.setShifted(!mKeyboard.isShifted());
			mKeyboardView.invalidateAllKeys();
			return;
		}
		// A key pressed before any box is chosen is dropped.
		if (mTarget == null) {
			return;
		}
		int code = primaryCode;
		// Delete skips the character and length checks, so it works on a full box; other keys are
		// upper-cased when shifted and must pass the box's own check and leave room under its max
		// length.
		if (code != Keyboard.KEYCODE_DELETE) {
			if (mKeyboard.isShifted()) {
				code = Character.toUpperCase(code);
			}
			if (!mTarget.checkInput(code) || mTarget.length() >= mTarget.getMaxLen()) {
				return;
			}
		}
		// 输入框被清空过时，SafePay 中多出的内容一并丢弃
		int len = SafePay.getInstance().typeKey(mTarget.getmType(), mTarget.length(), code);
		// The box shows only as many characters as SafePay reports, not the key itself.
		mTarget.setJniText(len);
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
