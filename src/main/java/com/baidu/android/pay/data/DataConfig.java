/*
 * Lazily builds one shared lookup of mobile-operator names, keyed by the integers 6001 to 6003
 * that NoBankMode also uses as operator codes. Each code has a full name and a short name, and any
 * other code returns null.
 */
package com.baidu.android.pay.data;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * 配置信息类
 */
@SuppressLint("UseSparseArrays")
public final class DataConfig {

	private static final int CHINA_MOBILE = 6001;	  //china mobile
	private static final int CHINA_UNINCOM = 6002;	  //china unicom
	private static final int CHINA_TELECOM = 6003;	  //china telecom
	
	private static DataConfig instance;
	
	private DataConfig() {
		operators.put(CHINA_MOBILE, "中国移动");
		operators.put(CHINA_UNINCOM, "中国联通");
		operators.put(CHINA_TELECOM, "中国电信");
		simpleoperators.put(CHINA_MOBILE, "移动");
		simpleoperators.put(CHINA_UNINCOM, "联通");
		simpleoperators.put(CHINA_TELECOM, "电信");
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized DataConfig getInstance() {
		if (instance == null) {
			instance = new DataConfig();
		}
		
		return instance;
	}
	
	/**
	 * Instance field initializers run before the constructor body, so these maps already exist
	 * when the constructor fills them, even though they are declared below it.
	 */
	HashMap<Integer, String> operators = new HashMap<Integer, String>();
	HashMap<Integer, String> simpleoperators = new HashMap<Integer, String>();
	
	/**
	 * 获取运营商名称
	 */
	public String getOperatorNameByType(int ctype) {
		return operators.get(ctype);
	}
	
	/**
	 * 获取运营商简写名称
	 */
	public String getOperatorSimpleNameByType(int ctype) {
		return simpleoperators.get(ctype);
	}
}
