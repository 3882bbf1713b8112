/*
 * Wraps a BankInfoResult under ret and msg; toString dereferences content, so it must be non-null
 * when printed.
 */
package com.baidu.android.pay.model;

/**
 * 银行卡信息响应
 */
public class BankInfoResultResponse extends BaseResponse {

	private static final long serialVersionUID = 6937091597136869242L;
	public BankInfoResult content;
	
	@Override
	public String toString() {
		return "ResponseResult [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
}
