/*
 * Downloads one RequestInfo on a ThreadManager thread and reports back to its CacheManager. It is
 * wrapped in a CacheFutureTask so that `cancel` can interrupt it. There are three outcomes:
 * success with a non-empty file, failure with no exception (the file is missing or empty, which
 * CacheManager turns into -5), or a -8 CacheException when the network is unavailable.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;

public class DownloadTask implements Runnable {

	protected DownloadTask(Context context, CacheManager cacheManager, RequestInfo info) {
		if(context == null || cacheManager == null || info == null)
			throw new IllegalArgumentException();
		mContext = context;
		mCacheManager = cacheManager;
		mTaskInfo = info;
		mTask = new CacheFutureTask(DownloadTask.this, null);
	}

	void cancel() {
		// Passing true allows a running download thread to be interrupted.
		mTask.cancel(true);
	}
	
	RequestInfo getTaskInfo() {
		return mTaskInfo;
	}

	private final CacheFutureTask mTask;
	private final Context mContext;
	final RequestInfo mTaskInfo;
	private final CacheManager mCacheManager;
	
	@Override
	public void run() {
		if(NetworkUtil.isNetworkAvailable(mContext)){
			String url = Helpers.decodeUrl(mContext, mCacheManager, mTaskInfo);
			Downloader download = new Downloader(mContext);
			File file = download.downloadFile(mTaskInfo,url);
			// Only a file that exists and has content counts as success.
			if(file == null || !file.exists() || file.length() <= 0){
				LogUtil.d("cachefile doesn't exists");
				mCacheManager.onDownloadFailed(mTaskInfo);
			}
			else
				mCacheManager.onDownloadSuccess(mTaskInfo,file);
		}else{
			CacheException e = new CacheException(-8, "network is not available", null);
			mCacheManager.onDownloadFailed(mTaskInfo,e);
		}
	}
	
	/**
	 * Hands the future to ThreadManager's executor rather than running on the caller's thread.
	 */
	protected void start() {
		ThreadManager.exec(mTask);
	}

	
}
