package com.tencent.mtt.video.internal.player;

import android.text.TextUtils;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.cache.VideoCacheLoader;

/**
 * Starts loading a page video into the cache before it is played. A loader for another URL
 * (resolvedUrl) is let go first.
 */
class PreloadTask implements Runnable {

	final H5VideoPlayer player;
	final String resolvedUrl;
	final H5VideoInfo info;

	PreloadTask(H5VideoPlayer player, String resolvedUrl, H5VideoInfo info) {
		this.player = player;
		this.resolvedUrl = resolvedUrl;
		this.info = info;
	}

	@Override
	public void run() {
		if (this.info == null || TextUtils.isEmpty(this.info.mVideoUrl))
			return;
		VideoCacheLoader old = this.player.urlLoader;
		if (old != null) {
			if (TextUtils.equals(this.resolvedUrl, this.info.mVideoUrl) && old.getCacheState() != -1)
				return;
			old.cancel();
		}
		VideoCacheLoader loader = new VideoCacheLoader(this.info.mVideoUrl, this.info.mUA,
				this.info.mPrivateBrowsingEnabled);
		this.player.urlLoader = loader;
		loader.start();
	}
}
