package com.tencent.mtt.video.internal.player;

/**
 * The page's surface texture arrived: the player can open or re-attach its display.
 */
class SurfaceReadyTask implements Runnable {

	final H5VideoPlayer player;

	SurfaceReadyTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		this.player.onPlayerReady();
	}
}
