package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 查询用户是否设置过支付密码
 */
public class QueryPassModleResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public Content content;

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		public String paypass; // "0" 为未设置
	}
}
