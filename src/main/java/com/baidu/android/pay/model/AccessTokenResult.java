/*
 * Carries the token fields of a reply as plain strings, so expires_in is not parsed; it also
 * inherits ret and msg from BaseResponse.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

public class AccessTokenResult extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -435838417454393708L;
	public String refresh_token; // 刷新需要用的token
	public String udi;
	public String activetoken;
	public String access_token;
	public String expires_in;
	public String uname;
	public String session_key; // session_key
	public String session_secret; // session_secret
}
