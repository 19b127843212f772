/*
 * When run, removes the cached data for one URL through the cache manager held by VideoManager;
 * the cast throws if that manager is not a WonderCacheManager.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.internal.cache.WonderCacheManager;
import com.tencent.mtt.video.internal.engine.VideoManager;

class WonderCacheTask implements Runnable {
	
	final H5VideoPlayer player;
	
	final String url;
	
	WonderCacheTask(H5VideoPlayer videoPlayer, String url) {
		this.player = videoPlayer;
		this.url = url;
	}
	
	@Override
	public void run() {
		((WonderCacheManager)VideoManager.getInstance().getWonderCacheMgr()).removeCache(url);
	}
}
