/*
 * Holds a pricing reply: fee type, free-use count, expiry, tips, transaction ID, CP name, ware and
 * charge point names, lists of fee, pay-type, account and activity entries, two app key strings,
 * cache and sync flags, and service contact text. A caller builds it and then calls parseJson with
 * the response text. After the base class parses that text, the body object is read key by key
 * into public fields. Each JSON array becomes a fresh list through one of four helpers, which hand
 * every element to its schema class. Getters and setters expose the same fields, and toString
 * prints only this class's fields.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.AccountSchema;
import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * pricingReq返回
 * 传递订单的信息
 */
public class PricingMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 8536816043758788146L;
	/**
	 * FeeType 计费类型
	 */
	public int FeeType;

	/**
	 * Each getter and setter here only reads or writes its public field. parseJson writes the same
	 * fields directly, so a value set before parsing survives only when the body lacks that key or
	 * holds null there.
	 */
	public int getFeeType() {
		return FeeType;
	}

	public void setFeeType(int feeType) {
		FeeType = feeType;
	}

	/**
	 * 免费使用次数
	 */
	public int FreeuseCount;

	public int getFreeuseCount() {
		return FreeuseCount;
	}

	public void setFreeuseCount(int freeuseCount) {
		FreeuseCount = freeuseCount;
	}

	/**
	 * 包月有效期
	 */
	public String EndTime;

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	/**
	 * 提示语
	 */
	public String Tips;

	public String getTips() {
		return Tips;
	}

	public void setTips(String tips) {
		Tips = tips;
	}

	/**
	 * 流水号
	 */
	public String TransID;

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	/**
	 * CP名称
	 */
	public String CpName;

	public String getCpName() {
		return CpName;
	}

	public void setCpName(String cpName) {
		CpName = cpName;
	}

	/**
	 * 计费点
	 */
	public String WaresName;

	public String getWaresName() {
		return WaresName;
	}

	public void setWaresName(String waresName) {
		WaresName = waresName;
	}

	/**
	 * 计费点定义
	 */
	public String ChargePointName;

	public String getChargePointName() {
		return ChargePointName;
	}

	public void setChargePointName(String chargePointName) {
		ChargePointName = chargePointName;
	}

	/**
	 * 支持的支付类型数量
	 */
	public int FeeinfoNum;

	public int getFeeinfoNum() {
		return FeeinfoNum;
	}

	public void setFeeinfoNum(int feeinfoNum) {
		FeeinfoNum = feeinfoNum;
	}

	/**
	 * 支持的支付类型信息
	 */
	public ArrayList<FeeinfoSchema> FeeinfoList;

	/**
	 * Null until a body with FeeinfoList is parsed; the getter returns the list object itself, not
	 * a copy, so changes made through it alter this response.
	 */
	public ArrayList<FeeinfoSchema> getFeeinfoList() {
		return FeeinfoList;
	}

	public void setFeeinfoList(ArrayList<FeeinfoSchema> feeinfoList) {
		FeeinfoList = feeinfoList;
	}

	/**
	 * 支持的支付渠道数量
	 */
	public int PaytypeNum;

	/**
	 * Read from its own key and never compared with PaytypeList's size, so the two can differ,
	 * e.g. PaytypeNum 3 with a two-entry list.
	 */
	public int getPaytypeNum() {
		return PaytypeNum;
	}

	public void setPaytypeNum(int paytypeNum) {
		PaytypeNum = paytypeNum;
	}

	/**
	 * 支持的支付渠道信息
	 */
	public ArrayList<PaytypeSchema> PaytypeList;

	public ArrayList<PaytypeSchema> getPaytypeList() {
		return PaytypeList;
	}

	public void setPaytypeList(ArrayList<PaytypeSchema> paytypeList) {
		PaytypeList = paytypeList;
	}

	/**
	 * 支持的返利绑定渠道信息
	 */
	public int AccountNum;

	/**
	 * Like PaytypeNum, filled from its own key and not derived from AccountList.
	 */
	public int getAccountNum() {
		return AccountNum;
	}

	public void setAccountNum(int accountNum) {
		AccountNum = accountNum;
	}

	/**
	 * 支持的返利绑定渠道信息
	 */
	public ArrayList<AccountSchema> AccountList;

	public ArrayList<AccountSchema> getAccountList() {
		return AccountList;
	}

	public void setAccountList(ArrayList<AccountSchema> accountList) {
		AccountList = accountList;
	}

	/**
	 * Copied as a string from the body key AppRespKey; null until a body with that key is parsed.
	 */
	public String AppRespKey;

	public String getAppRespKey() {
		return AppRespKey;
	}

	public void setAppRespKey(String appRespKey) {
		AppRespKey = appRespKey;
	}

	public String AppModKey;

	public String getAppModKey() {
		return AppModKey;
	}

	public void setAppModKey(String appModKey) {
		AppModKey = appModKey;
	}

	/**
	 * 33026 written in decimal equals 0x8102.
	 */
	public PricingMessageResponse() {

		CommandID = 33026;
	}

	public String ExCpId;

	/**
	 * 外部CPID
	 * @return
     */
	public String getExCpId() {
		return ExCpId;
	}

	public void setExCpId(String exCpId) {
		ExCpId = exCpId;
	}

	/**
	 * Starts at 1 and stays 1 unless the body carries a non-null CacheFlag, so a reply with a
	 * non-zero RetCode reports 1.
	 */
	public int CacheFlag = 1;

	/**
	 * 缓存标志
	 * @return
     */
	public int getCacheFlag() {
		return CacheFlag;
	}

	public void setCacheFlag(int cacheFlag) {
		CacheFlag = cacheFlag;
	}

	/**
	 * Same default of 1 as CacheFlag, replaced only by a non-null SyncRespFlag key.
	 */
	public int SyncRespFlag = 1;
	public int getSyncRespFlag() {
		return SyncRespFlag;
	}

	public void setSyncRespFlag(int syncRespFlag) {
		SyncRespFlag = syncRespFlag;
	}

	public String CpServiceNo;

	public String getCpServiceNo() {
		return CpServiceNo;
	}

	public void setCpServiceNo(String cpServiceNo) {
		CpServiceNo = cpServiceNo;
	}

	public String CpServiceEmail;

	public String getCpServiceEmail() {
		return CpServiceEmail;
	}

	public void setCpServiceEmail(String cpServiceEmail) {
		CpServiceEmail = cpServiceEmail;
	}

	public String CpServiceTime;

	public String getCpServiceTime() {
		return CpServiceTime;
	}

	public void setCpServiceTime(String cpServiceTime) {
		CpServiceTime = cpServiceTime;
	}

	/**
	 * 活动数量
	 */
	public int ActivityNum;

	/**
	 * Read from its own key; ActivityList is built separately, and its size is not checked against
	 * this count.
	 */
	public int getActivityNum() {
		return ActivityNum;
	}

	public void setActivityNum(int activityNum) {
		ActivityNum = activityNum;
	}

	/**
	 * 活动信息
     */
	public ArrayList<ActivitySchema> ActivityList;

	public ArrayList<ActivitySchema> getActivityList() {
		return ActivityList;
	}

	public void setActivityList(ArrayList<ActivitySchema> activityList) {
		ActivityList = activityList;
	}

	public String CpHelpInfo;

	public String getCpHelpInfo() {
		return CpHelpInfo;
	}

	public void setCpHelpInfo(String cpHelpInfo) {
		CpHelpInfo = cpHelpInfo;
	}

	/**
	 * Unlike the other fields it is private, so outside code reads it only through getPkgNum;
	 * parseJson fills it from the key PkgNum.
	 */
	private int PkgNum;
	public int getPkgNum() {
		return PkgNum;
	}

	public void setPkgNum(int pkgNum) {
		PkgNum = pkgNum;
	}

	/*
	 * 支持的支付类型信息 jsonArray [feetype]
	 */
	public ArrayList<FeeinfoSchema> parseFeeinfoListJsonArray(JSONArray lists)
			throws ParseJsonException, JSONException {
		// A null array is rejected with ParseJsonException. Inside parseJson the argument comes
		// from getJSONArray, which throws JSONException rather than returning null, so this branch
		// only matters for direct callers.
		if (lists == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		// A new list is made on each call; an empty JSON array yields an empty list, not null.
		ArrayList<FeeinfoSchema> paramLists = new ArrayList<FeeinfoSchema>();
		int len = lists.length();
		FeeinfoSchema list = null;
		// Entries keep array order. If element i is not a JSON object, getJSONObject throws
		// JSONException and the partly built list is dropped, e.g. [{...}, 5] fails at index 1.
		for (int i = 0; i < len; i++) {
			list = new FeeinfoSchema();
			list.parseJson(lists.getJSONObject(i));
			paramLists.add(list);
		}
		return paramLists;
	}

	/**
	 * Same pattern as parseFeeinfoListJsonArray, with each element parsed into an ActivitySchema.
	 */
	public ArrayList<ActivitySchema> parseActivityListJsonArray(JSONArray lists)
			throws ParseJsonException, JSONException {
		if (lists == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<ActivitySchema> paramLists = new ArrayList<ActivitySchema>();
		int len = lists.length();
		ActivitySchema list = null;
		for (int i = 0; i < len; i++) {
			list = new ActivitySchema();
			list.parseJson(lists.getJSONObject(i));
			paramLists.add(list);
		}
		return paramLists;
	}

	/*
	 * 支持的支付渠道信息 jsonArray [paytype]
	 */
	public ArrayList<PaytypeSchema> parsePaytypeListJsonArray(JSONArray lists)
			throws ParseJsonException, JSONException {
		// Same steps for pay types: a null array is rejected, and elements are parsed in order
		// into PaytypeSchema objects.
		if (lists == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<PaytypeSchema> paramLists = new ArrayList<PaytypeSchema>();
		int len = lists.length();
		PaytypeSchema list = null;
		for (int i = 0; i < len; i++) {
			list = new PaytypeSchema();
			list.parseJson(lists.getJSONObject(i));
			paramLists.add(list);
		}
		return paramLists;
	}

	/*
	 * 支持的返利绑定渠道信息 jsonArray [accounttype]
	 */
	public ArrayList<AccountSchema> parseAccountListJsonArray(JSONArray lists)
			throws ParseJsonException, JSONException {
		// Same steps for account entries, with each element handed to a new AccountSchema.
		if (lists == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<AccountSchema> paramLists = new ArrayList<AccountSchema>();
		int len = lists.length();
		AccountSchema list = null;
		for (int i = 0; i < len; i++) {
			list = new AccountSchema();
			list.parseJson(lists.getJSONObject(i));
			paramLists.add(list);
		}
		return paramLists;
	}

	/**
	 * Runs the base parse first, then fills fields only when RetCode is 0. Scalar keys are gated
	 * by isNull, so an absent or null key leaves the old value. The four list keys are gated by
	 * has, so a key holding JSON null still reaches getJSONArray and throws JSONException. A list
	 * is replaced whole, not merged. A failure partway through leaves the fields read before it
	 * already set: for example, a bad PaytypeList keeps the new FeeType, FeeinfoList and
	 * PaytypeNum but leaves ActivityNum and every later field unchanged.
	 */
	@Override
	public void parseJson(String jsonObj) throws JSONException,
			ParseException {
		super.parseJson(jsonObj);

		// On a non-zero RetCode the body is not read at all, so every field keeps its prior value,
		// including the CacheFlag and SyncRespFlag defaults of 1.
		if (RetCode == 0) {
			// A zero RetCode with no body is reported as ParseJsonException, which is unchecked
			// and so needs no entry in the declared throws list.
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}

			// FeeType
			if (!mBodyJsonObject.isNull("FeeType"))
				FeeType = mBodyJsonObject.getInt("FeeType");

			// FreeuseCount
			if (!mBodyJsonObject.isNull("FreeuseCount"))
				FreeuseCount = mBodyJsonObject.getInt("FreeuseCount");

			// EndTime
			if (!mBodyJsonObject.isNull("EndTime"))
				EndTime = mBodyJsonObject.getString("EndTime");

			// Tips
			if (!mBodyJsonObject.isNull("Tips"))
				Tips = mBodyJsonObject.getString("Tips");

			// TransID
			if (!mBodyJsonObject.isNull("TransID"))
				TransID = mBodyJsonObject.getString("TransID");

			// CpName
			if (!mBodyJsonObject.isNull("CpName"))
				CpName = mBodyJsonObject.getString("CpName");

			// WaresName
			if (!mBodyJsonObject.isNull("WaresName"))
				WaresName = mBodyJsonObject.getString("WaresName");

			// ChargePointName
			if (!mBodyJsonObject.isNull("ChargePointName"))
				ChargePointName = mBodyJsonObject.getString("ChargePointName");

			// FeeinfoList
			if (mBodyJsonObject.has("FeeinfoList"))
				FeeinfoList = parseFeeinfoListJsonArray(mBodyJsonObject
						.getJSONArray("FeeinfoList"));

			// PaytypeNum
			if (!mBodyJsonObject.isNull("PaytypeNum"))
				PaytypeNum = mBodyJsonObject.getInt("PaytypeNum");

			// PaytypeList支持的支付渠道信息
			if (mBodyJsonObject.has("PaytypeList"))
				PaytypeList = parsePaytypeListJsonArray(mBodyJsonObject
						.getJSONArray("PaytypeList"));

			// ActivityNum
			if (!mBodyJsonObject.isNull("ActivityNum"))
				ActivityNum = mBodyJsonObject.getInt("ActivityNum");

			// ActivityList
			if(mBodyJsonObject.has("ActivityList"))

				ActivityList = parseActivityListJsonArray(mBodyJsonObject.getJSONArray("ActivityList"));



			// AccountNum
			if (!mBodyJsonObject.isNull("AccountNum"))
				AccountNum = mBodyJsonObject.getInt("AccountNum");

			// AccountList
			if (mBodyJsonObject.has("AccountList"))
				AccountList = parseAccountListJsonArray(mBodyJsonObject
						.getJSONArray("AccountList"));

			// AppRespKey
			if (!mBodyJsonObject.isNull("AppRespKey"))
				AppRespKey = mBodyJsonObject.getString("AppRespKey");

			// AppModKey
			if (!mBodyJsonObject.isNull("AppModKey"))
				AppModKey = mBodyJsonObject.getString("AppModKey");

			// ExCpId
			if (!mBodyJsonObject.isNull("ExCpId"))
				ExCpId = mBodyJsonObject.getString("ExCpId");

			// CacheFlag
			if (!mBodyJsonObject.isNull("CacheFlag"))
				CacheFlag = mBodyJsonObject.getInt("CacheFlag");

			// SyncRespFlag
			if (!mBodyJsonObject.isNull("SyncRespFlag"))
				SyncRespFlag = mBodyJsonObject.getInt("SyncRespFlag");

			// CpServiceNo
			if (!mBodyJsonObject.isNull("CpServiceNo"))
				CpServiceNo = mBodyJsonObject.getString("CpServiceNo");

			// CpServiceEmail
			if (!mBodyJsonObject.isNull("CpServiceEmail"))
				CpServiceEmail = mBodyJsonObject.getString("CpServiceEmail");

			// CpServiceTime
			if (!mBodyJsonObject.isNull("CpServiceTime"))
				CpServiceTime = mBodyJsonObject.getString("CpServiceTime");

			// CpHelpInfo
			if (!mBodyJsonObject.isNull("CpHelpInfo"))
				CpHelpInfo = mBodyJsonObject.getString("CpHelpInfo");

			// PkgNum
			if(!mBodyJsonObject.isNull("PkgNum"))
				PkgNum = mBodyJsonObject.getInt("PkgNum");
		}
	}

	/**
	 * Prints this class's fields only, each as " Name:value"; null strings show as "null".
	 */
	@Override
	public String toString() {

		super.toString();
		// 使用局部缓冲区，只输出本类字段
		StringBuffer mBuffer = new StringBuffer();
		// For a fresh object the output starts " FeeType:0 FreeuseCount:0 EndTime:null", with a
		// leading space.
		mBuffer.append(" FeeType:" + FeeType);
		mBuffer.append(" FreeuseCount:" + FreeuseCount);
		mBuffer.append(" EndTime:" + EndTime);
		mBuffer.append(" Tips:" + Tips);
		mBuffer.append(" TransID:" + TransID);
		mBuffer.append(" CpName:" + CpName);
		mBuffer.append(" WaresName:" + WaresName);
		mBuffer.append(" ChargePointName:" + ChargePointName);
		// Lists are rendered by ToolUtils.listToString. The count fields and ExCpId do not appear,
		// and neither does any base-class text.
		mBuffer.append(" FeeinfoList:" + ToolUtils.listToString(FeeinfoList));

		mBuffer.append(" PaytypeList:" + ToolUtils.listToString(PaytypeList));

		mBuffer.append(" AccountList:" + ToolUtils.listToString(AccountList));

		mBuffer.append(" ActivityList:" + ToolUtils.listToString(ActivityList));
		mBuffer.append(" AppRespKey:" + AppRespKey);
		mBuffer.append(" AppModKey:" + AppModKey);

		mBuffer.append(" CacheFlag:" + CacheFlag);
		mBuffer.append(" SyncRespFlag:" + SyncRespFlag);
		mBuffer.append(" CpServiceNo:" + CpServiceNo);
		mBuffer.append(" CpServiceEmail:" + CpServiceEmail);
		mBuffer.append(" CpServiceTime:" + CpServiceTime);
		mBuffer.append(" CpHelpInfo:" + CpHelpInfo);
		mBuffer.append(" PkgNum:"+PkgNum);
		return mBuffer.toString();
	}

}
