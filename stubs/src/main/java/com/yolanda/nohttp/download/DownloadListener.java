/*
 * Stand-in for NoHttp's DownloadListener (the NoHttp library is not served by any registry
 * here). DownloadQueue calls it on the main thread.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  true when the server resumes a partial file
     * @param rangeSize bytes already in the partial file
     * @param allCount  whole file size, 0 when the server does not tell
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress  percent, 0-100
     * @param fileCount whole file size
     */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
