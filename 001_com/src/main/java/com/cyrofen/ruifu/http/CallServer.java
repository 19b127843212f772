package com.cyrofen.ruifu.http;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

/**
 * 全局唯一的请求队列和下载队列：NoHttpManage 的字符串请求和下载请求都从这里发出。
 */
public class CallServer {

    private static CallServer sCallServer;

    private static DownloadQueue sDownloadQueue;

    private RequestQueue mRequestQueue;

    private CallServer() {
        mRequestQueue = new RequestQueue();
    }

    public synchronized static CallServer getRequestInstance() {
        if (sCallServer == null) {
            sCallServer = new CallServer();
        }
        return sCallServer;
    }

    public synchronized static DownloadQueue getDownloadInstance() {
        if (sDownloadQueue == null) {
            sDownloadQueue = new DownloadQueue();
        }
        return sDownloadQueue;
    }

    /**
     * @param what     标记，每个回调都带回这个值
     * @param request  请求对象
     * @param listener 回调，在主线程调用
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mRequestQueue.add(what, request, listener);
    }

    /**
     * 取消所有请求，之后它们不再回调
     */
    public void cancelAll() {
        mRequestQueue.cancelAll();
    }

    /**
     * 停止队列
     */
    public void stopAll() {
        mRequestQueue.stop();
    }
}
