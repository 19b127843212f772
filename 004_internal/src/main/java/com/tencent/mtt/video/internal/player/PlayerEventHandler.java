/*
 * Runs episode logic for one EpisodeManager on the looper it is given, mapping each message code
 * to a manager call. Codes 5 and 6 always leave the manager in idleState. Code 7 stores a next
 * episode and refreshes the player. msgPlayEpisode switches episodes. Code 5 without an episode
 * builds an H5VideoInfo from the player's page and video and runs an EpisodeQueryTask on
 * VideoTaskExecutor.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;

class PlayerEventHandler extends Handler {
	
	final EpisodeManager manager;
	
	PlayerEventHandler(EpisodeManager episodeMgr, Looper looper) {
		super(looper);
		this.manager = episodeMgr;
	}
	
	@Override
	public void handleMessage(final Message msg) 
	{
		// The fixed codes are tested before the manager's msgPlayCurrent, msgPlayEpisode and
		// msgEpisodeInfo fields. If one of those fields held 0, 1 or 5 to 8, the fixed branch
		// would take the message first.
		if(msg.what == 8)
		{
			manager.handleRefresh();
		}
		
		else if(msg.what == 7)
		{
			if(msg.obj instanceof H5VideoEpisodeInfo) {
				manager.nextEpisode = (H5VideoEpisodeInfo)msg.obj;
			}
			// A code 7 without an episode object still notifies if an earlier next episode is
			// kept; nothing is notified after the player is released.
			if(manager.nextEpisode != null && !manager.player.isReleased()) {
				manager.player.notifyState();
			}
		}
		
		else if(msg.what == 6)
		{
			manager.handleEpisodeMessage(msg);
			manager.updateState(manager.idleState);
		}
		
		else if(msg.what == 5)
		{
			if(msg.obj instanceof H5VideoEpisodeInfo) {
				manager.handleEpisodeMessage(msg);
			}
			/** 没有剧集信息时，按当前视频信息查询 */
			else {
				manager.player.updateTitle();
				final H5VideoInfo videoInfo = new H5VideoInfo();
				videoInfo.mWebTitle = manager.player.getTitle();
				videoInfo.mWebUrl = manager.player.getWebUrl();
				final H5VideoInfo currentVideo = manager.player.getVideoInfo();
				videoInfo.mFromWhere = null != currentVideo ? currentVideo.mFromWhere : 0;
				if(currentVideo != null) {
					videoInfo.mMimeType = currentVideo.mMimeType;
				}
				videoInfo.mVideoUrl = manager.player.getVideoUrl();
				// Live streams are always queried as crossed, whatever the manager's flag says.
				final boolean crossed = manager.crossed || (manager.player.isLiveStreaming());
				final String url = manager.currentUrl;
				VideoTaskExecutor.getInstance().execute(new EpisodeQueryTask(this, videoInfo, url, crossed));
			}
			manager.updateState(manager.idleState);
		}
		
		else if(msg.what == manager.msgPlayCurrent)
		{
			manager.player.onPlayStateChanged(208, 0);
		}
		else if(msg.what == manager.msgPlayEpisode)
		{
			if(msg.obj instanceof H5VideoEpisodeInfo)
			{
				H5VideoEpisodeInfo episode = (H5VideoEpisodeInfo)msg.obj;
				
				// An episode whose drama id maps to source 14 is reported as a download failure
				// for its web URL instead of being played.
				if(VideoDbUtils.getSrcFromDramaId(episode.mDramaId) == 14) {
					manager.player.onDownloadFail(episode.mWebUrl);
				}
				else {
					manager.player.switchEpisode(episode, false);
				}
				
			}
		}
		
		else if(msg.what == manager.msgEpisodeInfo)
		{
			manager.handleEpisodeMessage(msg);
		}
		
		else if(msg.what == 0)
		{
			manager.requestEpisode();
		}
		
		else if(msg.what == 1)
		{
			manager.refreshEpisode(manager, true);
		}
	}
	
}
