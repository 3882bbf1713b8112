/*
 * Turns a cached resource, addressed by a content URI, into the object a caller wants for its
 * request type: text for api requests, a Drawable for image requests, and the URI itself
 * otherwise. Both readers open the URI through the ContentResolver, log and swallow failures,
 * return null on error, and close their streams in finally.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.baidu.android.pay.cache.IDataTranslator;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator {

  private final static String TAG = DataTranslatorImpl.class.getSimpleName();

  /**
   * Get Image Data
   */
  private Drawable getImageData(Context context, Uri uri) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves bitmap
    // memory.
    options.inPreferredConfig = Bitmap.Config.RGB_565;

    Drawable drawable = null;
    InputStream inputStream = null;

    try {
      inputStream = context.getContentResolver().openInputStream(uri);
      
      // decodeStream returns null when the data cannot be decoded; the result is then a
      // BitmapDrawable holding no bitmap rather than null.
      drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream, null, options));
    } catch (FileNotFoundException fe) {
    	//Error case: the underline file might be deleted.
      LogUtil.e(TAG, "file not found error when create Drawable from URI=" + uri, fe);
    } catch (Exception e) {
    	// A FileNotFoundException returns null at once; only other errors lead to the single retry
    	// on the same stream.
    	LogUtil.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri, e);
      /*
       * try decoding one more time from the same stream.
       */
      try {
        drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream, null, options));
      } catch (Exception e1) {
      	LogUtil.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri, e);
      }
    } finally {
    	if (inputStream != null) {
    		try {
    			inputStream.close();
        } catch (Exception e) {
        }
    	}
    }

    return drawable;
  }

 private String getAPIData(Context context, Uri uri) {
   String result = null;

   InputStream inputStream = null;
   BufferedReader reader = null;
   try {
     StringBuffer fileContent = new StringBuffer();
     String str = "";
     inputStream = context.getContentResolver().openInputStream(uri);
     reader = new BufferedReader(new InputStreamReader(inputStream));
     
     // readLine strips line ends and nothing is added back, so lines are joined with no separator:
     // "a\nb" becomes "ab".
     while ((str = reader.readLine()) != null)
       fileContent.append(str);
     
     result = fileContent.toString();
   } catch (FileNotFoundException fe) {
  	 //error case: file might be delete by cache system.
     Log.e(TAG, "file not found error when get api data from URI=" + uri, fe);
   } catch (Exception e) {
     Log.e(TAG, "Translate to JSONObject failed.", e);
   } finally {
     if (inputStream != null) {
       try {
         inputStream.close();
       } catch (Exception e) {
       }
     }
     
     if (reader != null) {
       try {
         reader.close();
       } catch (Exception e) {
       }
     }
   }
   
   return result;
 }
 
  @Override
  public Object translator(Context context, RequestInfo result, Uri uri) {
    ResType type = null;

    if (null != result) {
      type = result.mType;
    }

    // The URI is the fallback result: a null context, type or uri, or a type other than api and
    // image, returns it unchanged.
    Object ret = uri;
    if (null != context && null != type && null != uri) {
      
      switch (type) {
      case api:
        ret = getAPIData(context, uri);
        break;
        
      case image:
        ret = getImageData(context, uri);
        break;

      default:
        break;
      }
    }

    return ret;
  }
}
