/*
 * Builds the body of the card payment request, command 0x0215, from public fields the caller
 * assigns after construction. String fields are written only when non-empty, since
 * TextUtils.isEmpty treats null and "" alike. PayAccount, Fee and Denomination are always written.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡支付请求
 */
public class CardPayMsgRequest extends BaseRequest {
	private static final long serialVersionUID = 4139422962035868149L;
	public String OldPayTransID ;
	public String TransID ;
	public String FeeID ;
	public int PayAccount ;
	public int Fee ;
	public String PmID;
	public String PcID ;
	public int Denomination ; 
	public String CardID ; 
	public String CardPwd ; 
	public String CardType ; 

	
	public CardPayMsgRequest() {
		super();
		this.CommandID = 0x0215;
	}
	
	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(OldPayTransID)) {
			jsonObj.put("OldPayTransID", OldPayTransID);
		}
		if (!TextUtils.isEmpty(TransID)) {
			jsonObj.put("TransID", TransID);
		}
		if (!TextUtils.isEmpty(FeeID)) {
			jsonObj.put("FeeID", FeeID);
		}
		// The int fields have no unset state, so an unassigned PayAccount, Fee or Denomination is
		// sent as 0.
		jsonObj.put("PayAccount", PayAccount);
		jsonObj.put("Fee", Fee);
		if (!TextUtils.isEmpty(PmID)) {
			jsonObj.put("PmID", PmID);
		}
		if (!TextUtils.isEmpty(PcID)) {
			jsonObj.put("PcID", PcID);
		}
		jsonObj.put("Denomination", Denomination);
		if (!TextUtils.isEmpty(CardID)) {
			jsonObj.put("CardID", CardID);
		}
		if (!TextUtils.isEmpty(CardPwd)) {
			jsonObj.put("CardPwd", CardPwd);
		}
		if (!TextUtils.isEmpty(CardType)) {
			jsonObj.put("CardType", CardType);
		}
		
		return jsonObj;
	}
}
