/*
 * Adds an AccessTokenResult payload to the ret and msg fields inherited from BaseResponse.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * token 
 */
public class AccessTokenResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -435838417454393708L;
	public AccessTokenResult content;
}
