package com.baidu.android.pay.util;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * The wallet's HTTP client: runs one request at a time over the platform's HttpURLConnection and
 * hands back the answer as an HttpResponse. Every URL goes through the server setting first.
 */
public final class EbpayHttpClient {
    private final String mUserAgent;

    private HttpURLConnection mConnection;

    private EbpayHttpClient(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Every call makes a new client; the context is not kept.
     */
    public static EbpayHttpClient newInstance(String userAgent, Context context) {
        return new EbpayHttpClient(userAgent);
    }

    /** The answer's body stays open until close(). */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Only one connection is held: starting a request disconnects the last one, which ends any
        // body still being read from it.
        close();
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(request.getURI().toString()))
                .openConnection();
        mConnection = conn;
        conn.setConnectTimeout(AppConfig.CONNECT_TIMEOUT);
        conn.setReadTimeout(AppConfig.READ_TIMEOUT);
        conn.setRequestMethod(request.getMethod());
        conn.setRequestProperty("User-Agent", mUserAgent);
        for (Header header : request.getAllHeaders()) {
            conn.addRequestProperty(header.getName(), header.getValue());
        }
        HttpEntity body = request instanceof HttpEntityEnclosingRequest
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
        if (body != null) {
            conn.setDoOutput(true);
            if (body.getContentType() != null) {
                conn.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            // The body must be written out fully before getResponseCode sends the request.
            out.close();
        }
        int status = conn.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection gives the status line under a null key; it is left out of the
            // headers.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    response.addHeader(field.getKey(), value);
                }
            }
        }
        BasicHttpEntity entity = new BasicHttpEntity();
        // For 4xx and 5xx getInputStream throws, so the error stream is used; it can be null when
        // there is no body.
        entity.setContent(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
        response.setEntity(entity);
        return response;
    }

    public void close() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
