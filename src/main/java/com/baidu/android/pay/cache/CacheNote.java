/*
 * Records one registration: the request, its notify id, its listener, whether delivery goes
 * through the shared handler, and the result set just before dispatch. Equality and hash cover the
 * four final fields but not mResult, so registering the same combination twice yields one entry in
 * CacheManager's note sets.
 */
package com.baidu.android.pay.cache;

import org.apache.http.util.LangUtils;

public final class CacheNote {
	CacheNote(RequestInfo info, int notifyID, OnCacheListener callback, boolean inUIThread) {
		mInfo = info;
		mNotifyID = notifyID;
		mCacheListener = callback;
		mInUIThread = inUIThread;
	}
	final RequestInfo mInfo;
	final OnCacheListener mCacheListener;
	final int mNotifyID;
	final boolean mInUIThread;
	Object mResult;
	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
        // A non-CacheNote argument throws ClassCastException and a null one throws on field
        // access; both are caught and give false.
        try {
        	CacheNote that = (CacheNote) o;
        	if(!LangUtils.equals(mInfo, that.mInfo))
        		return false;
        	if(mNotifyID != that.mNotifyID)
        		return false;
        	if(mInUIThread != that.mInUIThread)
        		return false;
        	if(!LangUtils.equals(mCacheListener, that.mCacheListener))
        		return false;
        	return true;
        }catch(Exception e){
        	return false;
        }
	}
	@Override
	public int hashCode() {
		int hash = LangUtils.hashCode(LangUtils.HASH_SEED, mInfo);
		hash = LangUtils.hashCode(hash, mNotifyID);
		hash = LangUtils.hashCode(hash, mInUIThread);
		hash = LangUtils.hashCode(hash, mCacheListener);
		return hash;
	}
}
