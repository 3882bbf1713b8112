/*
 * Callback receiving either a result object or a CacheException for the request identified by id.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.cache.exception.CacheException;

public interface OnCacheListener {
    public void onCacheSuccess(int id, RequestInfo requestInfo, final Object object);

    public void onCacheFailed(int id, RequestInfo requestInfo, final CacheException exception);
}
