/*
 * Stand-in for NoHttp's entry class (the NoHttp library is not served by any registry here):
 * creates the string and download requests that rest.RequestQueue and download.DownloadQueue
 * send with java.net.HttpURLConnection.
 */
package com.yolanda.nohttp;

import android.app.Application;

import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.StringRequest;

public class NoHttp {

    /**
     * Nothing to prepare: the queues open plain HttpURLConnections and keep no cache or cookies.
     */
    public static void initialize(Application application) {
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * @param isRange     resume a partial download of the same file with a Range header
     * @param isDeleteOld delete a finished file of the same name first; else that file is reported
     *                    as finished at once
     */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod requestMethod, String fileFolder,
                                                        String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, requestMethod, fileFolder, fileName, isRange, isDeleteOld);
    }
}
