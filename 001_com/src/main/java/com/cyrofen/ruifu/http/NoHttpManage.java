/*
 * Wraps NoHttp so callers can send string requests and download files, and get results back
 * through INoHttp and IDownLoad. stringRequest and uploadRequest build a Request<String>, attach
 * parameters and headers, and queue it on CallServer's request instance with onResponseListener.
 * downloadRequest queues on CallServer's download instance with onDownloadListener. Both listeners
 * turn library callbacks into calls on the interface given to the constructor, passing the
 * caller's what tag through unchanged.
 */
package com.cyrofen.ruifu.http;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.net.ProtocolException;
import java.util.Map;
import java.util.Set;

public class NoHttpManage {
    /**
     * Public and replaced by each stringRequest or uploadRequest call, so it holds only the most
     * recently built request.
     */
    public Request<String> mStringRequest;

    /**
     * Left null by the IDownLoad-only constructor; onResponseListener calls it without a check, so
     * set it before using stringRequest or uploadRequest.
     */
    INoHttp mINoHttp;

    /**
     * Target of every onDownloadListener callback, also called without a check, so downloadRequest
     * needs a constructor that sets it.
     */
    IDownLoad mIDownLoad;
    /**
     * Replaced on each downloadRequest call; onStart passes whatever it holds when the start event
     * fires.
     */
    DownloadRequest mDownloadRequest;

    public NoHttpManage(INoHttp iNohttp) {
        super();
        this.mINoHttp = iNohttp;
    }

    public NoHttpManage(IDownLoad iDownLoad) {
        super();
        this.mIDownLoad = iDownLoad;
    }

    public NoHttpManage(INoHttp iNohttp, IDownLoad iDownLoad) {
        this.mINoHttp = iNohttp;
        this.mIDownLoad = iDownLoad;
    }

    /**
     * @param url      路径
     * @param style    请求方式
     * @param params   对象，get和post， get是拼接在url上的，post是存入mStringRequest的setDefineRequestBodyForJson里面的
     * @param headers  请求头
     * @param what     标记
     */
    public void stringRequest(String url, RequestMethod style, Map<String, String> params, Map<String, String> headers, int what) {
        String requestJson = "";
        mStringRequest = NoHttp.createStringRequest(url, style);
        // Both timeouts are 30000 ms, or 30 seconds; uploadRequest sets neither and keeps the
        // library defaults.
        mStringRequest.setReadTimeout(30000);//超时时间是毫秒
        mStringRequest.setConnectTimeout(30000);
        // Null or empty params add nothing. Only GET and POST use them. GET adds each pair as a
        // request parameter. POST sends the whole map as one JSON body, so a map holding a with
        // value 1 is posted as {"a":"1"}. Any other method drops the params.
        if (params != null && params.size() > 0) {
            if (style.equals(RequestMethod.GET)) {
                mStringRequest.add(params);
            }
            if (style.equals(RequestMethod.POST)) {
                requestJson = JSON.toJSONString(params);
                mStringRequest.setDefineRequestBodyForJson(requestJson);
            }
        }
        if (headers != null && headers.size() > 0) {
            getHeaders(headers, mStringRequest);
        }
        // requestJson stays empty unless the POST branch ran, so the log shows the method, the
        // URL, a tab, and the JSON body when there is one.
        Logger.e(style + " ：" + url + "\t" + requestJson);
        // The what tag travels with the request and comes back unchanged in every
        // onResponseListener callback.
        CallServer.getRequestInstance().add(what, mStringRequest, onResponseListener);

    }


    /**
     * @param url      路径
     * @param style    请求方式
     * @param params   对象，get和post， get是拼接在url上的，post是存入mStringRequest的setDefineRequestBodyForJson里面的
     * @param headers  请求头
     * @param what     标记
     */
    public void uploadRequest(String url, RequestMethod style, Map<String, String> params, Map<String, String> headers, int what) {
        // Same flow as stringRequest, but with no timeouts and no log line.
        mStringRequest = NoHttp.createStringRequest(url, style);
        if (params != null && params.size() > 0) {
            if (style.equals(RequestMethod.GET)) {
                mStringRequest.add(params);
            }
            if (style.equals(RequestMethod.POST)) {
                mStringRequest.setDefineRequestBodyForJson(JSON.toJSONString(params));
            }
        }
        if (headers != null && headers.size() > 0) {
            getHeaders(headers, mStringRequest);
        }
        CallServer.getRequestInstance().add(what, mStringRequest, onResponseListener);
    }


