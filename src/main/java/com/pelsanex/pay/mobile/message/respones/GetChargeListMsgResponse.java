/*
 * Parses the charge-list reply (command 33318). On success it reads a declared count and a list of
 * ChargetypeSchema entries, each built by that class's own parseJson and kept in array order.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetChargeListMsgResponse extends BaseResponse{

	private static final long serialVersionUID = -6915426217678063184L;
	public int ChargetypeNum;//":"3",资费档次数

	
	public ArrayList<ChargetypeSchema> ChargetypeList;//[C] 资费档次列表. 数据详见资费计划数据项列表
	
	public GetChargeListMsgResponse() {
		this.CommandID = 33318;
	}

	@Override
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("ChargetypeNum")){
				ChargetypeNum = mBodyJsonObject.getInt("ChargetypeNum");
			}
			// Unlike the count, the list key is tested with has, so an explicit JSON null makes
			// getJSONArray throw JSONException, while an absent key leaves ChargetypeList null.
			if(mBodyJsonObject.has("ChargetypeList")){
				ChargetypeList = parseChargetypeListJsonArray(mBodyJsonObject.getJSONArray("ChargetypeList"));
			}
		}
	}
	
	public ArrayList<ChargetypeSchema> parseChargetypeListJsonArray(JSONArray jsonArray)
			throws ParseJsonException, JSONException {
		// An empty array yields an empty list, not null. ChargetypeNum is not compared with the
		// list's length.
		if (jsonArray == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<ChargetypeSchema> paramLists = new ArrayList<ChargetypeSchema>();
		int len = jsonArray.length();
		ChargetypeSchema param = null;
		for (int i=0;i<len;i++) {
			param = new ChargetypeSchema();
			param.parseJson(jsonArray.getJSONObject(i));
			paramLists.add(param);
		}
		return paramLists;
	}

	public ArrayList<ChargetypeSchema> getChargetypeList() {
		return ChargetypeList;
	}

	public void setChargetypeList(ArrayList<ChargetypeSchema> chargetypeList) {
		ChargetypeList = chargetypeList;
	}
}
