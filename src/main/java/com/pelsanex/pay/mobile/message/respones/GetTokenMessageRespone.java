/*
 * Parses the token reply (command 33796), reading ActiveToken from the body when RetCode is 0 and
 * adding it to the toString summary.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class GetTokenMessageRespone extends BaseResponse{

	private static final long serialVersionUID = 2592371059080718002L;
	
	public String ActiveToken;
	
	public GetTokenMessageRespone() {
		this.CommandID = 33796;
	}

	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		// ActiveToken stays null when the call failed or the body omits it; a success without a
		// Body throws ParseJsonException.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("ActiveToken")){
				ActiveToken = mBodyJsonObject.getString("ActiveToken");
			}
		}
	}
	
	@Override
	public String toString() {
		super.toString();
		mBuffer.append(" ActiveToken:" + ActiveToken);
		mBuffer.append(" ActiveToken:" + ActiveToken);
		return mBuffer.toString();
	}
}
