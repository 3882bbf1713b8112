/*
 * Returns the text between the first begin tag and the first end tag in a string, for example a
 * respCode value.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;

public class XmlTagUtil {
	public static final String RESP_CODE_BEGIN_TAG = "<respCode>";
	public static final String RESP_CODE_END_TAG = "</respCode>";
	
	public static String extractTagValue(String xmlString, String begTag, String endTag) {
		if (StringUtils.isEmpty(xmlString) || 
			StringUtils.isEmpty(begTag) || 
			StringUtils.isEmpty(endTag)) {
			return null;
		}
		// Example: "<respCode>00</respCode>" gives begIndex 10 and endIndex 12, so the result is
		// "00". A missing end tag makes endIndex -1, and substring then throws.
		int begIndex = xmlString.indexOf(begTag) + begTag.length();
		int endIndex = xmlString.indexOf(endTag);
		return xmlString.substring(begIndex, endIndex);
	}
}
