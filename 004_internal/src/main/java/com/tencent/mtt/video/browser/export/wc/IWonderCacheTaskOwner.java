package com.tencent.mtt.video.browser.export.wc;

/**
 * One user of a cache task (a player, or a piece task owning its piece's download). Priority 0 is
 * the highest and activates the task.
 */
public interface IWonderCacheTaskOwner {

    boolean canMemoryCache();

    String getJumpUrl(String url);

    int getPriority();

    boolean getPrivateBrowsing(String referrer);

    String getUA();

    boolean supportParallelDownload();

    void onCacheCompletion(IWonderCacheTask task, long totalDownloaded, long totalSize, boolean hlsCacheFinished);

    void onCacheError(IWonderCacheTask task, int errorCode, String errorMsg);

    void onCacheInfo(IWonderCacheTask task);

    void onCacheProgress(IWonderCacheTask task, int progress, long totalDownloaded, int bufferedPercent);
}
