/*
 * Stand-in for NoHttp's request queue (the NoHttp library is not served by any registry here):
 * sends each request with HttpURLConnection on a pool of worker threads and delivers the
 * listener's callbacks on the main thread. An HTTP status of 400 or more fails with ServerError.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.HttpConnection;
import com.yolanda.nohttp.error.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class RequestQueue {

    private static final int THREAD_COUNT = 3;

    private final Set<Request<?>> mRequests = Collections.synchronizedSet(new HashSet<Request<?>>());
    private ExecutorService mPool;

    public synchronized <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (mPool == null) {
            mPool = HttpConnection.newPool(THREAD_COUNT);
        }
        mRequests.add(request);
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                execute(what, request, listener);
            }
        });
    }

    /**
     * Cancels every request that is waiting or running; none of them calls back any more.
     */
    public void cancelAll() {
        List<Request<?>> requests;
        synchronized (mRequests) {
            requests = new ArrayList<Request<?>>(mRequests);
        }
        for (Request<?> request : requests) {
            request.cancel();
        }
    }

    /**
     * Cancels everything and ends the worker threads; a later add starts new ones.
     */
    public synchronized void stop() {
        cancelAll();
        if (mPool != null) {
            mPool.shutdownNow();
            mPool = null;
        }
    }

    private <T> void execute(int what, Request<T> request, OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            mRequests.remove(request);
            return;
        }
        HttpConnection.post(new Delivery<T>(what, request, listener, null));
        Response<T> response;
        try {
            response = new Response<T>(perform(request), null);
        } catch (Exception e) {
            response = new Response<T>(null, HttpConnection.toError(e));
        }
        mRequests.remove(request);
        HttpConnection.post(new Delivery<T>(what, request, listener, response));
    }

    private static <T> T perform(Request<T> request) throws Exception {
        HttpURLConnection connection = request.connect();
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ServerError("HTTP " + code + " " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
            } finally {
                in.close();
            }
            return request.parse(body.toByteArray(), connection.getContentType());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * One main-thread callback step: onStart when response is null, else the result and onFinish.
     */
    private static class Delivery<T> implements Runnable {
        private final int mWhat;
        private final Request<T> mRequest;
        private final OnResponseListener<T> mListener;
        private final Response<T> mResponse;

        Delivery(int what, Request<T> request, OnResponseListener<T> listener, Response<T> response) {
            this.mWhat = what;
            this.mRequest = request;
            this.mListener = listener;
            this.mResponse = response;
        }

        @Override
        public void run() {
            if (mRequest.isCanceled()) {
                return;
            }
            if (mResponse == null) {
                mListener.onStart(mWhat);
                return;
            }
            if (mResponse.getException() == null) {
                mListener.onSucceed(mWhat, mResponse);
            } else {
                mListener.onFailed(mWhat, mResponse);
            }
            mListener.onFinish(mWhat);
        }
    }
}
