package com.tencent.mtt.video.internal.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps one cache task per URL for the players and preloaders: a piece task for piece playlists
 * ("yunbo://" or the pieces address), a file cache task when a cache folder is given, an
 * in-memory HTTP task otherwise. The downloads go through the host's HTTP stack (setBrowserContext).
 */
public class WonderCacheManager implements IWonderCacheTaskMgr {

	static final String PIECES_PREFIX = "http://pieces.example/";
	static final String YUNBO_PREFIX = "yunbo://";

	private final Context appContext;
	private IQQBrowserContext browserContext;
	private final HashMap<String, IWonderCacheTask> tasks = new HashMap<String, IWonderCacheTask>();

	public WonderCacheManager(Context appContext) {
		this.appContext = appContext;
	}

	public synchronized void setBrowserContext(IQQBrowserContext context) {
		this.browserContext = context;
	}

	/** The context set here, or else the video host's. */
	public synchronized IQQBrowserContext getBrowserContext() {
		if (browserContext == null) {
			com.tencent.mtt.video.internal.engine.VideoHost host = com.tencent.mtt.video.internal.engine.VideoManager
					.getInstance().getVideoHost();
			if (host != null)
				browserContext = host.getBrowserContext();
		}
		return browserContext;
	}

	/** The folder a URL's file cache lives in under cacheDir. */
	public static File getCacheFolder(String url, String cacheDir) {
		return new File(cacheDir, "." + Md5Utils.getMD5(url));
	}

	/**
	 * The task for url, made when there is none; owner is added to it (and becomes its master when
	 * it is the first). cacheDir and finalFile may be null for a memory-only task.
	 */
	public synchronized IWonderCacheTask getCacheTask(String url, IWonderCacheTaskOwner owner, String cacheDir,
			String finalFile) {
		if (TextUtils.isEmpty(url) || getBrowserContext() == null)
			return null;
		IWonderCacheTask task = tasks.get(url);
		if (task == null || task.getState() == IWonderCacheTask.TaskState.State_Stop) {
			if (url.startsWith(PIECES_PREFIX) || url.startsWith(YUNBO_PREFIX)) {
				task = new PieceCacheTask(browserContext, url);
			} else if (!TextUtils.isEmpty(cacheDir)) {
				task = new MediaCacheTask(browserContext, url, finalFile, cacheDir);
			} else {
				task = new HttpCacheTask(browserContext, url);
			}
			tasks.put(url, task);
			if (owner != null)
				task.setAsMaster(owner);
		} else if (owner != null) {
			task.addOwner(owner);
		}
		return task;
	}

	public synchronized IWonderCacheTask findTask(String url) {
		return url == null ? null : tasks.get(url);
	}

	/** Takes owner off url's task; the task stops and is forgotten when its last owner goes. */
	public void releaseTask(String url, IWonderCacheTaskOwner owner) {
		IWonderCacheTask task;
		synchronized (this) {
			task = tasks.get(url);
		}
		if (task != null && task.stop(owner)) {
			synchronized (this) {
				if (tasks.get(url) == task)
					tasks.remove(url);
			}
		}
	}

	/** Stops url's task and deletes what it cached in the host's cache folder. */
	public void removeCache(String url) {
		if (TextUtils.isEmpty(url))
			return;
		IWonderCacheTask task;
		synchronized (this) {
			task = tasks.remove(url);
		}
		if (task != null)
			task.stop();
		String cacheDir = getHostCacheDir();
		if (!TextUtils.isEmpty(cacheDir))
			FileUtils.deleteQuietly(getCacheFolder(url, cacheDir));
	}

	/**
	 * Moves url's cache folder from fromDir to toDir so a player there can go on from it; pos is
	 * where playback stood (kept in the moved config).
	 */
	public boolean moveCache(String url, String fromDir, String toDir, long pos) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fromDir) || TextUtils.isEmpty(toDir))
			return false;
		File from = getCacheFolder(url, fromDir);
		if (!from.exists())
			return false;
		File to = getCacheFolder(url, toDir);
		if (to.exists())
			FileUtils.deleteQuietly(to);
		File parent = to.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		boolean moved = from.renameTo(to);
		if (moved && pos >= 0) {
			File cfgFile = new File(to, "config.dat");
			CacheConfig cfg = CacheConfig.loadFromFile(cfgFile);
			if (cfg != null) {
				cfg.bufferPos = (int) Math.min(Integer.MAX_VALUE, pos);
				cfg.saveToFile(cfgFile);
			}
		}
		return moved;
	}

	String getHostCacheDir() {
		com.tencent.mtt.video.internal.engine.VideoHost host = com.tencent.mtt.video.internal.engine.VideoManager
				.getInstance().getVideoHost();
		return host == null ? null : host.getVideoCacheDir();
	}
}
