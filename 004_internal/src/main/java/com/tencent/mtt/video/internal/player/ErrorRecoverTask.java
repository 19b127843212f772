package com.tencent.mtt.video.internal.player;

/**
 * Opening the stream failed: the failure goes through the player's error path (fallback or error report).
 */
class ErrorRecoverTask implements Runnable {

	final H5VideoPlayer player;

	ErrorRecoverTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.onError(this.player.mPlayer, 1, -1004);
	}
}
