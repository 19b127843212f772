package com.tencent.mtt.video.browser.export.wc;

/**
 * What the host browser offers the cache tasks: its HTTP stack and the free space of a folder.
 */
public interface IQQBrowserContext {

    /**
     * A downloader for url from byte from to byte to (-1 = to the end); jumpUrl, when known, is
     * the address url was redirected to before and is asked instead.
     */
    IHttpDownloader createDownloader(String url, String jumpUrl, long from, long to);

    /** Free bytes on the storage holding dir. */
    long getDownloadSdcardFreeSpace(String dir);
}
