package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * Plays a live channel on the handler, after the layout was reset.
 */
class PlayLiveTask implements Runnable {

	final H5VideoPlayer player;

	final H5VideoInfo info;

	PlayLiveTask(H5VideoPlayer player, H5VideoInfo info) {
		this.player = player;
		this.info = info;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.play(this.info, 1);
	}
}
