/*
 * When run, re-posts the given episode as episode info. If that episode has episodes in its drama,
 * it looks up the one whose sub id is one higher and posts it with code 7.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

/**
 * 获取下一集
 */
class NextEpisodeTask implements Runnable {
	
	final EpisodeManager manager;
	
	final H5VideoEpisodeInfo episodeInfo;
	
	final String url;
	
	NextEpisodeTask(EpisodeManager episodeMgr, H5VideoEpisodeInfo episode, String url) {
		this.manager = episodeMgr;
		this.episodeInfo = episode;
		this.url = url;
	}
	
	@Override
	public void run() 
	{
		H5VideoEpisodeInfo currEpisode = episodeInfo;
		if(currEpisode == null) {
			currEpisode = manager.queryEpisodeByUrl(url);
		}
		
		H5VideoEpisodeInfo episodeFromDb = null;
		
		if(episodeInfo != null)
		{
			/** 先更新本集 */
			manager.postEpisode(episodeInfo, manager.msgEpisodeInfo);
			
			/** 查找下一集 */
			if(currEpisode != null && currEpisode.hasEpisodes())
			{
				// Example: sub id 4 of drama D asks for sub id 5 of D; a miss posts nothing.
				episodeFromDb = manager.findEpisode(currEpisode.mSubId + 1, currEpisode.mDramaId);
			}
		}
			
		/** 有下一集 */
		if(episodeFromDb != null)
		{
			manager.postEpisode(episodeFromDb, 7);
		}
	}
}
