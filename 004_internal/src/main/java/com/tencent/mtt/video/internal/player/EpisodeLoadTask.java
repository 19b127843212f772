/*
 * When run, looks the episode up by the manager's current URL and posts it as episode info; a miss
 * posts nothing.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

class EpisodeLoadTask implements Runnable {
	
	final EpisodeManager manager;
	
	EpisodeLoadTask(EpisodeManager episodeMgr) {
		this.manager = episodeMgr;
	}
	
	@Override
	public void run() {
		H5VideoEpisodeInfo episodeFromDb = manager.queryEpisodeByUrl(manager.currentUrl);
		if(episodeFromDb != null)
		{
			manager.postEpisode(episodeFromDb, manager.msgEpisodeInfo);
		}
	}
}
