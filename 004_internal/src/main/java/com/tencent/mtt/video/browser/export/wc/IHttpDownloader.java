package com.tencent.mtt.video.browser.export.wc;

import java.util.Map;

/**
 * The host's HTTP downloader for one URL from a start offset. Data, connection and end are reported
 * to the listener on the downloader's own thread.
 */
public interface IHttpDownloader {

    enum DownloaderState {
        IDLE, CONNECTING, CONNECTED, COMPLETED, FAILED, STOPPED
    }

    interface IHttpDownloaderListener {
        /** connectTime is the time the connection took in ms; -2 reports the time only. */
        void onConnected(IHttpDownloader downloader, long connectTime);

        void onDownloadCompleted(IHttpDownloader downloader);

        /** Returns the number of bytes accepted; -1 stops the download. */
        int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int length, long totalSize);

        void onError(IHttpDownloader downloader, int errorCode, String message);
    }

    /** The length of the answered range, -1 when the server gave none. */
    long getConentLength();

    DownloaderState getDownloadState();

    int getHttpCode();

    String getHttpHeader(String name);

    /** The URL the request was redirected to, null when it was not. */
    String getJumpUrl();

    void setCookie(String cookie);

    void setHttpHeaders(Map<String, String> headers);

    void setListener(IHttpDownloaderListener listener);

    void setPrivateBrowsing(boolean privateBrowsing);

    void setUa(String ua);

    void startDownload();

    void stop();
}
