/*
 * Holds a title and detail text parsed from a JSONObject. parseJson fills this instance, skips
 * keys that are missing or JSON null, and returns this, so parsing into a reused object keeps its
 * earlier values for absent keys.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息
 *
 */
public class ActivitySchema implements JsonObjectParser<ActivitySchema> , Serializable{
	private static final long serialVersionUID = -5251607338972821094L;
	
	/**标题*/
	public String Title;
	
	/**详细描述*/
	public String Detail;
	
	@Override
	public ActivitySchema parseJson(JSONObject jsonObject)
			throws JSONException, ParseJsonException {
		
		// A null argument fails with ParseJsonException before any field changes.
		if(jsonObject == null){
			throw new ParseJsonException("JSONObject is null");
		}
		
		if(!jsonObject.isNull("Title")){
			this.Title = jsonObject.getString("Title");
		}

		if(!jsonObject.isNull("Detail")){
			this.Detail = jsonObject.getString("Detail");
		}
		
		return this;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}
	
	public String toString(){
		return "Title:"+Title+" Detail:"+Detail;
	}

}
