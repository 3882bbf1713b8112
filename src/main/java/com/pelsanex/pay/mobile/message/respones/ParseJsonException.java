/*
 * Unchecked error for missing or malformed JSON content; callers need no throws clause to raise
 * it.
 */
package com.pelsanex.pay.mobile.message.respones;

/**
 * 解析Json数据时发生错误。
 */
public class ParseJsonException extends IllegalArgumentException {
	
	private static final long serialVersionUID = 4354647978961792602L;

	public ParseJsonException(String msg) {
		super(msg);
	}
	
}
