/*
 * Wraps a single BankInfo as content under ret and msg; toString requires content to be non-null.
 */
package com.baidu.android.pay.model;

/**
 * 银行卡信息响应
 */
public class BankInfoResponse extends BaseResponse {

	private static final long serialVersionUID = -3312544182987795805L;

	public BankInfo content;
	
	@Override
	public String toString() {
		return "ResponseResult [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
}
