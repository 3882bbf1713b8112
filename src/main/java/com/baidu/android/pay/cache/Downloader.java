/*
 * Performs one HTTP GET or POST described by a RequestInfo and streams the response body into a
 * file, returning that file on success and null on any failure. simpleDownload drives every step
 * in order: build the request, add an auth cookie for user-level requests, execute, save any token
 * the response carries into Account, reject non-2xx statuses, open the body (gunzipped for
 * compressed api requests), pick the destination file and copy the bytes. A DownloadState carries
 * the destination file and its output stream through these steps so the finally block can close
 * the client, close the stream and delete a partial file.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.EbpayHttpClient;
import com.baidu.android.pay.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class Downloader {
    /**
     * Per-call holder for the destination file and its open stream; cleanupDestination reads both
     * to close the stream and, on failure, delete the file.
     */
    private static class DownloadState {
        public FileOutputStream outputStream;
        public File destFile;
        public String mUri;
        public ResType resType;

        public DownloadState(String url, ResType type) {
            this.mUri = url;
            this.resType = type;
        }
    }

    /**
     * Throwable carrying the status to record; simpleDownload catches it before the general
     * Throwable handler so this status is kept, and every instance thrown here uses 491.
     */
    private class StopRequest extends Throwable {
        public int mFinalStatus;

        public StopRequest(int finalStatus, String message) {
            super(message);
            mFinalStatus = finalStatus;
        }

        public StopRequest(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            mFinalStatus = finalStatus;
        }
    }
    
    private final Context mContext;

    public Downloader(Context context) {
        mContext = context;
    }

    /**
     * Fetches the given url rather than requestInfo.mUri and lets simpleDownload create a fresh
     * file in the app cache directory; returns null if anything fails.
     */
    protected File downloadFile(RequestInfo requestInfo, String url) {
        return simpleDownload(requestInfo, url, requestInfo.mRequestParams, null);
    }

    /**
     * Writes into the caller's file; if the request fails after that file was chosen, the file is
     * deleted and null is returned.
     */
    public File downloadFile(RequestInfo requestInfo, File destFile) {
        return simpleDownload(requestInfo, requestInfo.mUri, requestInfo.mRequestParams, destFile);
    }

    private File simpleDownload(RequestInfo requestInfo, String uri, Object postValues, File destFile) {
        DownloadState state = new DownloadState(uri, requestInfo.mType);
        EbpayHttpClient client = null;
        // Starts as a failure code so every exit before the final assignment makes
        // cleanupDestination delete the output; it becomes 200 only after transferData finishes.
        int finalStatus = 491;

        try {
            client = EbpayHttpClient.newInstance("Apache-HttpClient/Android", mContext);

            HttpResponse response = null;

            // postValues is only sent by the POST branch; a GET carries no body, so any query must
            // already be in uri.
            if (requestInfo.mResMethod == ResMethod.get) {
                HttpGet post = new HttpGet(uri);

                post.addHeader("X_BAIDU_IE", "utf-8");

                // The cookie is sent only for AUTHLEVEL_USER. Example: token type 1 with value v
                // and a stored token t gives "access_token=v;token=t".
                if (requestInfo.mAuthLevel == RequestInfo.AUTHLEVEL_USER) {
                    StringBuffer sb = new StringBuffer();
                    setToken(sb);

                    if (!TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {
                        // For URIs containing this path the stored token is left out and only the
                        // separator ";" is appended.
                        if (!uri.contains("/api/0/pay/0/android_direct/0")) {
                            sb.append(";token=" + Account.getInstance(mContext).getBfbToken());
                        } else {
                            sb.append(";");
                        }
                    }
                    post.addHeader("Cookie", sb.toString());
                }

                response = client.execute(post);
            } else {
                HttpPost post = new HttpPost(uri);

                // A List becomes a UTF-8 form body and a String is sent as is; any other type, or
                // null, sends no body.
                if (postValues != null) {
                    if (postValues instanceof List) {
                        post.setEntity(new UrlEncodedFormEntity((List<? extends NameValuePair>) postValues, HTTP.UTF_8));
                    } else if (postValues instanceof String) {
                        post.setEntity(new StringEntity((String) postValues, HTTP.UTF_8));
                    }
                }

                post.addHeader("X_BAIDU_IE", "utf-8");

                if (requestInfo.mAuthLevel == RequestInfo.AUTHLEVEL_USER) {
                    StringBuffer sb = new StringBuffer();
                    setToken(sb);

                    if (!TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {
                        if (!uri.contains("/api/0/pay/0/android_direct/0")) {
                            sb.append(";token=" + Account.getInstance(mContext).getBfbToken());
                        } else {
                            sb.append(";");
                        }
                    }

                    post.addHeader("Cookie", sb.toString());
                }

                response = client.execute(post);
            }

            // Runs before the status check, so even an error response can replace the stored
            // token; the first "token" header with a non-empty value wins.
            Header[] headers = response.getAllHeaders();

            for (int i = 0; i < headers.length; i++) {
                Header h = headers[i];

                if ("token".equals(h.getName())) {
                    if (!TextUtils.isEmpty(h.getValue())) {
                        Account.getInstance(mContext).setBfbToken(h.getValue());
                        break;
                    }
                }
            }

            // Falls back to Set-Cookie only when no token is stored. Example: "token=abc; path=/"
            // is cut to "token=abc", split to ["token","abc"] and "abc" is stored; a cookie with
            // no ";" or no value throws inside the try and is skipped.
            if (TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {
                Header[] cookeiHeaders = response.getHeaders("Set-Cookie");

                for (int i = 0; i < cookeiHeaders.length; i++) {
                    Header h = cookeiHeaders[i];

                    String cookie = h.getValue();

                    try {
                        cookie = cookie.substring(0, cookie.indexOf(";"));
                        String[] str = cookie.split("=");

                        if ("token".equals(str[0])) {
                            if (!TextUtils.isEmpty(str[1])) {
                                Account.getInstance(mContext).setBfbToken(str[1]);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 2xx responses go on to be written; others end as status 491 with nothing saved.
            if (statusCode < 200 || statusCode >= 300) {
                throw new StopRequest(491, "unexpected http status " + statusCode);
            }

            InputStream entityStream = openResponseEntity(requestInfo, response);

            byte data[] = new byte[2048];

            // The destination is chosen only after the status and body checks pass, so an earlier
            // failure leaves the caller's file untouched.
            if (destFile == null) {
                state.destFile = Helpers.generateSaveFile(mContext, requestInfo.mType, uri, 1);
            } else {
                state.destFile = destFile;
            }

            transferData(state, data, entityStream);
            finalStatus = 200;
        } catch (StopRequest error) {
            LogUtil.w("PayCache", "Aborting request for download " + uri + ": " + error.getMessage());
            finalStatus = error.mFinalStatus;
        } catch (Throwable ex) {
            LogUtil.w("PayCache", "Exception for uri " + uri + ": " + ex);
            finalStatus = 491;
        } finally {
            // The client is closed first, then the stream is closed and, unless finalStatus is
            // 200, the file is deleted and state.destFile set to null.
            if (client != null) {
                client.close();
                client = null;
            }

            cleanupDestination(state, finalStatus);
        }

        return state.destFile;
    }

    /**
     * Appends the account credential under a name picked by getTokenType (0 or 1); any other type
     * appends nothing, so the cookie may start with ";token=".
     */
    private void setToken(StringBuffer cookie) {
        Account account = Account.getInstance(mContext);

        if (account.getTokenType() == 0) {
            cookie.append("BDUSS=" + account.getTokenValue());
        } else if (account.getTokenType() == 1) {
            cookie.append("access_token=" + account.getTokenValue());
        }

        LogUtil.d("PaySdk", "setToken()");
    }

    /**
     * Gunzips only when the request is of type api and has mCompress set; an IOException opening
     * the body becomes a StopRequest with status 491.
     */
    private InputStream openResponseEntity(RequestInfo requestInfo, HttpResponse response) throws StopRequest {
        try {
            if (requestInfo.mType == ResType.api && requestInfo.mCompress) {
                return getUngzippedContent(response.getEntity());
            } else {
                return response.getEntity().getContent();
            }
        } catch (IOException ex) {
            logNetworkState();
            throw new StopRequest(491, "while getting entity: " + ex.toString(), ex);
        }
    }

    /**
     * Returns null content unchanged; GZIPInputStream reads the gzip header while being built, so
     * a body that is not gzip fails here with an IOException.
     */
    public InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return responseStream;
        }

        responseStream = new GZIPInputStream(responseStream);
        return responseStream;
    }

    /**
     * FileOutputStream truncates an existing file; the stream is stored in state before any read
     * so cleanup can close it if a read or write throws. Reads go through the caller's buffer
     * until -1 marks the end.
     */
    private void transferData(DownloadState state, byte data[], InputStream entityStream) throws StopRequest, IOException,
            Helpers.GenerateSaveFileError {
        state.outputStream = new FileOutputStream(state.destFile);
        for (;;) {
            int bytesRead = readFromResponse(data, entityStream);
            if (bytesRead == -1) {
                return;
            }
            state.outputStream.write(data, 0, bytesRead);
        }
    }

    /**
     * Wraps a read IOException in a StopRequest with status 491 so it is reported through the same
     * path as other aborts.
     */
    private int readFromResponse(byte[] data, InputStream entityStream) throws StopRequest {
        try {
            return entityStream.read(data);
        } catch (IOException ex) {
            logNetworkState();
            throw new StopRequest(491, "while reading response: " + ex.toString(), ex);
        }
    }

    /**
     * Always closes the stream first; on any status other than 200 it deletes the file and clears
     * destFile, which is why simpleDownload then returns null.
     */
    private void cleanupDestination(DownloadState state, int finalStatus) {
        closeDestination(state);
        if (state.destFile != null && finalStatus != 200) {
            state.destFile.delete();
            state.destFile = null;
        }
    }

    /**
     * Close errors are ignored; clearing outputStream makes a second call do nothing.
     */
    private void closeDestination(DownloadState state) {
        try {
            if (state.outputStream != null) {
                state.outputStream.close();
                state.outputStream = null;
            }
        } catch (IOException ex) {
        }
    }

    private void logNetworkState() {
    }
}
