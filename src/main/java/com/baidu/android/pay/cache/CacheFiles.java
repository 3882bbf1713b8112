/*
 * Keeps the table that maps requests to cached files on disk, stored through SdkCacheProvider. A
 * row is identified by three values: the URL, the hash of the request params, and the auth level.
 * getCacheFile looks up a row, drops it if its file is gone or, when online, if it has expired,
 * and otherwise refreshes its access time. insertCache adds or replaces a row, and
 * removeExpiredEntries deletes expired rows and then trims the table down to MAX_CACHES.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CacheFiles implements BaseColumns {

    public static final String CONTENT_NAME = "cache_content";

    static final String TABLE_NAME = "cache_content";

    public static final String URL = "URL";

    public static final String FILE_PATH = "file_path";

    public static final String UPDATE_TIME = "update_time";

    public static final String EXPIRES = "expires";

    public static final String ACCESS_TIME = "access_time";

    public static final String POSTHASH = "post_hash";

    public static final String AUTHLEVEL = "auth_level";

    /**
     * Selection over URL, POSTHASH and AUTHLEVEL; every selArgs array must list these values in
     * this order.
     */
    private static final String WHERE = SQLUtil.getSelectionAnd(new String[] { URL, POSTHASH, AUTHLEVEL });

    /**
     * Selection by row id, used when removing single entries.
     */
    private static final String WHERE_ID = SQLUtil.getSelectionAnd(new String[] { _ID });

    /**
     * get cache from cache http client provider
     *
     * @param context
     * @param cacheManager
     * @param requestInfo
     * @return
     */
    public static File getCacheFile(Context context, CacheManager cacheManager, RequestInfo requestInfo) {

        final String[] selArgs = new String[3];
        selArgs[0] = requestInfo.mUri;
        if (requestInfo.mParams != null) {
            // Requests without params use "0", matching the column default; the same params in a
            // different order give a different hash and so a different entry.
            selArgs[1] = String.valueOf(requestInfo.mParams.hashCode());
        } else {
            selArgs[1] = "0";
        }
        selArgs[2] = String.valueOf(requestInfo.mAuthLevel);

        File file = null;
        final SdkCacheProvider mSdkCacheProvider = SdkCacheProvider.getInstance(context);
        // Only the first matching row is used.
        final Cursor cursor = mSdkCacheProvider.query(null, WHERE, selArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(FILE_PATH));
                    final long expiry = cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRES));
                    final long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATE_TIME));
                    file = new File(filePath);
                    if (file.exists()) { // the file exists!
                        // An expiry of -2 means the entry never expires, so only its access time
                        // is updated.
                        if (expiry == -2) { //  no check
                            ContentValues values = new ContentValues();
                            values.put(ACCESS_TIME, Long.valueOf(System.currentTimeMillis()));
                            mSdkCacheProvider.update(values, WHERE, selArgs);
                        } else {
                            final long now = System.currentTimeMillis(); // remove the cache if expired.
                            // Stale when now is past updateTime + expiry, e.g. 1000 + 500 with now
                            // 1600 gives 100 > 0; offline, a stale file is still returned rather
                            // than lose the only copy.
                            if ((now - (expiry + updateTime)) > 0 && NetworkUtil.isNetworkAvailable(context)) { // expired
                                mSdkCacheProvider.delete(WHERE, selArgs);
                                file = null;
                            } else {
                                final ContentValues values = new ContentValues(); // update access-time
                                values.put(ACCESS_TIME, Long.valueOf(now));
                                mSdkCacheProvider.update(values, WHERE, selArgs);
                            }
                        }
                    } else {
                        // The file is gone, so the row is removed and null is returned.
                        mSdkCacheProvider.delete(WHERE, selArgs);
                        file = null;
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the file found so far is returned.
                LogUtil.e(CacheConstants.TAG, e.getLocalizedMessage(), e);
            } finally {
                // The cursor is closed whatever happens, and errors from closing are ignored.
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    /**
     * insert a cache file to the cache manager & cache provider
     *
     * @param context
     * @param requestInfo
     * @param file
     */
    static void insertCache(Context context, RequestInfo requestInfo, File file) {
        final String[] selArgs = new String[3];
        selArgs[0] = requestInfo.mUri;
        if (requestInfo.mParams != null) {
            // The key is built the same way as in getCacheFile so that lookups find this row.
            selArgs[1] = String.valueOf(requestInfo.mParams.hashCode());
        } else {
            selArgs[1] = "0";
        }

        selArgs[2] = String.valueOf(requestInfo.mAuthLevel);

        final SdkCacheProvider mSdkCacheProvider = SdkCacheProvider.getInstance(context);
        final ContentValues values = new ContentValues();
        values.put(URL, requestInfo.mUri);
        values.put(FILE_PATH, file.getAbsolutePath());
        values.put(EXPIRES, Long.valueOf(requestInfo.mExpires));
        values.put(POSTHASH, selArgs[1]);
        values.put(AUTHLEVEL, Integer.valueOf(requestInfo.mAuthLevel));

        // Acts as an upsert: an existing row for the same key is updated, otherwise a new one is
        // inserted.
        final Cursor cursor = mSdkCacheProvider.query(null, WHERE, selArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            mSdkCacheProvider.update(values, WHERE, selArgs);
        } else {
            mSdkCacheProvider.insert(values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * remove the cache by selection args.
     *
     * @param context
     * @param where
     * @param whereArgs
     */
    static void removeCache(Context context, String where, String[] whereArgs) {
        // Deletes matching rows only; the files on disk are left alone.
        final SdkCacheProvider mSdkCacheProvider = SdkCacheProvider.getInstance(context);
        mSdkCacheProvider.delete(where, whereArgs);
    }

    static void removeExpiredEntries(Context context) {
        // A class-wide lock so two passes never delete the same rows at once.
        synchronized (CacheFiles.class) {
            final String[] proj = { _ID, FILE_PATH, UPDATE_TIME, ACCESS_TIME, EXPIRES };
            final SdkCacheProvider mCacheProvider = SdkCacheProvider.getInstance(context);
            final Cursor cursor = mCacheProvider.query(proj, null, null, null);
            if (cursor != null) {
                final int iCount = cursor.getCount();
                final List<CacheInfo> infos = new ArrayList<CacheInfo>(iCount);
                for (int i = 0; i < iCount; i++) {
                    cursor.moveToPosition(i);
                    final CacheInfo cacheInfo = new CacheInfo();
                    cacheInfo.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    cacheInfo.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                    cacheInfo.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
                    cacheInfo.accessTime = cursor.getLong(cursor.getColumnIndex(ACCESS_TIME));
                    cacheInfo.expires = cursor.getLong(cursor.getColumnIndex(EXPIRES));
                    infos.add(cacheInfo);
                }
                cursor.close();
                // The early break below assumes this order puts the entries that expire soonest
                // first.
                Collections.sort(infos, new ListSortor.ExpiryComparator());
                final long midTime = System.currentTimeMillis();

                final Iterator<CacheInfo> iterator = infos.iterator();
                while (iterator.hasNext()) { // get out the expired cache items firstly
                    final CacheInfo cacheInfo = iterator.next();
                    // Entries that never expire are skipped but still count toward the size limit.
                    if (cacheInfo.expires == -2) {
                        continue;
                    }
                    // The first entry still fresh ends the pass.
                    if (cacheInfo.updateTime + cacheInfo.expires > midTime) {
                        break;
                    }
                    // if it's expired, delete it!
                    if (!TextUtils.isEmpty(cacheInfo.filePath)) {
                        // The file is deleted before its row, and the entry also leaves the
                        // in-memory list so the size check counts only what is left.
                        new File(cacheInfo.filePath).delete();
                    }
                    mCacheProvider.delete(WHERE_ID, new String[] { String.valueOf(cacheInfo.id) });
                    iterator.remove();
                }

                // Over the limit, entries are re-sorted by access time and the tail of the list is
                // dropped.
                if (infos.size() > CacheConstants.MAX_CACHES) { // exceed the max items
                    Collections.sort(infos, new ListSortor.AccessTimeComparator());

                    // Walks backwards so remove(i) never shifts entries still to be visited, e.g.
                    // 2005 entries removes indices 2004 down to 2000, leaving 2000.
                    for (int i = infos.size() - 1; i >= CacheConstants.MAX_CACHES; i--) {
                        final CacheInfo cacheInfo = infos.get(i);
                        // drop the entries beyond the limit
                        if (!TextUtils.isEmpty(cacheInfo.filePath)) {
                            new File(cacheInfo.filePath).delete();
                        }
                        mCacheProvider.delete(WHERE_ID, new String[] { String.valueOf(cacheInfo.id) });

                        infos.remove(i);
                    }
                }
            }
        }
    }

    /**
     * create cache table
     *
     * @param db : SQLiteDatabase
     */
    static final void createTable(SQLiteDatabase db) {
        // Builds the column list; the time columns are NOT NULL, so inserts must supply them or
        // the provider must fill them.
        final StringBuilder sb = new StringBuilder();
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(URL).append(" TEXT NOT NULL, ");
        sb.append(FILE_PATH).append(" TEXT NOT NULL, ");
        sb.append(UPDATE_TIME).append(" LONG NOT NULL, ");
        sb.append(EXPIRES).append(" LONG NOT NULL, ");
        sb.append(ACCESS_TIME).append(" LONG NOT NULL, ");
        // A default of 0 matches the "0" hash used for requests without params.
        sb.append(POSTHASH).append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append(AUTHLEVEL).append(" INTEGER NOT NULL DEFAULT 0");
        SQLUtil.createTable(db, CONTENT_NAME, sb.toString());
    }
}
