/*
 * Parses the order reply (command 33315). On success it reads a payment transaction ID and a
 * payment info string from the body, and toString appends both to the header summary.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 商品订单Responose类
 */
public class OrderMsgResponse extends BaseResponse{

	private static final long serialVersionUID = 2592371059080718002L;
	
	public String PayTransID;
	public String PayInfo;
	
	public OrderMsgResponse() {
		this.CommandID = 33315;
	}

	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		// Both fields stay null on a failed reply or when their key is missing or JSON null.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("PayTransID")){
				PayTransID = mBodyJsonObject.getString("PayTransID");
			}
			if(!mBodyJsonObject.isNull("PayInfo")){
				PayInfo = mBodyJsonObject.getString("PayInfo");
			}
		}
	}
	
	@Override
	public String toString() {
		super.toString();
		mBuffer.append(" PayTransID:" + PayTransID);
		mBuffer.append(" PayInfo:" + PayInfo);
		return mBuffer.toString();
	}
}
