package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 登录过的账号，timesap 是最近一次登录的时间
 */
public class HistroyUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String user;
	public long timesap;
}
