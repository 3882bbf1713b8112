/*
 * An ImageView that can load a picture from a URL in two ways. setImageBg downloads it with
 * getImage in an AsyncTask and uses the bitmap as the background. setImageURL goes through
 * ImageCache and sets the foreground drawable. getImage blocks on network I/O, so on Android it
 * has to run off the main thread.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.android.pay.util.ImageCache;
import com.baidu.android.pay.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteImageView extends ImageView {
    /**
     * TimeOut value
     */
    private static final int TIME_OUT = 5 * 1000;
    /**
     * size of buffer
     */
    private static final int BUFFER_SIZE = 1024;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefualtImage(int rid) {
        setImageResource(rid);
    }

    @SuppressLint("NewApi")
    public void setImageBg(final String url) {
        // doInBackground runs off the UI thread and onPostExecute runs back on it, so the download
        // never blocks the UI and the view is changed on its own thread.
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                return loadBitmap(v);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showBitmap(result);
            }

            private Bitmap loadBitmap(Void... v) {
                return  getImage(url);
            }

            private void showBitmap(Bitmap result) {
                // A null result, from a failed download or from data that is not an image, leaves
                // the current background unchanged.
                if (result != null) {
                    setBackgroundDrawable(new BitmapDrawable(result));
                }
            }
        };
        task.execute();
    }

    public void setImageURL(String url) {
        LogUtil.d("RemoteImageView#setImageURL#" + url);
        // The listener applies any non-null drawable it is given; a non-null return value is
        // applied below straight away.
        Drawable cachedImage = ImageCache.get(getContext(), url,
                new ImageCache.OnIconLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(String url, boolean success, Drawable d) {
                        if (d != null) {
                            // Clearing first makes the next call take effect even when d is the
                            // drawable already shown, because ImageView ignores a repeat of its
                            // current drawable.
                            setImageDrawable(null);
                            setImageDrawable(d);
                        }
                    }

                });
        if (cachedImage != null) {
            // remove old view
            setImageDrawable(null);
            // load from cache immediately
            setImageDrawable(cachedImage);
        }
    }
    
    public Bitmap getImage(String path) {
        Bitmap bmp = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // output stream
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // Reads the whole response into memory in 1 KB chunks until read returns -1, then
            // decodes the bytes in one pass.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            byte[] b = fos.toByteArray();
            // decodeByteArray returns null when the bytes are not a supported image format.
            bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
            is.close();
            fos.close();
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout or an HTTP error status that makes
            // getInputStream throw, lands here, and the method returns null.
            e.printStackTrace();
        }
        return bmp;
    }

}
