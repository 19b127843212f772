/*
 * When run, resolves the current episode and posts it to the manager as episode info. It looks
 * first by the request body's sub id and drama id, then by URL. Once an episode is found, it
 * records the jump in the video data manager.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Message;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;

class EpisodeFetchTask implements Runnable {
	
	final EpisodeManager manager;
	
	final String url;
	
	EpisodeFetchTask(EpisodeManager episodeMgr, String url) {
		this.manager = episodeMgr;
		this.url = url;
	}
	
	@Override
	public void run() 
	{
		H5VideoEpisodeInfo episodeFromDb = null;
		
		if(episodeFromDb == null)
		{
			// A hit here goes straight to the manager's handler with msgEpisodeInfo, and the URL
			// lookup below is skipped.
			episodeFromDb = manager.findEpisode(manager.getReqBody().mRequestSubId, manager.getReqBody().mDramaId);
			if(episodeFromDb != null) {
				final Message msg = manager.handler.obtainMessage(manager.msgEpisodeInfo, episodeFromDb);
				msg.sendToTarget();
			}
		}
				
		if(episodeFromDb == null) {
			/** 按url查询，并更新界面 */
			episodeFromDb = manager.queryEpisodeByUrl(url);
			// postEpisode is called whatever the URL lookup returned, including null.
			manager.postEpisode(episodeFromDb, manager.msgEpisodeInfo);
		}
		
		if(episodeFromDb != null) {
			boolean crossed = !manager.player.isCrossed();
			/** 记录跳转情况 */
			VideoManager
				.getInstance()
				.getH5VideoDataManager()
				.recordEpisodeJump(episodeFromDb.mVideoId, episodeFromDb.mDramaId, episodeFromDb.mSubId, crossed);
		}
	}
}
