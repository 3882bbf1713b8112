/*
 * Request for a child-account operation. The constructor sets the inherited CommandID to 1027, and
 * getJSONObject builds the body from the four public fields set beforehand. Only non-empty values
 * are written, so a caller leaves out a key by leaving the field null, empty or, for Operation,
 * zero.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildAccountRequest extends BaseRequest {
	private static final long serialVersionUID = 8681645188799252774L;
	// Operation	int	操作类型
	public int Operation;
	//Child_Account_Name	string	孩子账号的名称
	public String Child_Account_Name;
	//UserID	string	主账号的用户ID
	public String UserID;
	//Child_Account_ID	string	孩子的账号
	public String Child_Account_ID;
	

	public ChildAccountRequest() {
		super();
		// Assigned after super() returns, so it replaces any value the base constructor set.
		this.CommandID = 1027;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		if(!TextUtils.isEmpty(UserID)){
			json.put("UserID", UserID);
		}
		// Zero counts as unset, so an operation code of 0 is never sent.
		if(Operation != 0){
			json.put("Operation", Operation);
		}
		if(!TextUtils.isEmpty(Child_Account_Name)){
			json.put("Child_Account_Name", Child_Account_Name);
		}
		if (!TextUtils.isEmpty(Child_Account_ID)) {
			json.put("Child_Account_ID", Child_Account_ID);
		}
		return json;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getOperation() {
		return Operation;
	}

	public void setOperation(int operation) {
		Operation = operation;
	}

	public String getChild_Account_Name() {
		return Child_Account_Name;
	}

	public void setChild_Account_Name(String child_Account_Name) {
		Child_Account_Name = child_Account_Name;
	}
	
	public String getChild_Account_ID() {
		return Child_Account_ID;
	}

	public void setChild_Account_ID(String child_Account_ID) {
		Child_Account_ID = child_Account_ID;
	}
}
