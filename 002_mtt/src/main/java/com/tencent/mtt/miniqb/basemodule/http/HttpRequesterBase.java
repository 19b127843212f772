package com.tencent.mtt.miniqb.basemodule.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Executes an MttRequestBase over java.net.HttpURLConnection. Redirects are not followed: a 3xx
 * comes back with its Location, and the caller decides (the tasks count their redirects).
 * Subclasses add headers in fillUserAgent (on the request) and fillConnectionHeaders.
 */
public abstract class HttpRequesterBase extends Requester {

    protected MttRequestBase mMttRequest;
    protected HttpURLConnection mConnection;
    protected MttResponse mResponse;
    private volatile boolean mAborted = false;

    public HttpRequesterBase() {
    }

    /** Puts the User-Agent on mMttRequest; called before every execution. */
    protected void fillUserAgent() {
    }

    /** Sets further headers of this execution on the connection. */
    protected void fillConnectionHeaders(HttpURLConnection connection) {
    }

    /**
     * Sends the request and returns the response with its status, headers and body (the error
     * body for 4xx/5xx; none for HEAD). Throws the connection's IOException, or
     * MalformedURLException for a missing or bad url.
     */
    public MttResponse execute(MttRequestBase aRequest) throws Exception {
        if (aRequest == null || TextUtils.isEmpty(aRequest.getUrl())) {
            throw new MalformedURLException("no url");
        }
        close();
        mAborted = false;
        mMttRequest = aRequest;
        mApn = Apn.getApnTypeS();
        aRequest.mNetworkStatus = mApn;

        fillUserAgent();

        URL url = new URL(aRequest.getUrl());
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("not an http url: " + aRequest.getUrl());
        }
        URLConnection urlConnection = disableProxy ? url.openConnection(Proxy.NO_PROXY) : url.openConnection();
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        mConnection = connection;
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);

        byte method = aRequest.getMethod();
        if (method == MttRequestBase.METHOD_POST) {
            connection.setRequestMethod("POST");
        } else if (method == MttRequestBase.METHOD_HEAD) {
            connection.setRequestMethod("HEAD");
        } else {
            connection.setRequestMethod("GET");
        }

        for (Map.Entry<String, String> header : aRequest.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!aRequest.mForceNoReferer && !TextUtils.isEmpty(aRequest.getReferer())) {
            connection.setRequestProperty("Referer", aRequest.getReferer());
        }
        // a download counts body bytes against ranges and lengths, so it asks for no transfer
        // compression unless the request chose one
        if (aRequest.getRequestType() == MttRequestBase.REQUEST_TYPE_DOWNLOAD
                && aRequest.getHeader("Accept-Encoding") == null) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
        fillConnectionHeaders(connection);

        if (mAborted) {
            throw new IOException("aborted");
        }
        if (method == MttRequestBase.METHOD_POST) {
            byte[] data = aRequest.getPostData();
            if (data == null) {
                data = new byte[0];
            }
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
        }

        int status = connection.getResponseCode();
        MttResponse response = new MttResponse();
        response.setStatusCode(status < 0 ? null : Integer.valueOf(status));
        response.setHeaders(connection.getHeaderFields());
        response.setContentType(parseContentType(connection.getContentType(), aRequest.getUrl()));
        if (method != MttRequestBase.METHOD_HEAD) {
            InputStream in;
            if (status >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            if (in != null) {
                response.setInputStream(new MttInputStream(in));
            }
        }
        mResponse = response;
        return response;
    }

    public MttResponse getResponse() {
        return mResponse;
    }

    /**
     * Stops the request from any thread: the connection is dropped, so a read in progress ends
     * with an IOException.
     */
    public void abort() {
        mAborted = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Closes the body of the last response and releases the connection.
     */
    public void close() {
        MttResponse response = mResponse;
        mResponse = null;
        if (response != null && response.getInputStream() != null) {
            try {
                response.getInputStream().close();
            } catch (IOException e) {
            }
        }
        HttpURLConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