    /**
     * @param url         路径
     * @param style       请求方式
     * @param fileFolder  保存fileName的文件夹路径
     * @param fileName    需要保存的文件名
     * @param isRange     是否可以断点续传
     * @param isDelete0ld 是否删除旧文件
     * @param what        标记
     */
    public DownloadRequest downloadRequest(String url, RequestMethod style, String fileFolder, String fileName, boolean isRange, boolean isDelete0ld, int what) {

        // isRange and isDelete0ld go straight to NoHttp; this class does not read them.
        mDownloadRequest = NoHttp.createDownloadRequest(url, style, fileFolder, fileName, isRange, isDelete0ld);
        CallServer.getDownloadInstance().add(what, mDownloadRequest, onDownloadListener);
        // Returning the request gives the caller its own handle on this download, since the field
        // is replaced by the next call.
        return mDownloadRequest;
    }

    /**
     * Adds every map entry to the request as a header; despite its name it returns nothing and
     * only changes request.
     */
    private void getHeaders(Map<String, String> params, Request<String> request) {
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> e : entries) {
            request.addHeader(e.getKey().toString(), e.getValue().toString());
        }
    }

    /**
     * Forwards each download event to mIDownLoad with the same what tag; only onStart adds data,
     * namely the current mDownloadRequest.
     */
    public DownloadListener onDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            mIDownLoad.onDownloadError(what, exception);
        }

        /**
         * @param what       标记
         * @param isResume   是否断点续传
         * @param rangeSize  已经下载完的文件大小
         * @param headers    返回的响应头
         * @param allCount   文件总大小
         */
        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            mIDownLoad.onDownloadStart(mDownloadRequest, what, isResume, rangeSize, headers, allCount);
        }

        /**
         * @param what         标记
         * @param progress     进度
         * @param fileCount    文件总大小
         */
        @Override
        public void onProgress(int what, int progress, long fileCount) {
            mIDownLoad.onDownloadProgress(what, progress, fileCount);
        }

        /**
         * @param what     标记
         * @param filePath 下载完成后的文件路径
         */
        @Override
        public void onFinish(int what, String filePath) {
            mIDownLoad.onDownloadFinish(what, filePath);
        }

        /**
         * @param what  标记
         */
        @Override
        public void onCancel(int what) {
            mIDownLoad.onDownloadCancel(what);
        }
    };

    public OnResponseListener onResponseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
            mINoHttp.onRequstStart(what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Logger.json pretty-prints the body; if it throws, the body is logged as plain text,
            // and the success is forwarded in either case.
            try {
                Logger.json(response.get());
            } catch (Exception e) {
                Logger.e(response.get());
            }
            mINoHttp.onRequstSucceed(what, response);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Picks a user-facing Chinese message from the exception's class, testing the types in
            // this order. Any other type gets the unknown-error text. The caller receives only
            // this message, not the exception.
            String error_message;
            Exception exception = response.getException();
            if (exception instanceof NetworkError) {// 网络不好
                error_message = "请检查网络";
            } else if (exception instanceof TimeoutError) {// 请求超时
                error_message = "请求超时，网络不好或者服务器不稳定";
            } else if (exception instanceof UnKnownHostError) {// 找不到服务器
                error_message = "未发现指定服务器，请切换网络后重试";
            } else if (exception instanceof URLError) {// URL是错的
                error_message = "URL错误";
            } else if (exception instanceof NotFoundCacheError) {
                error_message = "没有找到缓存";
            } else if (exception instanceof ProtocolException) {
                error_message = "系统不支持的请求方法";
            } else if (exception instanceof ParseError) {
                error_message = "解析数据时发生错误";
            } else {
                error_message = "未知错误";
            }
            // The NoHttp Logger is written out in full because the imported Logger is the
            // orhanobut one; only this log line gets the raw exception message.
            com.yolanda.nohttp.Logger.e("错误：" + exception.getMessage());
            mINoHttp.onRequstFailed(what, error_message);
        }

        @Override
        public void onFinish(int what) {
            mINoHttp.onRequstFinish(what);
        }
    };
}
