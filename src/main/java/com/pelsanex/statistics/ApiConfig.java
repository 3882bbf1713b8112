/*
 * Holds the base API address, ending in a slash, as one constant.
 */
package com.pelsanex.statistics;

public class ApiConfig {
	public static final String URL = "http://api.payment.example:5191/";
}
