package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

/**
 * The floating (lite) window player. open hands a video with its state to the host to go on in a
 * mode-103 window; show brings the player that is in the floating window back into view.
 */
public class LiteWndManager {

	private static LiteWndManager sInstance;

	public static synchronized LiteWndManager getInstance() {
		if (sInstance == null)
			sInstance = new LiteWndManager();
		return sInstance;
	}

	public void open(H5VideoInfo info) {
		if (info == null)
			return;
		info.mScreenMode = 103;
		VideoHost host = VideoManager.getInstance().getVideoHost();
		if (host != null)
			host.play(info);
	}

	public void show() {
		H5VideoPlayer player = VideoManager.getInstance().findPlayerInMode(103);
		if (player != null)
			player.showPlayer();
	}
}
