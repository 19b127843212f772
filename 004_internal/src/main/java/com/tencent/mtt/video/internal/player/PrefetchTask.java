package com.tencent.mtt.video.internal.player;

import android.text.TextUtils;

import com.tencent.mtt.video.internal.cache.VideoCacheLoader;

/**
 * Loads the preloaded URL again (after a network change, or when the player that took it over
 * keeps no cache of its own).
 */
class PrefetchTask implements Runnable {

	final H5VideoPlayer player;
	final String url;

	PrefetchTask(H5VideoPlayer player, String url) {
		this.player = player;
		this.url = url;
	}

	@Override
	public void run() {
		VideoCacheLoader loader = this.player.urlLoader;
		if (loader == null || !TextUtils.equals(loader.getUrl(), this.url))
			return;
		if (loader.getCacheState() == -1 || loader.getCacheState() == 1)
			loader.start();
	}
}
