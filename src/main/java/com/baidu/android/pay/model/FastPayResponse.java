/*
 * Wraps a FastPayResult under ret and msg; toString dereferences content, so content must be set
 * before printing.
 */
package com.baidu.android.pay.model;

/**
 * 快捷支付返回值
 * 
 */
public class FastPayResponse extends BaseResponse {

	private static final long serialVersionUID = -654466441566192906L;
	public FastPayResult content;

	@Override
	public String toString() {
		return "FastPayResponse [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
}
