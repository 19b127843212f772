/*
 * Builds and keeps one QImageCache per name in a static map, and supplies the per-name settings
 * used to build it. Settings are looked up in the cacheProps table under keys of the form
 * "cache.<name><suffix>", and a missing key falls back to the class defaults; the static block
 * fills entries only for the qimage name. The qimage memory-tier limit is computed once, from the
 * heap ceiling and the screen's shorter side, on the first call to getCache or getL1MaxSize, so
 * only that first call's Context matters. The remaining methods walk the held caches to drop one
 * by name, clear their disk tiers or shrink their memory tiers.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCacheFactory {

	/**
	 * Live caches by name; read and changed only inside the class-synchronized static methods.
	 */
	static Map<String, QCache> caches = new HashMap<String, QCache>();

	public static final String CACHE_QIMAGE = "qimage";

	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;
	public static final long KILO = 1024;
	public static final long MILLION = KILO * KILO;

	// L1 默认为开启
	public static final long DEFAULT_L1_ENABLE = 1;
	// 默认2M
	public static final long DEFAULT_L1_MAX_SIZE = 2 * MILLION;

	// L2 默认为开启
	public static final long DEFAULT_L2_ENABLE = 1;

	public static final long DEFAULT_L2_RAWDATA_SIZE = 0;
	public static final long DEFAULT_L2_MAX_SIZE = FileUtils.hasSDcard() ? (10 * MILLION) : (5 * MILLION);

	public static final long DEFAULT_L2_MAX_LIFETIME = WEEK;

	public static boolean mIsL1sizeInit = false;

	/**
	 * Guards the one-time memory-limit computation; mIsL1sizeInit records that it has run.
	 */
	public static Object mLock = new Object();

	// 预置的Cache属性
	static final Map<String, Long> cacheProps = new HashMap<String, Long>();

	static {
		cacheProps.put("cache." + CACHE_QIMAGE + ".l1enable", DEFAULT_L1_ENABLE);
		cacheProps.put("cache." + CACHE_QIMAGE + ".l2enable", DEFAULT_L2_ENABLE);
		cacheProps.put("cache." + CACHE_QIMAGE + ".l2rawdatasize", DEFAULT_L1_MAX_SIZE);
		// The qimage disk limit is set to 10M here, so for that name it replaces
		// DEFAULT_L2_MAX_SIZE whether or not an SD card is present.
		cacheProps.put("cache." + CACHE_QIMAGE + ".l2size", 10 * MILLION);
		cacheProps.put("cache." + CACHE_QIMAGE + ".l2lifetime", 3 * DAY);
	}

	QCacheFactory() {

	}

	/**
	 * Picks a memory-tier limit from the heap ceiling in whole megabytes and the shorter screen
	 * side. Example: a 256M heap on a 1080x1920 screen gives 32M; a 128M heap on 720x1280 gives
	 * 14M; a 64M heap gives 7M on any screen; under 40M it is 4M. A heap over 90M on a screen
	 * narrower than 720 falls through to 7M.
	 */
	static long getMemCacheUpper(Context ctx) {

		int memSize = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));

		int wh = GdiMeasureImpl.getScreenWidth(ctx);
		int hi = GdiMeasureImpl.getScreenHeight(ctx);

		int s = Math.min(wh, hi);

		// 大于90M的就返回大值
		if (memSize > 90) {
			if (s >= 1080 && memSize > 180)
				return 32 * QCacheFactory.MILLION;
			if (s >= 720)
				return 14 * QCacheFactory.MILLION;
		}
		if (memSize >= 40)
			return 7 * QCacheFactory.MILLION;
		return 4 * QCacheFactory.MILLION;
	}

	/**
	 * Joins name and suffix into a table key, so "qimage" with ".l2size" looks up
	 * "cache.qimage.l2size"; a missing key yields dft.
	 */
	static long getCacheProperty(String name, String prop, long dft) {
		String systemname = "cache." + name + prop;
		Long l = cacheProps.get(systemname);
		return l != null ? l : dft;
	}

	public static long getL1Enable(String name) {
		return getCacheProperty(name, ".l1enable", DEFAULT_L1_ENABLE);
	}

	public static long getL1MaxSize(Context ctx, String name) {

		synchronized (mLock) {
			// Runs once per process; later calls skip it.
			if (!mIsL1sizeInit) {
				// The computed limit is stored only under the qimage key, so other names get
				// DEFAULT_L1_MAX_SIZE.
				cacheProps.put("cache." + CACHE_QIMAGE + ".l1size", getMemCacheUpper(ctx));
				mIsL1sizeInit = true;
			}
		}

		return getCacheProperty(name, ".l1size", DEFAULT_L1_MAX_SIZE);
	}

	public static long getL2Enable(String name) {
		return getCacheProperty(name, ".l2enable", DEFAULT_L2_ENABLE);
	}

	public static long getL2RawDataSize(String name) {
		return getCacheProperty(name, ".l2rawdatasize", DEFAULT_L2_RAWDATA_SIZE);
	}

	public static long getL2MaxSize(String name) {
		return getCacheProperty(name, ".l2size", DEFAULT_L2_MAX_SIZE);
	}

	public static long getL2MaxLifetime(String name) {
		return getCacheProperty(name, ".l2lifetime", DEFAULT_L2_MAX_LIFETIME);
	}

	public static synchronized QCache[] getAllCaches() {
		List<QCache> cs = new ArrayList<QCache>();
		for (QCache c : caches.values()) {
			cs.add(c);
		}
		return cs.toArray(new QCache[cs.size()]);
	}

	/**
	 * Returns the held cache for name, or builds one from its settings and keeps it, so repeated
	 * calls with one name share an instance.
	 */
	public static synchronized QCache getCache(Context ctx, String name) {

		synchronized (mLock) {
			if (!mIsL1sizeInit) {
				cacheProps.put("cache." + CACHE_QIMAGE + ".l1size", getMemCacheUpper(ctx));
				mIsL1sizeInit = true;
			}
		}

		QCache c = caches.get(name);
		if (c != null)
			return c;

		// 创建QCache
		long l1enable = getL1Enable(name);
		long l1size = getL1MaxSize(ctx, name);
		long l2enable = getL2Enable(name);
		long rawdatasize = getL2RawDataSize(name);
		long l2size = getL2MaxSize(name);
		long l2lifetime = getL2MaxLifetime(name);

		// Every name gets a QImageCache; a tier whose enable value is 0 is left unbuilt.
		c = new QImageCache(name).enableL1(l1enable, l1size).enableL2(ctx, l2enable, rawdatasize, l2size, l2lifetime);
		caches.put(name, c);

		return c;
	}

	public static synchronized void destroyCache(String name) {
		// Taking it out of the map before clearing means a later getCache builds a fresh cache.
		QCache c = caches.remove(name);
		if (c != null) {
			c.clear();
		}
	}

	/**
	 * Empties the disk tier of each held cache; memory tiers are left as they are.
	 */
	public static synchronized void clearL2Caches() {
		for (String name : caches.keySet()) {
			QCache cache = caches.get(name);
			cache.clearL2Dir();
		}
	}

	/**
	 * Trims the memory tier of each held cache, the same step QImageCache takes after an
	 * OutOfMemoryError.
	 */
	public static synchronized void shrinkCaches() {
		for (String name : caches.keySet()) {
			QCache cache = caches.get(name);
			cache.shrinkCacheWhenOOM();
		}
	}

}
