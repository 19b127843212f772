package com.tencent.mtt.miniqb.basemodule.http;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The requester that also sends the host's cookies and the Q- identity headers: before each
 * execution it collects them in mHttpRequest through fillCookies and fillQHeaders, for mUrl.
 */
public abstract class HttpClientRequesterBase extends HttpRequesterBase {

    /** Headers of one execution, set by name (a later value replaces an earlier one). */
    protected static class HttpRequest {
        private LinkedHashMap<String, String> mHeaders = new LinkedHashMap<String, String>();

        public void setHeader(String name, String value) {
            if (name != null && value != null) {
                mHeaders.put(name, value);
            }
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }
    }

    protected HttpRequest mHttpRequest;
    protected String mUrl;

    protected HttpClientRequesterBase() {
        super();
    }

    protected void fillCookies() {
    }

    protected void fillQHeaders() {
    }

    protected void fillConnectionHeaders(HttpURLConnection connection) {
        mUrl = mMttRequest.getUrl();
        mHttpRequest = new HttpRequest();
        fillCookies();
        fillQHeaders();
        for (Map.Entry<String, String> header : mHttpRequest.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }
}
