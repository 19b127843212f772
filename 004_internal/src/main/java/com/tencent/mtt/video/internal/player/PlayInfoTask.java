package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * Plays a new video that play() put off until the layout was reset: the pending mark that kept
 * other starts out is cleared and the old video let go first.
 */
class PlayInfoTask implements Runnable {

	final H5VideoPlayer player;

	final H5VideoInfo info;

	PlayInfoTask(H5VideoPlayer player, H5VideoInfo info) {
		this.player = player;
		this.info = info;
	}

	@Override
	public void run() {
		this.player.pendingPlay = false;
		if (this.player.isReleased())
			return;
		// The old video is let go first, so play() takes the new one at once.
		this.player.resetState();
		this.player.play(this.info, 1);
	}
}
