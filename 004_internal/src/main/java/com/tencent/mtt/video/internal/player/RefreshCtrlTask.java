package com.tencent.mtt.video.internal.player;

/**
 * Brings the controls up to date with the player's state.
 */
class RefreshCtrlTask implements Runnable {

	final H5VideoPlayer player;

	RefreshCtrlTask(H5VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.notifyState();
	}
}
