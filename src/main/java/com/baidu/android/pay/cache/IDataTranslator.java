/*
 * Contract for turning a request and a Uri into an Object.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;

public interface IDataTranslator {
    public Object translator(Context context, RequestInfo requestInfo, Uri uri);
}
