package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * Loads the start of a video into the cache before it is played (preload/prefetch). It owns the
 * URL's cache task with a low priority until the player takes over; getCacheState tells how far it
 * got: -1 nothing cached (no task or failed), 0 loading, 1 paused, 2 complete.
 */
public class VideoCacheLoader implements IWonderCacheTaskOwner {

	private final String url;
	private final String userAgent;
	private final boolean privateBrowsing;
	private String jumpUrl;
	private IWonderCacheTask task;
	private long downloaded;

	public VideoCacheLoader(String url, String userAgent, boolean privateBrowsing) {
		this.url = url;
		this.userAgent = userAgent;
		this.privateBrowsing = privateBrowsing;
	}

	public String getUrl() {
		return url;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public long getDownloadedSize() {
		return downloaded;
	}

	/** Starts loading url into the host's cache folder. */
	public boolean start() {
		WonderCacheManager mgr = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();
		String cacheDir = VideoManager.getInstance().getVideoHost() == null ? null
				: VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		task = mgr.getCacheTask(url, this, cacheDir, null);
		if (task == null)
			return false;
		if (task.getState() == IWonderCacheTask.TaskState.State_Pause && task instanceof BaseCacheTask)
			return ((BaseCacheTask) task).start();
		return true;
	}

	/** Lets the cache task go (it stops when no player owns it). */
	public void cancel() {
		if (task != null) {
			((WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr()).releaseTask(url, this);
			task = null;
		}
	}

	public int getCacheState() {
		if (task == null)
			return -1;
		switch (task.getState()) {
		case State_Downloading:
			return 0;
		case State_Pause:
		case State_Pause_NETWORKCHANGED:
			return 1;
		case State_Completed:
			return 2;
		default:
			return -1;
		}
	}

	@Override
	public boolean canMemoryCache() {
		return false;
	}

	@Override
	public String getJumpUrl(String url) {
		return jumpUrl;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public boolean getPrivateBrowsing(String referrer) {
		return privateBrowsing;
	}

	@Override
	public String getUA() {
		return userAgent;
	}

	@Override
	public boolean supportParallelDownload() {
		return false;
	}

	@Override
	public void onCacheCompletion(IWonderCacheTask task, long totalDownloaded, long totalSize, boolean hlsCacheFinished) {
		downloaded = totalDownloaded;
	}

	@Override
	public void onCacheError(IWonderCacheTask task, int errorCode, String errorMsg) {
	}

	@Override
	public void onCacheInfo(IWonderCacheTask task) {
		jumpUrl = task.getJumpUrl();
	}

	@Override
	public void onCacheProgress(IWonderCacheTask task, int progress, long totalDownloaded, int bufferedPercent) {
		downloaded = totalDownloaded;
	}
}
