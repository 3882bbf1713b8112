/*
 * Record of a login reply: error code and description, user identifiers, display name, and access
 * and refresh tokens with their expiry, all as strings. Unlike the other models it is not
 * Serializable.
 */
package com.baidu.android.pay.model;

/**
 * duoku model
 */
public class DuokuModle {
	public String error_code;
	public String error_description;
	public String bduid;
	public String bduss;
	public String access_token;
	public String refresh_token;
	public String expires_in;
	public String os_uid;
	public String display_name;

	/**
	 * Prints every field in full, including bduss and both tokens.
	 */
	@Override
	public String toString() {
		return "DuokuModle [error_code=" + error_code
				+ ", error_description=" + error_description + ", bduid="
				+ bduid + ", bduss=" + bduss + ", os_uid=" + os_uid
				+ ", display_name=" + display_name + ", access_token="
				+ access_token + ", refresh_token=" + refresh_token
				+ ", expires_in=" + expires_in + "]";
	}
}
