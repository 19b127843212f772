package com.tencent.mtt.video.internal.player;

/**
 * Checks again, once the resumed activity has settled, whether playback may go on.
 */
class ResumeCheckTask implements Runnable {

	final H5VideoPlayer player;

	ResumeCheckTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.resumeIfAllowed();
	}
}
