package com.tencent.mtt.video.internal.player;

/**
 * The stream is being kept in a file cache: the player marks the cached playback as ready.
 */
class FileCacheTask implements Runnable {

	final H5VideoPlayer player;

	FileCacheTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.onCachedPlaybackReady();
	}
}
