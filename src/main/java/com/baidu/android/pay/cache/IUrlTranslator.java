/*
 * Adjusts a RequestInfo in place; Helpers.decodeUrl calls it before reading mUri.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

public interface IUrlTranslator {
    public void decodeUrl(Context context, RequestInfo requestInfo);
}
