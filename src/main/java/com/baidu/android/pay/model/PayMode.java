package com.baidu.android.pay.model;

/**
 * 收银台列出的一种支付方式
 */
public class PayMode {

	public int mMode; // 1余额 4快捷 5充值卡 6游戏点卡 7短信
	public String mName;
	public String mAssis; // 说明文字的格式串，mNum 填进去
	public String mNum;
	public int mIconResId;
	public boolean mShowAssis;
	public boolean mEnable;

	/**
	 * The short form leaves mEnable false and mIconResId 0.
	 */
	public PayMode(int mode, String name) {
		mMode = mode;
		mName = name;
	}

	public PayMode(int mode, String name, String assis, boolean enable, int iconResId) {
		this(mode, name);
		mAssis = assis;
		mEnable = enable;
		mIconResId = iconResId;
	}

	/**
	 * The setters return this so they chain, e.g. new PayMode(7, name).setNum(n).setEnable(true).
	 */
	public PayMode setNum(String num) {
		mNum = num;
		return this;
	}

	public PayMode setShowAssis(boolean show) {
		mShowAssis = show;
		return this;
	}

	public PayMode setIconResId(int resId) {
		mIconResId = resId;
		return this;
	}

	public PayMode setEnable(boolean enable) {
		mEnable = enable;
		return this;
	}
}
