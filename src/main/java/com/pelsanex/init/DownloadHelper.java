/*
 * Helper for the update download. encodeUrl percent-encodes each URL segment after the first, and
 * UpdateManager calls it before opening its connection. startDownload checks the activity's
 * private preferences for a stored download id. Without one it parses the encoded URL and looks up
 * a MIME type from the URL's extension; with one it only logs the two status labels.
 */
package com.pelsanex.init;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 
 * @ClassName: DownloadHelper  
 * @Description: 升级apk的下载辅助类
 *
 */
public class DownloadHelper {
    class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}

    }
	private String defaultFileName = "test.apk";
	private static final String DOWNLOAD_ID_KEY = "downloadId";
    private Activity activity;
    private DownloadReceiver receiver;   
    private SharedPreferences prefs;
    
    
    DownloadHelper(Activity  activity) {
       this.activity = activity;
       // getPreferences is scoped to this activity's class, so the stored download id is per
       // activity, not app-wide.
       this.prefs = activity.getPreferences(Context.MODE_PRIVATE);
    }
    
    @SuppressLint("NewApi")
   public void startDownload(Activity act, String url) {
      if (!prefs.contains(DOWNLOAD_ID_KEY)) {
        Uri.parse(encodeUrl(url));
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
      } else {
        logDownloadStatus();
      }
    }
    
    /***
     *  处理url  编码格式   
     * @param path
     * @return
     */
    public String encodeUrl(String path)  {
		String urls[]=path.split("/");
		for(int i=1;i<urls.length;i++){
			try {
				// If the charset is rejected, that segment is appended unencoded.
				urls[i]=URLEncoder.encode(urls[i], "GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			urls[0]=urls[0]+"/"+urls[i];
		}
		urls[0] = urls[0].replaceAll("\\+", "%20");
		return urls[0];
	}
    
    @SuppressLint("NewApi")
    private void logDownloadStatus() {
      Logger.e("STATUS_PAUSED");
      Logger.e("STATUS_PENDING");
    }
    
    
}
