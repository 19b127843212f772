/*
 * Single shared entry point to the image cache: one lazily created instance owns a QCache named
 * "qimage" from QCacheFactory and forwards calls to it. Most url-taking methods reject a null url
 * before delegating, returning null or false or doing nothing. clearAllCachesL2 and
 * shrinkCacheWhenOOM go to static QCacheFactory methods instead of this instance's cache.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.utils.BitmapUtils;

import java.io.File;

public class QImageManager {

    final static String TAG = "QImageManager";
    private static QImageManager mInstance = null;
	QCache cache;
	public static QImageManager getInstance() {
		if (mInstance == null) {
			mInstance = new QImageManager();
        }
        return mInstance;
    }

    private QImageManager() {
        // init runs here before any other use of cache, and the constructor only runs when
        // getInstance finds no instance yet.
        cache = QCacheFactory.getCache(BaseUiManager.getInstance().getHostActivity(), "qimage");
        cache.init();
    }

    /**
     * 存入原始数据
     */
    public void put(String url, byte[] value) {
        // Both url and value must be non-null; otherwise nothing is stored.
        if (url == null || value == null) {
            return;
        }

        cache.put(url, value);
    }

    /**
     * 移除指定url对应的缓存
     */
    public void rmCache(String url) {
        if (!TextUtils.isEmpty(url)) {
        	cache.remove(url);
        }
    }


    /**
     * 按控件大小获取url对应的图片.
     *
     * @param width  控件宽度
     * @param height 控件高度
     */
    public QImage get(String url, int width, int height) {
        // Defaults to cropping, with the normal crop mode from the overload below.
        return get(url, width, height, true);
    }

    public QImage get(String url, int width, int height, boolean needCrop) {
        return get(url, width, height, needCrop, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImage get(String url, int width, int height, boolean needCrop, int cropMode) {
        return url == null ? null : cache.get(url, width, height, needCrop, cropMode);
    }

    /**
     * Unlike get, this makes no null check; width and height are passed as zero, with cropping and
     * the normal mode.
     */
    public QImage getFromL1(String url) {
        return cache.getFromL1(url, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImage get(String url) {
        return get(url, 0, 0);
    }

    public QImage get(int resID) {
        String resUrl = "resource://id=" + resID;
        return cache.get(resUrl, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
    }

    /**
     * 获取图片原始byte[]数据
     */
    public byte[] getRawData(String url) {
        return url == null ? null : cache.getRawData(url);
    }

    /**
     * Only checks that an entry exists; a returned true may correspond to a broken image.
     */
    public boolean hasCached(String url) {
        return url == null ? false : cache.containsKey(url);
    }

    /**
     * 清理L1 L2缓存.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * 清理所有存储在手机存储器中的L2缓存
     */
    public void clearAllCachesL2() {
        QCacheFactory.clearL2Caches();
    }

    /**
     * 当OOM异常出现，调用此接口以收缩缓存，释放部分内存
     */
    public void shrinkCacheWhenOOM() {
        QCacheFactory.shrinkCaches();
    }

    /**
     * 清理L1缓存.
     */
    public void clearL1() {
    	cache.clearL1();
    }
    /**
     * 清空L2缓存
     */
    public void clearL2Dir() {
    	cache.clearL2Dir();
    }
    /**
     * 获取QImage对应的file对象
     */
    public File getQImageFile(String url) {
        return url==null ? null : cache.getQImageFile(url);
    }
}
