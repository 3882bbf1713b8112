package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 非快捷支付的结果查询
 */
public class NoEasyResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public Content content;

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		public String notify;
	}
}
