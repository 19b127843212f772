/*
 * Stand-in for NoHttp's request (the NoHttp library is not served by any registry here): url,
 * method, query params, JSON body, headers, timeouts and a cancel flag. RequestQueue sends it
 * with HttpURLConnection and parse() turns the answer into T.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.HttpConnection;
import com.yolanda.nohttp.RequestMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private String mJsonBody;
    private int mConnectTimeout = HttpConnection.DEFAULT_TIMEOUT;
    private int mReadTimeout = HttpConnection.DEFAULT_TIMEOUT;
    private volatile boolean mCanceled;

    public Request(String url, RequestMethod requestMethod) {
        this.mUrl = url;
        this.mMethod = requestMethod;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    /**
     * The params are sent as query values, appended to the url.
     */
    public void add(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * The text is sent as the body of a POST, with Content-Type application/json.
     */
    public void setDefineRequestBodyForJson(String jsonBody) {
        this.mJsonBody = jsonBody;
        mHeaders.put("Content-Type", "application/json");
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * After this no callback of the request is delivered any more.
     */
    public void cancel() {
        mCanceled = true;
    }

    boolean isCanceled() {
        return mCanceled;
    }

    HttpURLConnection connect() throws IOException {
        StringBuilder url = new StringBuilder(mUrl);
        char separator = mUrl.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        byte[] body = null;
        if (mJsonBody != null && mMethod == RequestMethod.POST) {
            body = mJsonBody.getBytes(Charset.forName("UTF-8"));
        }
        return HttpConnection.open(url.toString(), mMethod, mHeaders, mConnectTimeout, mReadTimeout, body);
    }

    /**
     * @param contentType the Content-Type of the answer, may be null
     */
    protected abstract T parse(byte[] body, String contentType) throws Exception;
}
