/*
 * When run, hands the episode it was built with to the video data manager's saveEpisodeInfo with
 * the flag true; no null check is made, so a null episode is passed on as is.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;

class EpisodeSaveTask implements Runnable {
	
	final EpisodeManager manager;
	
	final H5VideoEpisodeInfo episodeInfo;
	
	EpisodeSaveTask(EpisodeManager episodeMgr, H5VideoEpisodeInfo episode) {
		this.manager = episodeMgr;
		this.episodeInfo = episode;
	}
	
	@Override
	public void run() {
		VideoManager
			.getInstance()
			.getH5VideoDataManager()
			.saveEpisodeInfo(episodeInfo, true);
	}
}
