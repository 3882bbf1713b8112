/*
 * Keeps one shared instance that turns a RequestInfo into a result and hands it to an
 * OnCacheListener. `register` checks the URI. A non-network scheme is translated at once, while
 * http, https and ftp requests become CacheTasks in a priority queue drained by a single
 * background TaskWorker. That worker either answers from an existing cache file or adds the note
 * to a per-request DownloadTask, so several registrations for the same RequestInfo share one
 * download. Download results return through `onDownloadSuccess` and `onDownloadFailed`, which
 * translate the file, store or delete it, and notify every waiting note. Unregister requests go
 * through the same queue and are applied on the worker thread.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.IOUtils;
import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {
	/**
	 * Used both as Message.what for the handler and for direct dispatch in `handleCallBackMsg`.
	 */
	private  static final int MSG_CACHE_FAILED = 1;
	private  static final int MSG_CACHE_FETCHED = 2;
	/**
	 * Sentinel notify id that makes `_unregister(int, OnCacheListener, boolean)` match notes with
	 * any notify id.
	 */
	private  static final int REQUEST_ID_IMPOSSIBLE = -55536;
	/**
	 * Bound to the looper of the thread that created it, and forwards each message to
	 * `handleCallBackMsg`.
	 */
	final class CallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleCallBackMsg(msg);
		}
	}
	/**
	 * Maps each ResType to the priority number the comparator orders by.
	 */
	private static HashMap<ResType, Integer> sTypeMap = ThreadManager.sTypeMap;
	/**
	 * Lower-cased schemes that need a download; any other scheme's URI goes straight to the data
	 * translator.
	 */
	private final static HashSet<String> sNetworkScheme = new HashSet<String>();
	static {
		sNetworkScheme.add("http");
		sNetworkScheme.add("ftp");
		sNetworkScheme.add("https");
	}
	/**
	 * The queue polls the smallest value first, so lower type numbers run earlier; a task without
	 * a RequestInfo, such as unregister-by-listener, counts as 0.
	 */
	private final static Comparator<CacheTask> sComparator = new Comparator<CacheTask>() {
		public int compareTasks(CacheTask lhs,CacheTask rhs){
			RequestInfo info1, info2;
			info1 = lhs.isDownload ? lhs.cacheNote.mInfo : lhs.requestInfo;
			info2 = rhs.isDownload ? rhs.cacheNote.mInfo : rhs.requestInfo;
			int pre1 = info1 == null ? 0 : sTypeMap.get(info1.mType); 
			int pre2 = info2 == null ? 0 : sTypeMap.get(info2.mType);
			return pre1 - pre2;
			
		}
		@Override
		public int compare(CacheTask lhs, CacheTask rhs) {
			return compareTasks(lhs,rhs);
		}
	};
	
	/**
	 * Either a download request (cacheNote set) or an unregister request (notifyId, listener,
	 * interrupt and optional requestInfo).
	 */
	class CacheTask {
		
		final boolean isDownload;
		RequestInfo requestInfo;
		OnCacheListener listener;
		CacheNote cacheNote;
		boolean interrupt;
		int notifyId;
		CacheTask(boolean isDownloadTask){
			isDownload = isDownloadTask;
		}
		
	}
	/**
	 * Runs forever once started, sleeping 100 ms whenever the queue is empty.
	 */
	class TaskWorker extends Thread{
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while(true){
				synchronized (CacheManager.this) {
					if(mMainThread != this)
						throw new IllegalStateException("multiple MainThreads in CacheManager");
				}
				if(mTaskQueue.isEmpty()){
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
					continue;
				}
				// Only this worker polls, so the queue cannot become empty between the isEmpty
				// check and this poll.
				CacheTask task = mTaskQueue.poll();
				if(task.isDownload){
					RequestInfo info = task.cacheNote.mInfo;
					// With mUseCache an existing cache file answers immediately; otherwise a
					// download is joined or started.
					if(info.mUseCache){
						File cacheFile = CacheFiles.getCacheFile(mContext, CacheManager.this, info);
						if(cacheFile != null && cacheFile.exists())
							makeCallBack(task.cacheNote, Uri.fromFile(cacheFile));  
						else
							makeDownloadTask(task.cacheNote);
					}else
						makeDownloadTask(task.cacheNote);
				}else{
					// A null requestInfo means the listener is removed from every request, not
					// just one.
					if(task.requestInfo == null)
						_unregister(task.notifyId, task.listener, task.interrupt);
					else
						_unregister(task.notifyId, task.requestInfo, task.listener, task.interrupt);
				}
			}
		}
		
	}
	
	
	/**
	 * Concatenates the elements with no separator; null gives an empty string.
	 */
	private String joinParam(Iterable<?> param){
		if(param == null)
			return "";
		return TextUtils.join("", param);
	}
	
	private final PriorityBlockingQueue<CacheTask> mTaskQueue;
	/**
	 * Notes waiting per request; filled by `makeDownloadTask` and dropped when the download
	 * finishes or the request is cleaned.
	 */
	private final ConcurrentHashMap<RequestInfo, HashSet<CacheNote>> mCacheNotes;
	/**
	 * At most one DownloadTask per RequestInfo, reused by later registrations until the result is
	 * delivered.
	 */
	private final ConcurrentHashMap<RequestInfo, DownloadTask> mTasks;
	private final Context mContext;
	
	private IDataTranslator mDataTranslator;
	private IUrlTranslator mUrlTranslator;
	private static CacheManager INSTANCE;
    private Thread mMainThread;
    /**
     * Static and created lazily by the first `register` call made on a thread with a Looper.
     */
    private static CallbackHandler sCallbackHandler = null;
	
	private CacheManager(Context context) {
		if(context == null)
			throw new IllegalArgumentException("Context is null,to get the CacheManager,Context is necessary");
		mContext = context;
		mTaskQueue = new PriorityBlockingQueue<CacheTask>(10,sComparator);
		mTasks = new ConcurrentHashMap<RequestInfo, DownloadTask>();
		mCacheNotes = new ConcurrentHashMap<RequestInfo, HashSet<CacheNote>>();
	}
	
	
	private void addRegisterTask(CacheNote cachenote){
		CacheTask task = new CacheTask(true);
		task.cacheNote = cachenote;
		mTaskQueue.add(task);
		// Queuing happens before the worker is started, so the first task is already waiting when
		// the worker runs.
		doHandleTask();
	}
	
	private void doHandleTask(){
		synchronized (this) {
			// The lock ensures concurrent callers start only one worker; later calls do nothing.
			if(mMainThread == null){
				mMainThread = new TaskWorker();
				mMainThread.start();
			}
		}
	}
	
	/**
	 * Download the data of the url synchronized.
	 * 
	 * @param notifyID notifyID of the request
	 * @param key key of the request
	 * @param callBack callBack of the request 
	 */
	public void registerSync(int notifyID,RequestInfo key,OnCacheListener callBack){
		// Downloads happen on the calling thread here, so the main thread is refused.
		if(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
			throw new RuntimeException("Can not be invoked registerSync in the Main Thread.");
		if(TextUtils.isEmpty(key.mUri))
			throw new IllegalArgumentException("The download url is empty.");
		Uri uri = Uri.parse(key.mUri);
		String scheme = uri.getScheme();
		if(TextUtils.isEmpty(scheme))
			throw new IllegalArgumentException("The download url scheme is empty.");
		// inUIThread is false, so every callback for this note runs on the caller's thread.
		CacheNote cachenote = new CacheNote(key, notifyID, callBack, false);
		if(!sNetworkScheme.contains(scheme.toLowerCase()))
			makeCallBack(cachenote, uri);
		else{
			File file = CacheFiles.getCacheFile(mContext, CacheManager.this, key);
			// A cached file goes through the same translate-and-store path as a freshly downloaded
			// one.
			if(file != null && file.exists())
				makeCallBacks(key, file,cachenote);
			else{
				if(NetworkUtil.isNetworkAvailable(mContext)){
					String url = Helpers.decodeUrl(mContext, CacheManager.this, key);
					Downloader download = new Downloader(mContext);
					file = download.downloadFile(key,url);
					// A missing or zero-length file is passed as null, which becomes the -5
					// "unable parse response" failure.
					if(file == null || !file.exists() || file.length() <= 0)
						makeCallBacks(key, null,cachenote);
					else
						makeCallBacks(key, file,cachenote);
				}else{
					CacheException e = new CacheException(-8, "network is not available", null);
					_makeCallBacks(key, cachenote, e);
				}
			}
		}
	}
	
	
	public void register(int notifyID,RequestInfo key,OnCacheListener callBack){
		if(TextUtils.isEmpty(key.mUri))
			throw new IllegalArgumentException("The download url is empty.");
		Uri uri = Uri.parse(key.mUri);
		String scheme = uri.getScheme();
		if(TextUtils.isEmpty(scheme))
			throw new IllegalArgumentException("The download url scheme is empty.");
		// True on any thread with a Looper, not only the main thread.
		boolean inUIThread = Looper.myLooper() != null ;
		// The first Looper thread wins, so every later UI-thread note is delivered on that
		// thread's looper.
		if(sCallbackHandler == null && inUIThread)
			 sCallbackHandler = new CallbackHandler();
		CacheNote cachenote = new CacheNote(key, notifyID, callBack, inUIThread);
		if(sNetworkScheme.contains(scheme.toLowerCase()))
			addRegisterTask(cachenote);
		else
			makeCallBack(cachenote, uri);
	}
	
	/**
	 * With no translator or no URI the object stays null and the listener gets the -5 failure.
	 */
	private void makeCallBack(CacheNote cachenote,Uri uri){
		Object object = null;
		if(mDataTranslator != null && uri != null)
			object = mDataTranslator.translator(mContext, cachenote.mInfo, uri);
		_makeCallBack(cachenote, object);
	}
	
	/*Add cache Entry to DB*/
	private void makeCallBacks(RequestInfo info , File file ,CacheNote cachenote){
		// A non-null object is either stored in the cache (mUseCache) or its file deleted; a
		// failed api check replaces the object with its CacheException.
		if(info == null)
			return;
		Object object = null;
		if(file != null)
			object = mDataTranslator.translator(mContext, info, Uri.fromFile(file));
		if(object != null){
			if(info.mType == ResType.api)
				try {
					Helpers.checkResponse(mContext, (String)object);
					if(info.mUseCache)
						CacheFiles.insertCache(mContext, info, file);
					else
						file.delete();
				} catch (CacheException e) {
					if(!info.mUseCache)
						file.delete();
					object = e;
				}
			else
				if(info.mUseCache)
					CacheFiles.insertCache(mContext, info, file);
				else
					file.delete();
		}
		_makeCallBacks(info, cachenote, object);
	}
	
	/**
	 * A given note (registerSync) is notified alone. Otherwise every note waiting on info is
	 * notified, after info leaves mCacheNotes and mTasks so the next registration starts a fresh
	 * download.
	 */
	private void _makeCallBacks(RequestInfo info , CacheNote cachenote,Object object){
		synchronized (this) {
			if(cachenote != null)
				_makeCallBack(cachenote,object);
			else{
				HashSet<CacheNote> caches = mCacheNotes.get(info);
				if(caches != null){
					// Removing the map entry does not affect `caches`, which still holds the notes
					// iterated below.
					_unregister(info, false);
					mTasks.remove(info);
					Iterator<CacheNote> iter = caches.iterator();
					while(iter.hasNext()){
						CacheNote entry = iter.next();
						_makeCallBack(entry,object);
					}
				}else{
					_unregister(info, false);
					mTasks.remove(info);
				}
			}
		}
	}
	
	
	/**
	 * Notes without a listener get nothing, and a null object is turned into a -5 CacheException
	 * before dispatch.
	 */
	private void _makeCallBack(CacheNote entry, Object object){
		if(entry.mCacheListener != null){
			int msgCmd;
			if(object == null){
				entry.mResult = new CacheException(-5, "unable parse response", null);
				msgCmd = MSG_CACHE_FAILED;
			}else if(object instanceof CacheException){
				entry.mResult = object;
				msgCmd = MSG_CACHE_FAILED;
			}else{
				entry.mResult = object;
				msgCmd = MSG_CACHE_FETCHED;
			}
			// The message goes through the handler only for notes registered on a Looper thread;
			// otherwise it is handled inline and recycled.
			Message msg = Message.obtain(sCallbackHandler, msgCmd, entry);
			if(entry.mInUIThread && sCallbackHandler != null)
				msg.sendToTarget();
			else{
				handleCallBackMsg(msg);
				msg.recycle();
			}
		}
	}
	
	
	private void handleCallBackMsg(Message msg){
		CacheNote entry = (CacheNote) msg.obj;
		switch (msg.what) {
		case MSG_CACHE_FAILED:
			// The cast holds because every failure path stores a CacheException in mResult.
			entry.mCacheListener.onCacheFailed(entry.mNotifyID, entry.mInfo, (CacheException) entry.mResult);
			break;
		case MSG_CACHE_FETCHED:
			entry.mCacheListener.onCacheSuccess(entry.mNotifyID, entry.mInfo, entry.mResult);
			break;
		}
	}
	
	/**
	 * The download is cancelled only when interrupt is set; the waiting notes are always dropped,
	 * so an uncancelled download finishes with nobody to notify.
	 */
	private void _cleanTask(RequestInfo info,boolean interupt){
		DownloadTask task = mTasks.get(info);
		if(task != null && interupt){
			task.cancel();
			mTasks.remove(info);
		}
		mCacheNotes.remove(info);
	}
	
	/**
	 * Only queues the request; the note may still be notified before the worker processes it.
	 */
	public void unregister(int notifyID,RequestInfo info,OnCacheListener callBack,boolean interrept){
		CacheTask task = new CacheTask(false);
		task.notifyId = notifyID;
		task.requestInfo = info;
		task.listener = callBack;
		task.interrupt = interrept;
		mTaskQueue.add(task);
		doHandleTask();
	}
	/**
	 * Removes callBack from every request whatever its notify id, without cancelling downloads.
	 */
	public void unregister(OnCacheListener callBack){
		unregister(REQUEST_ID_IMPOSSIBLE, callBack,false);
	}
	public void unregister(int notifyid,OnCacheListener callBack,boolean interrept){
		CacheTask task = new CacheTask(false);
		task.notifyId = notifyid;
		task.listener = callBack;
		task.interrupt = interrept;
		mTaskQueue.add(task);
		doHandleTask();
	}
	
	/**
	 * Removes the matching notes first; _cleanTask runs only once no note is left waiting on info.
	 */
	private void _unregister(int notifyID,RequestInfo info, OnCacheListener callBack, boolean interrept){
		if(info == null || callBack == null){
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			HashSet<CacheNote> caches = mCacheNotes.get(info);
			if(caches != null && caches.size() > 0){
				Iterator<CacheNote> iter = caches.iterator();
				while(iter.hasNext()){
					CacheNote entry = iter.next();
					// A note is removed only when both its notify id and its listener match.
					if(entry.mNotifyID == notifyID && entry.mCacheListener.equals(callBack))
						iter.remove();
				}
			}
			if(caches == null || caches.isEmpty())
				_cleanTask(info, interrept);
		}
	}
	
	/**
	 * Walks every waiting request and cleans each one as soon as its last note is removed.
	 */
	private void _unregister(int notifyID, OnCacheListener callBack, boolean interrept){
		if(callBack == null)
			throw new IllegalArgumentException();
		synchronized (this) {
			Set<Map.Entry<RequestInfo, HashSet<CacheNote>>> set = mCacheNotes.entrySet();
			Iterator<Map.Entry<RequestInfo, HashSet<CacheNote>>> iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry<RequestInfo, HashSet<CacheNote>> entry = iter.next();
				RequestInfo req = entry.getKey();
				HashSet<CacheNote> caches = mCacheNotes.get(req);
				if(caches != null && caches.size() > 0){
					Iterator<CacheNote> iters = caches.iterator();
					while(iters.hasNext()){
						CacheNote cacheentry = iters.next();
						// The sentinel id matches any note of this listener.
						if(notifyID == REQUEST_ID_IMPOSSIBLE || cacheentry.mNotifyID == notifyID){
							if(cacheentry.mCacheListener.equals(callBack)){
								iters.remove();
								if(caches.isEmpty())
									_cleanTask(req, interrept);
							}
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Called with cancel false from `_makeCallBacks`, so only the note set is dropped there.
	 */
	private void _unregister(RequestInfo info,boolean cancel){
		if(cancel){
			DownloadTask task = mTasks.get(info);
			if(task != null){
				task.cancel();
				mTasks.remove(info);
			}
		}
		mCacheNotes.remove(info);
	}
	
	/**
	 * Runs on the worker thread and adds the note to the request's set; a duplicate registration
	 * collapses because CacheNote compares by value.
	 */
	void makeDownloadTask(CacheNote note){
		RequestInfo key = note.mInfo;
		// Locks on this, so it is excluded from the other sections synchronized on this.
		synchronized (this) {
			HashSet<CacheNote> caches = mCacheNotes.get(key);
			if(caches == null){
				caches = new HashSet<CacheNote>();
				mCacheNotes.put(key, caches);
			}
			caches.add(note);
			DownloadTask task = mTasks.get(key);
			if(task == null){
				task = new DownloadTask(mContext, this, key);
				mTasks.put(key, task);
			}
			// `start` is called on every registration, whether the task is new or reused.
			task.start();
		}
	}
	
	/**
	 * The context passed on the first call is kept; contexts from later calls are ignored.
	 */
	public static CacheManager getInstance(Context context){
		synchronized (CacheManager.class) {
			if(INSTANCE == null)
				INSTANCE = new CacheManager(context);
		}
		return INSTANCE;
	}
	
	void onDownloadFailed(RequestInfo key){
		// A null file gives a null object and therefore the -5 failure for all waiting notes.
		makeCallBacks(key, null,null);
	}
	
	void onDownloadFailed(RequestInfo key, CacheException e){
		_makeCallBacks(key, null, e);
	}
	
	void onDownloadSuccess(RequestInfo key, File file){
		makeCallBacks(key, file,null);
	}
	
	/**
	 * Besides the matching entries, it also wipes the picture, temp, application cache and default
	 * download directories, whatever the selection.
	 */
	public void cleanCache(String selection, String[] selectionArgs){
		CacheFiles.removeCache(mContext, selection, selectionArgs);
		IOUtils.clearPictureDir();
		IOUtils.clearTempDir();
		IOUtils.deleteFile(mContext.getCacheDir());
		IOUtils.deleteFile(new File(CacheConstants.DEFAULT_DL_SUBDIR));
	}
	
	void cleanExpiredCache(){
		CacheFiles.removeExpiredEntries(mContext);
	}
	
	
	/**
	 * Used by `makeCallBack` and `makeCallBacks` to turn a file or URI into the result passed to
	 * listeners.
	 */
	public void setDataTranslator(IDataTranslator translator) {
		mDataTranslator = translator;
	}
	public void setUrlTranslator(IUrlTranslator translator) {
		mUrlTranslator = translator;
	}
	IUrlTranslator getUrlTranslator() {
		return mUrlTranslator;
	}
	
	
}
