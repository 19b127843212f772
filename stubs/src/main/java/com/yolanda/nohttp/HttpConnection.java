/*
 * Part of the stand-in for NoHttp (the NoHttp library is not served by any registry here): what
 * rest.RequestQueue and download.DownloadQueue share - opening an HttpURLConnection, turning
 * failures into NoHttp's error types, worker threads and delivery on the main thread.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HttpConnection {

    /** Connect and read timeout in ms when a request sets none. */
    public static final int DEFAULT_TIMEOUT = 10000;

    private HttpConnection() {
    }

    /**
     * Opens the connection, sets the headers and writes the body (when not null).
     */
    public static HttpURLConnection open(String url, RequestMethod method, Map<String, String> headers,
                                         int connectTimeout, int readTimeout, byte[] body) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new MalformedURLException("Not an http url: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    /**
     * Maps a failure to the NoHttp error the callers test with instanceof. NoHttp's own errors and
     * ProtocolException (checked by NoHttpManage itself) pass unchanged.
     */
    public static Exception toError(Exception e) {
        Exception error;
        if (e instanceof MalformedURLException) {
            error = new URLError(e.getMessage());
        } else if (e instanceof UnknownHostException) {
            error = new UnKnownHostError(e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            error = new TimeoutError(e.getMessage());
        } else if (e instanceof ProtocolException) {
            return e;
        } else if (e instanceof IOException) {
            error = new NetworkError(e.getMessage());
        } else {
            return e;
        }
        error.initCause(e);
        return error;
    }

    /**
     * A pool of daemon worker threads, so a pending request never keeps the process alive.
     */
    public static ExecutorService newPool(int threads) {
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Runs the callback on the main thread; listeners are never called from a worker.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
