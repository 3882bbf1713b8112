package com.baidu.android.pay.model;

import java.io.Serializable;

public class NoBankPayResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String checkno; // 查询支付结果用的单号
	public String num; // 短信支付：发往的号码
	public String content; // 短信支付：短信内容
}
