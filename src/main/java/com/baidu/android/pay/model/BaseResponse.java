/*
 * Base for the response types here, holding the numeric result code ret and the text msg; RET_OK
 * (0) and MSG_OK are the values named as OK.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * response 基础数据  
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = -6618429029761678601L;
	public static final int RET_OK = 0;
	public static final String MSG_OK = "OK";
	public int ret;
	public String msg;

	@Override
	public String toString() {
		return "BaseResponse [ret=" + ret + ", msg=" + msg + "]";
	}
}
