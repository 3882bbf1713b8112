/*
 * Keeps a single SQLite index of cached files in the cache_content table, one row per cached URL
 * with its file path, hash, expiry, auth level and update and access times. getInstance builds the
 * provider and its DatabaseHelper once, and later calls ignore their context. All four data
 * methods are synchronized on the provider. query calls update, while update and delete call
 * query; this works because the lock is reentrant. update and delete also delete files on disk
 * that rows stop pointing to, which keeps rows and files in step.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.baidu.android.pay.util.LogUtil;

import java.io.File;

public class SdkCacheProvider {

    /** Helper for the underlying cache database */
    private SQLiteOpenHelper mOpenHelper;
    
    private static final String DATABASE_NAME = "cache.db";

    /**
     * Raising this runs onUpgrade, which drops the table with all its rows.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static SdkCacheProvider mInstance = null;
    
    private static Object mSyn = new Object();
    
  /**
   * This class helps open, create, and upgrade the database file.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

      DatabaseHelper(Context context) {
          super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
      	CacheFiles.createTable(db);
     }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          LogUtil.w("PayCache", "Upgrading database from version " + oldVersion + " to "
                  + newVersion + ", which will destroy all old data");
          // Every cached row is lost on upgrade; this drop does not delete the files the rows
          // pointed to.
          db.execSQL("DROP TABLE IF EXISTS cache_content");
          onCreate(db);
      }
  }

  /**
   * Instantiates a new sdk provider.
   */
  private SdkCacheProvider(Context context) {
  	if (mOpenHelper == null) {
  		mOpenHelper = new DatabaseHelper(context);
  	}
  }
   
  public static SdkCacheProvider getInstance(Context context) {
  	// The outer check skips the lock once the instance exists; the inner one stops two threads
  	// that both saw null from each building a provider.
  	if (mInstance == null) {
  		synchronized(mSyn) {
  			if (mInstance == null) {
  		    mInstance = new SdkCacheProvider(context);
  			}
  		}
  	}
  	
  	return mInstance;
  }
  
  @Override
  protected void finalize () throws Throwable {
  	if (mOpenHelper != null) {
  		mOpenHelper.close();
  		mOpenHelper = null;
  	}
  	
  	super.finalize();
  }
  
  /**
   * Query.
   *
   * @param projection the projection
   * @param selection the selection
   * @param selectionArgs the selection args
   * @param sortOrder the sort order
   * @return Cursor object
   */
  public synchronized Cursor query(String[] projection, String selection, String[] selectionArgs,
                      String sortOrder){
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("cache_content");
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();

      // query does not close the returned cursor; the caller must.
      Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      
      // Only a non-empty result refreshes access_time, through update with the same selection.
      // Those values carry no file_path, so update skips its file branch and does not query again,
      // which keeps the recursion one level deep.
      if ((ret != null) && (ret.getCount() > 0)) {
	      // update SdkFiles Access time
	      ContentValues values = new ContentValues();
	      values.put("access_time", System.currentTimeMillis());

	      update(values, selection, selectionArgs);
      }

      return ret;
  }

  /**
   * Update.
   *
   * @param values the values
   * @param selection the selection
   * @param selectionArgs the selection args
   * @return update file info count
   */
  public synchronized int update(ContentValues values, String selection, String[] selectionArgs) {
      ContentValues cv = new ContentValues();
      
      String suri = values.getAsString("URL");
      if (suri != null)
        cv.put("URL", suri);
      
      String filePath = values.getAsString("file_path");
      // File columns are written only when file_path names an existing file. In that case a
      // missing post_hash, expires or auth_level resets to 0, e.g. values holding only an existing
      // file_path write all three as 0. Otherwise only URL, if given, and access_time change.
      if ((null != filePath) && new File(filePath).exists()) {
          cv.put("file_path", filePath);
          // update time
          long updateTime = System.currentTimeMillis();
          cv.put("update_time", updateTime);

          Integer postHash = values.getAsInteger("post_hash");
          if (postHash != null)
              cv.put("post_hash", postHash);
          else
              cv.put("post_hash", 0);

          Long expires = values.getAsLong("expires");
          if (expires != null)
              cv.put("expires", expires);
          else {
            cv.put("expires", 0);
          }

          Integer authLevel = values.getAsInteger("auth_level");
          if (authLevel != null)
              cv.put("auth_level", authLevel);
          else
              cv.put("auth_level", 0);

          // delete old file if cacheFilePath of releaseFile is different from cacheFilePath which
          // used to insert
          Cursor cursor = query(null, selection, selectionArgs, null);

          // The last matched row's file_path is compared with the new one. With no match,
          // getString at position -1 throws, the catch logs it and fpath stays null, so nothing is
          // deleted.
          if (cursor != null) {
              String fpath = null;
              int filePathIndex = cursor.getColumnIndex("file_path");
              
              try {
                  int count = cursor.getCount();
                  cursor.moveToPosition(count - 1);
                  fpath = cursor.getString(filePathIndex);
                  cursor.close();
              } catch (Exception e) {
                  LogUtil.e("PayCache", "Unknow error:", e);
              }
              
              // The old file is removed only when the path changes, so rewriting a row with its
              // own file keeps that file.
              if (fpath != null && !filePath.equals(fpath)) {
                  try {
                      File file = new File(fpath);
                      file.delete(); // delete old file
                  } catch (Exception e) {
                      LogUtil.e("CacheLib", "Meet some error when delete expired file.", e);
                  }
              }
          }
      }

      long accessTime = System.currentTimeMillis();
      cv.put("access_time", accessTime);

      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      int count = db.update("cache_content", cv, selection, selectionArgs);

      return count;
  }

  /**
   * Insert.
   *
   * @param initialValues the initial values
   */
  public synchronized void insert(ContentValues initialValues) {
      ContentValues values = new ContentValues();
      
      String url = initialValues.getAsString("URL");
      values.put("URL", url);
      
      String filePath = initialValues.getAsString("file_path");
      // new File(null) throws NullPointerException, which is logged; a null path or a path to a
      // missing file leaves file_path out of the row.
      try {
          if (new File(filePath).exists()) {
              values.put("file_path", filePath);
          }
      } catch (Exception e) {
          LogUtil.e("PayCache", "Cached File path is null.", e);
      }

      Integer postHash = initialValues.getAsInteger("post_hash");
      if (postHash == null)
          values.put("post_hash", 0);
      else
          values.put("post_hash", postHash);

      Long expires = initialValues.getAsLong("expires");
      if (expires == null) {
        values.put("expires", 0);
      }
      else {
        values.put("expires", expires);
      }

      // Make sure that the fields are all set
      long currentTime = System.currentTimeMillis();
      // Both times share one timestamp, so a new row starts as just written and just used.
      values.put("update_time", currentTime);
      values.put("access_time", currentTime);

      Integer authLevel = initialValues.getAsInteger("auth_level");
      if (authLevel == null)
          values.put("auth_level", 0);
      else
          values.put("auth_level", authLevel);

      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      // db.insert returns -1 on failure, so a non-positive row id ends in SQLException.
      long rowId = db.insert("cache_content", null, values);
      if (rowId > 0) {
          return;
      }

      throw new SQLException("Failed to insert into");
  }

  /**
   * Delete.
   *
   * @param selection the selection
   * @param selectionArgs the selection args
   * @return the int
   */
  public synchronized int delete(String selection, String[] selectionArgs) {
    Cursor cursor = query(null, selection, selectionArgs, null);

    if (cursor != null && cursor.moveToFirst()) {
        // delete files in cache system.
        int count = cursor.getCount();
        String fpath = null;
        int filePathIndex = cursor.getColumnIndex("file_path");
        
        // Each matched row's file is deleted before the rows are. Rows without file_path are
        // skipped, and File.delete reports failure by returning false rather than throwing.
        for(int i = 0; i < count; i++) {
          cursor.moveToPosition(i);
          fpath = cursor.getString(filePathIndex);

          if (fpath != null) {
            try {
              File file = new File(fpath);
              file.delete(); // delete old file
            }
            catch (Exception e) {
              LogUtil.e("PayCache", "Meet some error when delete expired file.", e);
            }
          }
        }
      }

      if (cursor != null)
          cursor.close();

      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      // Rows are removed even if some files could not be deleted; the return is the deleted row
      // count.
      int count = db.delete("cache_content", selection, selectionArgs);

      return count;
  }
}
