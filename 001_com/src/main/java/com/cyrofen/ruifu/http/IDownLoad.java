package com.cyrofen.ruifu.http;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadRequest;

/**
 * Receives the download events that NoHttpManage relays from its DownloadListener. Only
 * onDownloadStart also gets the DownloadRequest, so the receiver can keep or cancel it.
 */
public interface IDownLoad {

    /**
     * @param what       标记
     * @param isResume   是否断点续传
     * @param rangeSize  已经下载完的文件大小
     * @param headers    返回的响应头
     * @param allCount   文件总大小
     */
    void onDownloadStart(DownloadRequest downloadRequest, int what, boolean isResume, long rangeSize, Headers headers, long allCount);

    /**
     * @param what         标记
     * @param progress     进度
     * @param fileCount    文件总大小
     */
    void onDownloadProgress(int what, int progress, long fileCount);

    /**
     * @param what     标记
     * @param filePath 下载完成后的文件路径
     */
    void onDownloadFinish(int what, String filePath);

    /**
     * @param what     标记
     * @param exception 下载异常信息
     */
    void onDownloadError(int what, Exception exception);

    /**
     * @param what  标记
     */
    void onDownloadCancel(int what);
}
