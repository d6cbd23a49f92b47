/*
 * Builds gateway URLs, sends GET, POST, PUT and DELETE requests through HttpManager, and turns
 * each response into its body text or a thrown ApiError. The signed GET path and the query-signed
 * POST path add session, timestamp, client_info and sign to a RequestParams before appendParams
 * encodes them onto the URL. Every request method except loadImage ends in parseResponse.
 * parseResponse runs the native hook, stores any block_list header in blockMap, and checks the
 * status and the error code. Checked exceptions pass through sneakyThrow undeclared, so callers
 * see ApiError and I/O failures without any throws clause.
 */
package com.valsaro.weshop.net;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.cache.FileUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.SecurityUtils;
import com.valsaro.weshop.utils.ServerTime;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Api {

    static {
        // Loading happens once, when the class is initialised; if the library cannot be loaded the
        // class fails to initialise and no Api can be created.
        System.loadLibrary("common-jni");
    }

    public final String gatewayUrl = "http://api.shop.example/gateway/route";
    private final String clientKey = Consts.CLIENT_KEY;

    /**
     * Holds the last non-empty block_list header parsed by parseResponse. It stays null until such
     * a header arrives and is not cleared by later responses that lack one, so all requests
     * through this instance share it.
     */
    private Map<String, Object> blockMap;

    public String url(String url) {
        return url(url, true);
    }

    public String url(String url, boolean secure) {
        return url(gatewayUrl.replaceFirst("^https?://", ""), url, secure);
    }

    public String url(String gateway, String url, boolean secure) {
        return secure ? String.format("https://%s%s", gateway, url) : String.format("http://%s%s",
                gateway, url);
    }

    private String appendParams(String url, RequestParams params) {

        if (params != null) {
            String paramString = params.getParamString(false);
            BeiBeiLog.d("img", "url0 :" + url);
            if (!url.contains("?")) {
                url += ("?" + paramString);
            } else {
                url += ("&" + paramString);
            }
        }
        BeiBeiLog.d("img", "url1 :" + url);
        return url;

    }

    /**
     * 下载图片
     */
    public void loadImage(String path, String url) {
        // The body is written straight to a file named by FileUtils.getFileName(url) inside path,
        // without the status or error checks of parseResponse. Any failure is rethrown undeclared
        // through sneakyThrow.
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = HttpManager.execute(httpGet);
        HttpEntity entity = response.getEntity();
        InputStream is;
        try {
            is = entity.getContent();
            FileUtils.writeStreamToFile(is, path, FileUtils.getFileName(url));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * 执行 http get 请求
     */
    public String get(String url) {

        return get(url, (RequestParams) null);
    }

    /**
     * Sends the given header with the request and skips all signing.
     */
    public String get(String url, Header mine) {
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = HttpManager.execute(httpGet, mine);
        return parseResponse(response);

    }

    /**
     * 执行 http get 请求
     */
    public String get(String url, RequestParams params) {

        // Defaults to signing.
        return get(url, params, true);
    }

    /**
     * 执行 http get 请求
     */
    public String get(String url, RequestParams params, boolean isSign) {
        // Signing adds session only when the stored session is non-empty, then adds timestamp and
        // client_info. It then signs the sorted key-value concatenation from getParamString(true).
        // The sign parameter is put afterwards, so it is not part of the signed text.
        if (isSign) {
            if (params == null) {
                params = new RequestParams();
            }

            String sessionId = PreferenceUtils.getString(WeShopApplication.getApp(),
                    "beibei_pref_session");

            if (!sessionId.equals("")) {

                params.put("session", sessionId);
            }
            // The value is multiplied by 1000 and its decimal text cut to the first 10 characters,
            // e.g. 1700000000 becomes 1700000000000 and then "1700000000". The text needs at least
            // 10 digits or substring throws.
            Long ts = ServerTime.secondsSince(0L) * 1000;
            params.put("timestamp", String.valueOf(ts).substring(0, 10));
            BeiBeiLog.d("api", "client info :" +
                    WeShopApplication.getApp().getClientInfoProvider()
                            .getClientInfo());
            params.put("client_info", WeShopApplication.getApp().getClientInfoProvider().getClientInfo());
            String paramString = params.getParamString(true);
            try {
                String sig = SecurityUtils.sign(paramString, true);
                params.put("sign", sig.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // params may still be null when isSign is false, and appendParams then leaves the url as
        // it is.
        HttpGet request = new HttpGet(appendParams(url, params));
        HttpResponse response = HttpManager.execute(request);
        return parseResponse(response);
    }

    /**
     * 执行 http post请求
     */
    public String post(String url, RequestParams params) {
        HttpPost request = new HttpPost(url);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        if (params != null) {

            HttpEntity entity = params.getEntity();
            request.setEntity(entity);

        }
        HttpResponse response = HttpManager.execute(request);
        return parseResponse(response);
    }

    public String post(String url, HttpEntity requestParams) {

        HttpPost request = new HttpPost(url);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        if (requestParams != null) {
            request.setEntity(requestParams);

        }
        HttpResponse response = HttpManager.execute(request);
        return parseResponse(response);
    }

    /**
     * When isGet is true, only the query part is signed, with the same steps as the signed get,
     * and postParams go into the body untouched. When isGet is false, this behaves like post(url,
     * postParams).
     */
    public String post(String url, RequestParams getParams, RequestParams postParams,
            boolean isGet) {
        if (isGet) {

            if (getParams == null) {
                getParams = new RequestParams();
            }
            String sessionId = PreferenceUtils.getString(WeShopApplication.getApp(),
                    "beibei_pref_session");

            if (!sessionId.equals("")) {

                getParams.put("session", sessionId);
            }
            Long ts = ServerTime.secondsSince(0L) * 1000;
            getParams.put("timestamp", String.valueOf(ts).substring(0, 10));
            getParams.put("client_info", WeShopApplication.getApp().getClientInfoProvider().getClientInfo());
            String paramString = getParams.getParamString(true);
            try {
                String sig = SecurityUtils.sign(paramString, true);
                getParams.put("sign", sig.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }

            url = appendParams(url, getParams);

        }
        HttpPost request = new HttpPost(url);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        if (postParams != null) {
            HttpEntity entity = postParams.getEntity();
            request.setEntity(entity);
        }
        HttpResponse response = HttpManager.execute(request);
        return parseResponse(response);
    }

    /**
     * Passes null as the header argument and sets no Content-Type header, unlike the other post
     * overloads.
     */
    public String post(String url, RequestParams params, String mine) {
        HttpPost request = new HttpPost(url);
        if (params != null) {
            HttpEntity entity = params.getEntity();
            request.setEntity(entity);
        }
        HttpResponse response = HttpManager.execute(request, null);
        return parseResponse(response);
    }

    public String put(String url, RequestParams params) {
        HttpPut request = new HttpPut(url);
        if (params != null) {
            HttpEntity entity = params.getEntity();
            request.setEntity(entity);
        }
        HttpResponse response = HttpManager.execute(request);

        return parseResponse(response);
    }

    public String delete(String url) {
        HttpDelete request = new HttpDelete(url);
        HttpResponse response = HttpManager.execute(request);
        return parseResponse(response);
    }

    /**
     * Builds the same request as post(url, params, mine).
     */
    public String upload(String url, RequestParams params) {
        HttpPost request = new HttpPost(url);
        if (params != null) {
            HttpEntity entity = params.getEntity();
            request.setEntity(entity);
        }
        HttpResponse response = HttpManager.execute(request, null);
        return parseResponse(response);
    }

    public Map<String, Object> getBlockMap() {
        return blockMap;
    }

    /**
     * Implemented in common-jni; parseResponse calls it on each response before the headers or
     * body are read.
     */
    private native void nativeHandle(HttpResponse response);

    public String parseResponse(HttpResponse response) {
        String content = null;
        try {
            try {
                nativeHandle(response);
            } catch (java.lang.NoSuchMethodError e) {
                // ignored when the native method is unavailable
            }
            // Only a non-empty block_list header replaces blockMap, parsed by Gson as a JSON
            // object into a string-keyed map.
            Header listHeader = response.getFirstHeader("block_list");
            if (listHeader != null && !TextUtils.isEmpty(listHeader.getValue())) {
                blockMap = WeShopApplication.getGson()
                        .fromJson(listHeader.getValue(), new TypeToken<Map<String, Object>>() {
                        }.getType());
            }

            StatusLine status = response.getStatusLine();
            HttpEntity entity = new BufferedHttpEntity(response.getEntity());
            content = EntityUtils.toString(entity, HTTP.UTF_8);

            BeiBeiLog.d("api", "content :"+content);

            // The body is parsed into an ApiError before the status check. A non-JSON body leaves
            // errCode null, which TextUtils.isEmpty treats as empty.
            ApiError error = new ApiError(content);

            // Any status of 300 or more throws, with errorMessage replaced by a fixed user-facing
            // message whatever the body said.
            if (status.getStatusCode() >= 300) {
                error.errorMessage = "服务器出问题了，请稍后再试";
                throw error;
            }
            // A body is returned only when it is non-empty and err_code is missing or empty.
            // {"err_code":"2"} throws the ApiError, {"data":{}} is returned, and an empty body
            // throws. The success flag is not checked.
            if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(error.errCode)) {
                return content;
            }
            throw error;
        } catch (Throwable e) {
            // Checked exceptions, including the ApiError thrown above, leave the method
            // undeclared, so callers must catch Exception or Throwable to handle them.
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" and is never
        // actually produced.
        throw (T) thrown;
    }

}
