package com.tencent.mtt.video.internal.player;

import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * Looks for the episode of a video that came without one: by the page URL, then the video URL,
 * then the given url. The answer (or null) goes back as message 6.
 */
class EpisodeQueryTask implements Runnable {

	final PlayerEventHandler handler;
	final H5VideoInfo videoInfo;
	final String url;
	final boolean crossed;

	EpisodeQueryTask(PlayerEventHandler handler, H5VideoInfo videoInfo, String url, boolean crossed) {
		this.handler = handler;
		this.videoInfo = videoInfo;
		this.url = url;
		this.crossed = crossed;
	}

	@Override
	public void run() {
		H5VideoEpisodeInfo found = null;
		String[] keys = { this.videoInfo != null ? this.videoInfo.mWebUrl : null,
				this.videoInfo != null ? this.videoInfo.mVideoUrl : null, this.url };
		for (String key : keys) {
			if (found == null && !TextUtils.isEmpty(key))
				found = VideoManager.getInstance().getH5VideoDataManager().getEpisodeByUrl(key);
		}
		if (found != null && this.videoInfo != null && TextUtils.isEmpty(found.mTitle))
			found.mTitle = this.videoInfo.mWebTitle;
		this.handler.obtainMessage(6, found).sendToTarget();
	}
}
