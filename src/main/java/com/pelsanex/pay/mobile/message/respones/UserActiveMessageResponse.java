/*
 * Holds a reply with NeedUpdateDc, UserDC and UserName. After the base parse, a RetCode of 0
 * requires a body, and each field is copied only when its key is present and non-null, so missing
 * keys keep earlier values. toString adds the three fields to the inherited mBuffer.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class UserActiveMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 361440516258800423L;
	public int NeedUpdateDc;
	public String UserDC;
	public String UserName;

	/**
	 * Sets CommandID to 0X8017; the fields stay 0 or null until parsed or set.
	 */
	public UserActiveMessageResponse() {
		CommandID = 0X8017;
	}

	@Override
	public void parseJson(String jsonString) throws JSONException,
			ParseJsonException {
		super.parseJson(jsonString);

		// Any other RetCode reads nothing and accepts a null body.
		if (RetCode == 0) {
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}

			if (!mBodyJsonObject.isNull("NeedUpdateDc"))
				NeedUpdateDc = mBodyJsonObject.getInt("NeedUpdateDc");

			if (!mBodyJsonObject.isNull("UserDC"))
				UserDC = mBodyJsonObject.getString("UserDC");

			if (!mBodyJsonObject.isNull("UserName"))
				UserName = mBodyJsonObject.getString("UserName");
		}

	}

	@Override
	public String toString() {
		// The output is the inherited mBuffer after super.toString() runs, with the three fields
		// appended.
		super.toString();
		mBuffer.append(" NeedUpdateDc:" + NeedUpdateDc);
		mBuffer.append(" UserDC:" + UserDC);
		mBuffer.append(" UserName:" + UserName);
		return mBuffer.toString();
	}

	/**
	 * UserDC
	 * 
	 * @return
	 */
	public String getUserDC() {
		return UserDC;
	}

	public void setUserDC(String userDC) {
		UserDC = userDC;
	}

	/**
	 * NeedUpdateDc
	 * 
	 * @return
	 */
	public int getNeedUpdateDc() {
		return NeedUpdateDc;
	}

	public void setNeedUpdateDc(int needUpdateDc) {
		NeedUpdateDc = needUpdateDc;
	}

	/**
	 * UserName
	 * 
	 * @return
	 */
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}
