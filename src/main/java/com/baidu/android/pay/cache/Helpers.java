/*
 * Support routines for the cache layer: building the final request URL, creating a uniquely named
 * empty file to download into, and validating a JSON response body. decodeUrl lets the cache
 * manager's IUrlTranslator adjust the RequestInfo before it reads mUri and appends GET parameters.
 * generateSaveFile picks a directory, finds an unused name and creates the file. checkResponse
 * trims whitespace, requires a braced JSON object and turns a non-zero "ret" into a
 * CacheException, saving any "token" it finds into Account along the way.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheError;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.Account;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {
    /**
     * Ordinary whitespace plus the ideographic space, no-break space, figure space and narrow
     * no-break space, all trimmed from response ends.
     */
    private static final String WHITE_SPACES = " \r\n\t" + "\u3000\u00A0\u2007\u202F";

    /**
     * Carries the status given to it, 492 in the shown code; the message is kept in mMessage and
     * not passed to Exception, so getMessage returns null.
     */
    public static class GenerateSaveFileError extends Exception {
        private static final long serialVersionUID = 536740899724816864L;
        int mStatus;
        String mMessage;

        public GenerateSaveFileError(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
    }

    static String decodeUrl(Context context, CacheManager cacheManager, RequestInfo requestInfo) {
        IUrlTranslator urlTranslator = cacheManager.getUrlTranslator();
        urlTranslator.decodeUrl(context, requestInfo);

        String url = requestInfo.mUri;
        if (requestInfo.mResMethod == ResMethod.get && requestInfo.mRequestParams != null && requestInfo.mRequestParams.size() > 0) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (NameValuePair nameValuePair : requestInfo.mRequestParams) {
                builder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
            }
            url = builder.toString();
        }

        return url;
    }

    /**
     * Synchronized so two callers cannot choose the same name between the exists check and file
     * creation. Example: type image in the cache dir gives "<cacheDir>/image-<millis>1", with
     * larger suffixes tried if taken.
     */
    static synchronized File generateSaveFile(Context context, ResType type, String hint, int destination) throws GenerateSaveFileError,
            IOException {
        File base = locateDestinationDirectory(context, destination);
        String ext = type.name();

        String name = ext + "-" + System.currentTimeMillis();
        name = base.getPath() + File.separator + name;
        String fullFilename = chooseUniqueFilename(name);
        File file = new File(fullFilename);

        createFile(file);

        return file;
    }

    /**
     * Destination 1 means the app cache directory; any other value means the external download
     * subdirectory.
     */
    private static File locateDestinationDirectory(Context context, int destination) throws GenerateSaveFileError {
        if (destination == 1) {
            return getCacheDestination(context);
        }

        return getExternalDestination();
    }

    /**
     * Creates the directory if missing and fails with status 492 if mkdirs reports failure.
     */
    private static File getExternalDestination() throws GenerateSaveFileError {
        File base = new File(CacheConstants.DEFAULT_DL_SUBDIR);

        if (base.exists()) {
            return base;
        }

        if (!base.mkdirs()) {
            throw new GenerateSaveFileError(492, "unable to create cache downloads directory "
                    + base.getPath());
        }

        return base;
    }

    private static File getCacheDestination(Context context) {
        File base = context.getCacheDir();

        return base;
    }

    /**
     * Tries at most 81 suffixes: nine per magnitude 1, 10, ..., 100000000. At magnitude 1 the step
     * is always 1, so suffixes 1 to 9 come first; later steps are random within 1..magnitude,
     * spreading larger suffixes apart. Fails with 492 if all are taken.
     */
    private static String chooseUniqueFilename(String name) throws GenerateSaveFileError {
        String fullFilename = null;
        int sequence = 1;

        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                fullFilename = name + sequence;

                File f = new File(fullFilename);

                if (!f.exists()) {
                    return fullFilename;
                }

                sequence += randomInt(magnitude) + 1;
            }
        }

        throw new GenerateSaveFileError(492,
                "failed to generate an unused filename on internal download storage");
    }

    /**
     * Returns 0 to limit-1 from a new Random seeded with uptime on each call; limit must be
     * positive, and limit 1 always gives 0.
     */
    public static int randomInt(int limit) {
        return new Random(SystemClock.uptimeMillis()).nextInt(limit);
    }

    /**
     * Creates missing parent directories first; returns false instead of throwing if the file
     * already exists.
     */
    static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();

        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        return file.createNewFile();
    }

    /**
     * A null response passes silently. Otherwise the trimmed text must start with "{" and end with
     * "}", or error -2 is thrown with that text.
     */
    public static void checkResponse(Context context, String response) throws CacheException {
        if (response != null) {
            response = megastrip(response, true, true, WHITE_SPACES);
            if (!response.startsWith("{") || !response.endsWith("}")) {
                throw new CacheException(new CacheError(-2, "Ilegal http response.", response));
            } else {
                CacheError error = parseJson(context, response);

                if (error != null) {
                    throw new CacheException(error);
                }
            }
        }
    }

    /**
     * Moves each requested end inward past characters found in nonGrata. Example: " \t{}\n"
     * becomes "{}"; an all-whitespace string becomes "" because right ends just before left.
     */
    private static String megastrip(String value, boolean stripLeft, boolean stripRight, String nonGrata) {
        if (value == null) {
            return null;
        }

        int left = 0;
        int right = value.length() - 1;
        if (stripLeft) {
            while ((left <= right) && (nonGrata.indexOf(value.charAt(left)) >= 0)) {
                left++;
            }
        }
        if (stripRight) {
            while ((right >= left) && (nonGrata.indexOf(value.charAt(right)) >= 0)) {
                right--;
            }
        }

        return value.substring(left, right + 1);
    }

    /**
     * Missing "msg" or "ret" gives error -5 with no response text. A "token" is saved even when
     * ret is an error code. Empty ret gives -9, "0" means success (null), any other value becomes
     * the error code, and a non-numeric ret escapes as a RuntimeException.
     */
    private static CacheError parseJson(Context content, String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            String errorMessage = json.getString("msg");
            String errorCode = json.getString("ret");

            if (json.has("token")) {
                String token = json.getString("token");
                if (!TextUtils.isEmpty(token)) {
                    Account.getInstance(content).setBfbToken(token);
                }
            }

            if (TextUtils.isEmpty(errorCode)) {
                return new CacheError(-9, "system error", jsonResponse);
            }

            if (TextUtils.equals(errorCode, "0")) {
                return null;
            } else {
                return new CacheError(Integer.valueOf(errorCode), errorMessage, jsonResponse);
            }
        } catch (JSONException jsEx) {
            return new CacheError(-5, "format error", null);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
