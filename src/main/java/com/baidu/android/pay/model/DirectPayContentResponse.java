/*
 * Wraps a DirectPayContent under ret and msg; toString needs content to be non-null.
 */
package com.baidu.android.pay.model;

public class DirectPayContentResponse extends BaseResponse {
	private static final long serialVersionUID = 4641901473562837186L;
	public DirectPayContent content;
	@Override
	public String toString() {
		return "ResponseResult [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
}
