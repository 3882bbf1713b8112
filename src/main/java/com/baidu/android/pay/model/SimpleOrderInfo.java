package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 结果页显示的订单信息
 */
public class SimpleOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String mGoodsName;
	public String mSPName;
	public String mPrice;
	public String mOrderNo;
}
