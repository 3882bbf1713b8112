/*
 * Holds a reply carrying user type, UserDC, NeedUpdateDc, IfGetMsisdn, channel info, IfActive,
 * login name, balance and user name, each with a getter and setter. parseJson runs the base parse.
 * When RetCode is 0, it requires a body and copies each of the nine keys only when that key is
 * present and non-null, so absent keys keep earlier values. toString reports the fields through
 * the inherited mBuffer.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 用户鉴权返回
 */
public class UserAuthMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 2483680067135420447L;
	/**
	 * 用户类型
	 */
	public int UserType;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String UserName;

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	/**
	 * 用户标识
	 */
	public String UserDC;

	public String getUserDC() {
		return UserDC;
	}

	public void setUserDC(String userDC) {
		UserDC = userDC;
	}

	/**
	 * 需要更新的标识
	 */
	public int NeedUpdateDc;

	public int getNeedUpdateDc() {
		return NeedUpdateDc;
	}

	public void setNeedUpdateDc(int needUpdateDc) {
		NeedUpdateDc = needUpdateDc;
	}

	/**
	 * 是否获取Msisdn
	 */
	public int IfGetMsisdn;

	public int getIfGetMsisdn() {
		return IfGetMsisdn;
	}

	public void setIfGetMsisdn(int ifGetMsisdn) {
		IfGetMsisdn = ifGetMsisdn;
	}

	/**
	 * 用户联调标识
	 * ChannelInfo
	 */
	public String ChannelInfo;

	public String getChannelInfo() {
		return ChannelInfo;
	}

	public void setChannelInfo(String channelInfo) {
		ChannelInfo = channelInfo;
	}

	/**
	 * Sets CommandID to 0X8007; every other field stays 0 or null until parsed or set.
	 */
	public UserAuthMessageResponse() {
		CommandID = 0X8007;
	}

	/**
	 * 是否已经激活
	 */
	public int IfActive;

	public int getIfActive() {
		return IfActive;
	}

	public void setIfActive(int ifActive) {
		IfActive = ifActive;
	}

	/**
	 * 钱包帐号
	 */
	public String LoginName;

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	/**
	 * 余额
	 */
	public int Balance;

	/**
	 * Balance comes from getInt, so a non-numeric value makes parseJson throw JSONException.
	 */
	public int getBalance() {
		return Balance;
	}

	public void setBalance(int balance) {
		Balance = balance;
	}

	@Override
	public void parseJson(String jsonString) throws JSONException,
			ParseJsonException {
		super.parseJson(jsonString);

		// With any other RetCode, fields keep their prior values and a null body is accepted.
		if (RetCode == 0) {
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}

			if (!mBodyJsonObject.isNull("UserType"))
				UserType = mBodyJsonObject.getInt("UserType");

			if (!mBodyJsonObject.isNull("NeedUpdateDc"))
				NeedUpdateDc = mBodyJsonObject.getInt("NeedUpdateDc");

			if (!mBodyJsonObject.isNull("IfGetMsisdn"))
				IfGetMsisdn = mBodyJsonObject.getInt("IfGetMsisdn");

			if (!mBodyJsonObject.isNull("UserDC"))
				UserDC = mBodyJsonObject.getString("UserDC");

			if (!mBodyJsonObject.isNull("ChannelInfo"))
				ChannelInfo = mBodyJsonObject.getString("ChannelInfo");

			if (!mBodyJsonObject.isNull("IfActive"))
				IfActive = mBodyJsonObject.getInt("IfActive");

			if (!mBodyJsonObject.isNull("LoginName"))
				LoginName = mBodyJsonObject.getString("LoginName");

			if (!mBodyJsonObject.isNull("Balance"))
				Balance = mBodyJsonObject.getInt("Balance");
			// UserName is read last, so a JSONException on an earlier key leaves it unset while
			// the earlier fields are already written.
			if (!mBodyJsonObject.isNull("UserName"))
				UserName = mBodyJsonObject.getString("UserName");

		}

	}

	@Override
	public String toString() {
		// The text is the inherited mBuffer after super.toString() runs, with eight fields
		// appended; UserName, though parsed, is not among them.
		super.toString();
		mBuffer.append(" UserType:" + UserType);
		mBuffer.append(" UserDC:" + UserDC);
		mBuffer.append(" NeedUpdateDc:" + NeedUpdateDc);
		mBuffer.append(" IfGetMsisdn:" + IfGetMsisdn);
		mBuffer.append(" ChannelInfo:" + ChannelInfo);
		mBuffer.append(" IfActive:" + IfActive);
		mBuffer.append(" LoginName:" + LoginName);
		mBuffer.append(" Balance:" + Balance);
		return mBuffer.toString();
	}
}
