package com.baidu.android.pay.cache.exception;

import android.text.Html;
import android.text.TextUtils;

/**
 * Cache Error
 *  
 */
public class CacheError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	// Parse response json array error. see message for trace.
	public final static int ERROR_CODE_ILLEGAL_RESPONSE = -2;
	// http post params illegal
	public final static int ERROR_CODE_ILLEGAL_PARAMETER = -3;
	// can not parse response
	public final static int ERROR_CODE_UNABLE_PARSE_RESPONSE = -5;
	// Auth check failed
	public final static int ERROR_CODE_AUTH_FAILED = -7;
	// Not NetWork
	public final static int ERROR_CODE_NOT_NETWORK = -8;
	// Not Know Error
	public final static int ERROR_CODE_UNKNOWN_ERROR = -9;
	// 最小ERROR CODE
	public final static int ERROR_CODE_LESS_OF = -1;

	/** Error code */
	private int errorCode;
	/** Original response */
	private String orgResponse;

	/**
	 * Default constructor
	 */
	public CacheError() {
		// errorCode stays 0 here, which matches none of the ERROR_CODE constants, and orgResponse
		// stays null.
		super();
	}

	/**
	 * Constructor for CacheError
	 * 
	 * @param errorMessage
	 */
	public CacheError(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Constructor
	 * 
	 * @param errorCode
	 *            the error code
	 * @param errorMessage
	 *            the error message
	 * @param orgResponse
	 *            the original json response
	 */
	public CacheError(int errorCode, String errorMessage, String orgResponse) {
		// Only the message passes through interpretErrorMessage. errorCode and orgResponse are
		// kept raw.
		super(interpretErrorMessage(errorCode, errorMessage));
		this.errorCode = errorCode;
		this.orgResponse = orgResponse;
	}

	/**
	 * Get the original json response
	 * 
	 * @return String value of the original json response
	 */
	public String getOrgResponse() {
		return orgResponse;
	}

	/**
	 * Get error code
	 * 
	 * @return int value of the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A missing message or orgResponse prints as "null".
		sb.append("errorCode:").append(errorCode).append('\n');
		sb.append("errorMessage:").append(getMessage()).append('\n');
		sb.append("orgResponse:").append(orgResponse);
		return sb.toString();
	}

	/**
	 * 错误信息查看下
	 * 
	 * @param errorCode
	 *            错误码
	 * @param errorMessage
	 *            错误信息
	 * @return 分析后错误信息
	 */
	public static String interpretErrorMessage(int errorCode, String errorMessage) {
		// errorCode is not used. A null or empty message is returned unchanged. Otherwise markup
		// is stripped and entities decoded, e.g. "a &amp; <b>b</b>" becomes "a & b".
		if (!TextUtils.isEmpty(errorMessage)) {
			return Html.fromHtml(errorMessage).toString();
		}
		return errorMessage;
	}
}
