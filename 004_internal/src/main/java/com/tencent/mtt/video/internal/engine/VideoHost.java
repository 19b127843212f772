package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

/**
 * What the embedding browser or web engine core offers the players: storage, cookies, user agent,
 * page sniffing, opening URLs and its own preferences. VideoManager hands it out; the host sets it
 * with VideoManager.init.
 */
public interface VideoHost {

	String getVideoCacheDir();

	String getUa();

	String getCookie(String url, boolean privateBrowsing);

	/** One of the full-screen modes 102, 104, 105. */
	int getDefaultFullscreenMode();

	String getLocalIp();

	boolean checkCanSwitchScreen();

	boolean isCanAttachVideoToWebView(IH5VideoProxy proxy);

	boolean isEnableLoadImage();

	boolean isNightMode();

	boolean isPlayerInMyVideo(Object hostObject);

	boolean isUrlInBackList(String pageUrl, String videoUrl);

	void matchEpisodeInfo(H5VideoInfo videoInfo);

	void onPlayerFullScreen();

	void onVideoCanNotSupport(String videoUrl);

	void openUrl(String url, boolean newWindow);

	void play(H5VideoInfo videoInfo);

	void reqSwitchProxy(H5VideoPlayer player, H5VideoInfo videoInfo);

	void showToast(String text, int duration);

	/** Looks for the video streams of the page at url and answers through observer.onSniffCompleted. */
	void sniffHtml5Video(String url, int definition, ISnifferObserver observer);

	void switchMttProxy(H5VideoEpisodeInfo episode);

	/** The host's HTTP stack the video caches download through. */
	IQQBrowserContext getBrowserContext();
}
