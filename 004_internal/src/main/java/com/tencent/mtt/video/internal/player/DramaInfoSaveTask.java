/*
 * When run, saves a drama record for one episode through the shared video data manager, but only
 * if the episode is known and the player reports more than one video on the page.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;

class DramaInfoSaveTask implements Runnable {
	
	final EpisodeManager manager;
	
	final H5VideoEpisodeInfo episodeInfo;
	
	DramaInfoSaveTask(EpisodeManager episodeMgr, H5VideoEpisodeInfo episode) {
		this.manager = episodeMgr;
		this.episodeInfo = episode;
	}
	
	@Override
	public void run() 
	{
		final int videoCountOnPage = manager.player.getPageVideoCount();
		if(episodeInfo != null && videoCountOnPage > 1)
		{
			H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
			dramaInfo.mDramaId = episodeInfo.mDramaId;
			// Only the drama id is copied from the episode; the drama type is always the fixed
			// value 8.
			dramaInfo.mDramaType = 8;
			
			VideoManager
				.getInstance()
				.getH5VideoDataManager()
				.saveDramaInfo(dramaInfo);
		}
	}
}
