package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 快捷支付交易状态查询
 */
public class QueryTransResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public Content content;

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		public String trans_state; // "0" 为支付成功
		public String notify;
	}
}
