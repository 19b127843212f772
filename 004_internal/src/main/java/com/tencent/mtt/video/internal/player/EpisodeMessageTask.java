/*
 * When run, finds the episode named by the request body's sub id and drama id. If it is found, it
 * is sent to the manager's handler with what set to msgPlayEpisode.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Message;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

class EpisodeMessageTask implements Runnable {
	
	final EpisodeManager manager;
	
	EpisodeMessageTask(EpisodeManager episodeMgr) {
		this.manager = episodeMgr;
	}
	
	@Override
	public void run() 
	{
		H5VideoEpisodeInfo episodeFromDb = manager.findEpisode(manager.getReqBody().mRequestSubId, manager.getReqBody().mDramaId);
		if(episodeFromDb != null) {
			final Message msg = manager.handler.obtainMessage();
			msg.obj = episodeFromDb;
			msg.what = manager.msgPlayEpisode;
			manager.handler.sendMessage(msg);
		}
	}
}
