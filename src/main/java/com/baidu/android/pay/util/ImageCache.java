/*
 * Keeps a size-bounded in-memory cache of icon drawables keyed by package name, and loads missing
 * icons asynchronously through CacheManager. A lookup through get(Context, ...) returns the cached
 * drawable if there is one. On a miss it queues the caller's listener in LISTENERS and, for the
 * first requester only, registers one image request. That request finishes through CACHE_LISTENER
 * into handleCallback, which stores a successful icon with put, notifies every queued listener and
 * then discards the queue. ICON_MAP is guarded by its own monitor and is trimmed by least recent
 * access once it grows large; remove and clear drop entries and pending listeners.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图像缓存类
 */
public final class ImageCache {


    /**
     * 异步处理加载图标图片完成后，通知调用者图标加载状况回调接口
     */
    public interface OnIconLoadCompleteListener {

        /**
         * icon is null when the load failed; appPkgName is the same key the caller passed to get.
         */
        void onLoadComplete(String appPkgName, boolean success, Drawable icon);
    }

    /**
     * The same notify id is passed to register and to unregister, so a cancel in remove refers to
     * the request made in loadInBackground.
     */
    private static final int CACHE_ID_ICON = -1;

    /**
     * When the map reaches this many entries, put trims it back to NORMAL_SIZE; for example, the
     * put that creates the 40th entry evicts the 10 least recently used, leaving 30.
     */
    private static final int MAX_SIZE = 40;

    private static final int NORMAL_SIZE = 30;

    /**
     * Access-ordered (third constructor argument true), so each get moves an entry to the end and
     * iteration starts at the least recently used one; values are soft references the garbage
     * collector may clear, which get treats as a miss.
     */
    private static final LinkedHashMap<String, SoftReference<BitmapDrawable>> ICON_MAP = new LinkedHashMap<String, SoftReference<BitmapDrawable>>(NORMAL_SIZE, 0.75f, true);

    /**
     * Maps a package name to the listeners waiting for its load; loadInBackground adds entries,
     * and handleCallback, remove or clear take them out.
     */
    private static final ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>> LISTENERS = new ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>>(NORMAL_SIZE);

    private static final OnCacheListener CACHE_LISTENER = new OnCacheListener() {

        @Override
        public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException exception) {
            // The package name travels in requestInfo.mObject, set in loadInBackground; on
            // failure, listeners are notified with a null icon and nothing is cached.
            handleCallback(null, (String) requestInfo.mObject, false);

        }

