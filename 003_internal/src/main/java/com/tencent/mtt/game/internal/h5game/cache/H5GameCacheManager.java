/*
 * Maps a game's absolute resource paths onto files in a per-package cache folder on external
 * storage. A file is served only when its relative path is in that package's allowed set. A caller
 * first registers root prefixes with setResourceRoot and allowed paths with updatePathSet or
 * dropPath. Then loadResource strips a matching root through getRelativePath, and
 * loadLocalResource drops any query string and checks that the file exists and that
 * canUseCacheForPath allows it. The two maps live on the shared singleton and are read and written
 * only inside synchronized methods.
 */
package com.tencent.mtt.game.internal.h5game.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.game.export.utils.GamePathUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class H5GameCacheManager {
	/**
	 * Both root folders are resolved once, when the class loads, from the application context.
	 */
	private static final String sdcardRootFolder = GamePathUtils
			.getRootGamePathInSdcard(GameStaticUtils.getApplicationContext());
	private static final String dataRootFolder = GamePathUtils
			.getRootGamePathInData(GameStaticUtils.getApplicationContext());

	/**
	 * Package name mapped to its root prefixes, kept in registration order.
	 */
	private Map<String, List<String>> resourceRoots = new HashMap<String, List<String>>();
	/**
	 * Package name mapped to the relative, query-free paths that may be served from the cache.
	 */
	private Map<String, Set<String>> pathSets = new HashMap<String, Set<String>>();

	private static H5GameCacheManager instance = null;

	/**
	 * The millisecond timestamp gives calls made at different times different folders, e.g. "pkg"
	 * at 1234 gives dataRoot + "h5cache/pkg_tmp1234/".
	 */
	public static String getTempJsonFolder(String bundlePkgName) {
		return dataRootFolder + "h5cache" + "/" + bundlePkgName + "_tmp"
				+ System.currentTimeMillis() + "/";
	}

	public static String getTempResFolder(String bundlePkgName) {
		return sdcardRootFolder + "h5cache" + "/" + bundlePkgName + "_tmp"
				+ System.currentTimeMillis() + "/";
	}

	public static String getSdcardCacheFolder(String bundlePkgName) {
		// Runs on every call, creating the h5cache folder and its .nomedia entry if they are
		// missing.
		File file = new File(sdcardRootFolder + "h5cache" + "/.nomedia");
		if (!file.exists()) {
			file.mkdirs();
		}
		return sdcardRootFolder + "h5cache" + "/" + bundlePkgName + "/";
	}

	public static String getDataCacheFolder(String bundlePkgName) {
		return dataRootFolder + "h5cache" + "/" + bundlePkgName + "/";
	}

	public static String getZipDownloadFolder() {
		return sdcardRootFolder + "h5cache" + "/" + "h5cache_update" + "/";
	}

	public synchronized void setResourceRoot(String bundlePkgName,
			ArrayList<String> resourceRoot) {
		// A null or empty list is ignored, so earlier roots for the package stay in place.
		// Otherwise the list is copied and replaces them.
		if (resourceRoot != null && !resourceRoot.isEmpty()) {
			List<String> roots = new ArrayList<String>();
			roots.addAll(resourceRoot);
			resourceRoots.put(bundlePkgName, roots);
		}
	}

	private synchronized String getRelativePath(String bundlePkgName,
			String absPath) {
		List<String> roots = null;
		if (resourceRoots.containsKey(bundlePkgName)) {
			roots = resourceRoots.get(bundlePkgName);
		}
		if (roots != null && !roots.isEmpty()) {
			for (String root : roots) {
				if (absPath.startsWith(root)) {
					String relPath = absPath.substring(root.length());

					if (relPath.startsWith("/")) {
						relPath = relPath.substring(1);
					}
					return relPath;
				}
			}
		}
		// An empty result means no root matched, and loadResource treats it as a cache miss.
		return "";
	}

	/**
	 * Lazily creates the one shared instance under the class lock, so concurrent first calls still
	 * get the same object.
	 */
	public static H5GameCacheManager getInstance() {
		synchronized (H5GameCacheManager.class) {
			if (instance == null) {
				instance = new H5GameCacheManager();
			}
			return instance;
		}
	}

	/**
	 * Returns null for a null or empty path or package name, or when no registered root matches.
	 */
	public File loadResource(String absPath, String bundlePkgName) {
		File resFile = null;
		if (absPath != null && absPath.length() > 0) {
			if (bundlePkgName != null && bundlePkgName.length() > 0) {
				String relPath = getRelativePath(bundlePkgName, absPath);
				if (!TextUtils.isEmpty(relPath)) {
					resFile = loadLocalResource(bundlePkgName, relPath);
				}
			}
		}
		return resFile;
	}

	/**
	 * True only when the package has a set and that set holds exactly this path.
	 */
	public synchronized boolean canUseCacheForPath(String bundlePkgName, String path) {
		boolean result = false;
		if (!pathSets.containsKey(bundlePkgName)) {
			result = false;
		} else {
			Set<String> set = pathSets.get(bundlePkgName);
			if (set == null) {
				return false;
			} else {
				return set.contains(path);
			}
		}
		return result;
	}

	/**
	 * Does nothing for a package that has never been registered.
	 */
	public synchronized void dropPath(String key, Set<String> set) {
		if (pathSets.containsKey((key))) {
			if (pathSets.get(key) != null) {
				pathSets.get(key).removeAll(set);
			}
		}
	}

	/**
	 * Adds to the existing set. An unknown package gets a new copy, so later changes to the
	 * caller's set are not seen.
	 */
	public synchronized void updatePathSet(String key, Set<String> set) {
		if (pathSets.containsKey(key) && pathSets.get(key) != null) {
			pathSets.get(key).addAll(set);
		} else {
			Set<String> set_ = new HashSet<String>();
			set_.addAll(set);
			pathSets.put(key, set_);
		}
	}

	public File loadLocalResource(String bundlePkgName, String path) {
		File file = null;
		// strip the query string
		final String filePath = "?";
		int pos = path.indexOf(filePath);
		// The check is pos > 0, so a "?" at index 0 is kept. For example, "a.js?v=2" becomes
		// "a.js".
		if (pos > 0) {
			String path_ = path.substring(0, pos);
			path = path_;
		}

		// The path without its query is used both to build the file path and to look up the
		// allowed set, so registered paths must carry no query.
		String targetPath = getSdcardCacheFolder(bundlePkgName) + path;
		file = new File(targetPath);
		if (file.exists() && file.isFile()
				&& canUseCacheForPath(bundlePkgName, path)) {

		} else {
			file = null;
		}
		return file;
	}

	public void fetchResoucePackage(Context context, String jsonUrl,
			String jsonStr, int callID, GameCacheFetchListener listener) {
		// When no task is returned, nothing starts and the listener is not called here.
		H5GameResPackageTask task = H5GameResPackageTask.getTaskInstance(
				context, jsonUrl, jsonStr);
		if (task != null) {
			task.start(callID, listener);
		}
	}
}
