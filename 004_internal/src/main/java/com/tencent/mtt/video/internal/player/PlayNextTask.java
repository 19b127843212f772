package com.tencent.mtt.video.internal.player;

/**
 * Posted while a local file plays and the lister has a next file: the controls are refreshed so they offer it.
 */
class PlayNextTask implements Runnable {

	final H5VideoPlayer player;

	PlayNextTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.notifyState();
	}
}