        @Override
        public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object obj) {
            BitmapDrawable icon = (BitmapDrawable) obj;
            handleCallback(icon, (String) requestInfo.mObject, true);
        }
    };
 // 回调的接口

    
    private static void handleCallback(BitmapDrawable icon, String pkgName, boolean success){

    	// Without the key neither the cache nor the listener set can be found.
    	if (pkgName == null) {
            return;
        }

        // The icon is cached before listeners run, so a listener that calls get already sees it.
        if (success && (icon != null)) {
            put(pkgName, icon);
        }

        try {
            HashSet<OnIconLoadCompleteListener> listeners = LISTENERS.get(pkgName);
            if (listeners != null) {
                for (OnIconLoadCompleteListener listener : listeners) {
                    if (listener != null) {
                        listener.onLoadComplete(pkgName, success, icon);
                    }
                }
            }
        } catch (Exception e) {

        	LogUtil.e(ImageCache.class.getSimpleName(),e.toString(), e);
        } finally {
            // Clearing the queue in finally, even after a listener throws, lets the next miss for
            // this package start a new request instead of joining one that has finished.
            LISTENERS.remove(pkgName);
        }
    
    } 	
    
    
    private ImageCache() {
    }

    /**
     * 获取图标，如果缓存中不存在该图标返回null，同时开启异步加载图标
     * 
     * @param context
     * @param appPkgName
     * @param listener
     * @return
     */
    public static Drawable get(Context context, String appPkgName, OnIconLoadCompleteListener listener) {
        // Delegates with usePhone set to false.
        return get(context, appPkgName, listener, false);
    }

    /**
     * 获取图标，如果缓存中不存在该图标返回null，同时开启异步加载图标
     * 
     * @param appPkgName
     * @param listener
     * @return
     */
    public static Drawable get(Context context, String appPkgName, OnIconLoadCompleteListener listener, boolean usePhone) {
        if (isEmptyOrWhitespace(appPkgName)) {
            return null;
        }

        Drawable drawable = get(appPkgName);
        // A null context gives a plain cache lookup with no load; the application context is
        // passed on so the pending load does not keep a shorter-lived context.
        if ((drawable == null) && (context != null)) {
            loadInBackground(context.getApplicationContext(), appPkgName, listener);
        }
        return drawable;
    }

    /**
     * 从ICON_MAP根据appPkgName获取应用图标
     * 
     * @param appPkgName
     * @return
     */
    public static BitmapDrawable get(String appPkgName) {
        if (isEmptyOrWhitespace(appPkgName)) {
            return null;
        }

        synchronized (ICON_MAP) {
            BitmapDrawable iconDrawable = null;
            SoftReference<BitmapDrawable> softReference = ICON_MAP.get(appPkgName);
            if (softReference != null) {
                iconDrawable = softReference.get();
            }

            // 已回收的位图视为不存在
            if((null != iconDrawable) && (iconDrawable.getBitmap() != null) && iconDrawable.getBitmap().isRecycled() || null == iconDrawable){
                return null;
            }
            
            return iconDrawable;
        }
    }

    /**
     * 根据 appPkgName异步加载应用图标
     * 
     * @param context
     * @param appPkgName
     * @param listener
     */
    private static void loadInBackground(Context context, String appPkgName, OnIconLoadCompleteListener listener) {
    	
    	// The first caller for a package creates the set and registers the single request; later
    	// callers only join the set, so simultaneous misses share one load. A null listener can be
    	// added and is skipped when notifying.
    	HashSet<OnIconLoadCompleteListener> listeners = LISTENERS.get(appPkgName);
        if (listeners == null) {
            listeners = new HashSet<OnIconLoadCompleteListener>();
            LISTENERS.put(appPkgName, listeners);
            listeners.add(listener);
            
            RequestInfo requestInfo = ApiRequest.getImageRequest(appPkgName);
            // Lets CACHE_LISTENER recover the cache key from the finished request.
            requestInfo.mObject = appPkgName;
            CacheManager.getInstance(context).register(CACHE_ID_ICON, requestInfo, CACHE_LISTENER);
        }else{
            listeners.add(listener);
        }

    }

    /**
     * 放入key的value
     * 
     * @param key
     * @param value
     */
    public static void put(String key, BitmapDrawable value) {
        // Blank keys and null values are ignored.
        if (isEmptyOrWhitespace(key) || (value == null)) {
            return;
        }

        SoftReference<BitmapDrawable> oldValue;
        SoftReference<BitmapDrawable> newValue = new SoftReference<BitmapDrawable>(value);

        synchronized (ICON_MAP) {
            // Replacing an existing key returns its old reference, whose drawable is then
            // detached.
            oldValue = ICON_MAP.put(key, newValue);
        }

        if (oldValue != null) {
            entryRemoved(false, key, oldValue, newValue);
        }

        if (ICON_MAP.size() >= (MAX_SIZE)) {
            trimToSize(NORMAL_SIZE);
        }
    }

    /**
     * 按size清理缓存，size时保留应用图标的个数
     * 
     * @param size
     */
    private static void trimToSize(int size) {
        // Evicts one entry per pass and holds the lock only around the map change, so entryRemoved
        // runs outside it; with size -1 the size test never passes and the loop runs until the map
        // is empty.
        for (;;) {
            String key;
            SoftReference<BitmapDrawable> value;
            synchronized (ICON_MAP) {
                if ((ICON_MAP.size() <= size) || ICON_MAP.isEmpty()) {
                    break;
                }
                // 移除最久未使用的应用图标
                Map.Entry<String, SoftReference<BitmapDrawable>> toEvict = ICON_MAP.entrySet()
                        .iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                ICON_MAP.remove(key);
            }

            // 释放被移除的图标
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Only oldValue is used: if its drawable has not been collected, its Drawable.Callback is
     * cleared so the drawable stops calling back into whatever it was attached to.
     */
    private static void entryRemoved(boolean evicted, String key,
            SoftReference<BitmapDrawable> oldValue, SoftReference<BitmapDrawable> newValue) {
        // 取得应用图标
        Drawable drawable = null;
        if (null != oldValue) {
            drawable = oldValue.get();
        }

        // 解除图标的回调
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    /**
     * 移除图标
     * <p>
     * 1. 如果在缓存中存在，则从缓存中移除
     * </p>
     * <p>
     * 2. 如果不在缓存中，则取消等待中的加载请求
     * </p>
     * 
     * @param appPkgName 图标key
     */
    public static void remove(Context context, String... appPkgName) {
        if (appPkgName == null) {
            return;
        }

        for (String item : appPkgName) {
            if (isEmptyOrWhitespace(item)) {
                continue;
            }

            SoftReference<BitmapDrawable> oldValue = null;
            synchronized (ICON_MAP) {
                oldValue = ICON_MAP.remove(item);
            }

            // A cached entry is simply dropped; otherwise the pending request is cancelled, which
            // requires a non-null context because getApplicationContext is called on it.
            if (oldValue != null) {
                entryRemoved(false, item, oldValue, null);
            } else {
                // 取消等待中的加载请求
                CacheManager.getInstance(context.getApplicationContext()).unregister(CACHE_ID_ICON,
                        ApiRequest.getImageRequest(item), CACHE_LISTENER, true);
            }

            // Removing the listeners in both cases means a later handleCallback for this package
            // finds no one to notify.
            LISTENERS.remove(item);
        }
    }

    /**
     * 清库缓存库
     */
    public static void clear() {
        // The monitor is reentrant, so trimToSize can lock it again inside; System.gc is only a
        // request to the runtime.
        synchronized (ICON_MAP) {
            trimToSize(-1); // -1 将删除所有应用图标
            LISTENERS.clear();
            System.gc();
        }
    }

    /**
     * 判断字符串是否为null、空或只含空白字符
     * 
     * @param str
     * @return
     */
    private static boolean isEmptyOrWhitespace(String str) {
        // A null string is treated as empty, and the loop returns true for zero length, so null,
        // "" and "  " all count as blank while " a" does not.
        String defStr = "";
        if (str == null) {
            str = defStr;
        }

        for (int i = 0, n = str.length(); i < n; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
