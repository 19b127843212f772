/*
 * Stand-in for the web engine core's compile-time download listener (an outside web engine): told
 * when a page asks for content the web view does not show itself.
 */
package com.tencent.smtt.export.external.interfaces;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);

    void onDownloadStart(String url, String method, byte[] postData, String userAgent,
            String contentDisposition, String mimetype, long contentLength, String referUrl,
            String urlBeforeRedirect);

    void onDownloadVideo(String url, long videoSize, int progress);
}
