package com.tencent.mtt.video.browser.export.wc;

/**
 * The engine's keeper of cache tasks, as the video manager hands it out.
 */
public interface IWonderCacheTaskMgr {
}
