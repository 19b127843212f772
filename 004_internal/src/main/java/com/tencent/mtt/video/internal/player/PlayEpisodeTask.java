package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

/**
 * Plays an episode on the handler, after the layout was reset.
 */
class PlayEpisodeTask implements Runnable {

	final H5VideoPlayer player;

	final H5VideoEpisodeInfo episode;

	PlayEpisodeTask(H5VideoPlayer player, H5VideoEpisodeInfo episode) {
		this.player = player;
		this.episode = episode;
	}

	@Override
	public void run() {
		if (!this.player.isReleased())
			this.player.playEpisode(this.episode);
	}
}
