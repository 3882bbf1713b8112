/*
 * Reads a pay reply. After the base parse, a RetCode of 0 requires a body, and PayTransID and
 * PayAccount are copied from it; keys that are absent or JSON null are skipped and keep their
 * earlier values.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class PayMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 4032828578429058666L;
	public int PayAccount;
	public String PayTransID;

	public PayMessageResponse(){
		CommandID = 33281;
	}
	
	@Override
	public void parseJson(String jsonObj) throws JSONException,ParseJsonException {
		super.parseJson(jsonObj);
		if(RetCode == 0) {
			if(mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}
			
			if(!mBodyJsonObject.isNull("PayTransID"))
				PayTransID = mBodyJsonObject.getString("PayTransID");
			
			if(!mBodyJsonObject.isNull("PayAccount"))
				PayAccount = mBodyJsonObject.getInt("PayAccount");
		}
	}
	
	@Override
	public String toString() {
		// The returned text is the inherited mBuffer after super.toString() has run, with these
		// two fields added.
		super.toString();
		mBuffer.append(" PayTransID:"+PayTransID);
		mBuffer.append(" PayAccount:"+PayAccount);
		return mBuffer.toString();
	}

}
