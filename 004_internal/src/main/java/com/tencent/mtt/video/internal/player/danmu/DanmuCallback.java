package com.tencent.mtt.video.internal.player.danmu;

/** What the danmu layer needs from the controls: the playback position its comments follow. */
public interface DanmuCallback {
	int getCurrentPosition();

	boolean isFullscreen();
}
