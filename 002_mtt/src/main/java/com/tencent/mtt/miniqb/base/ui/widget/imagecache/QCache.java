/*
 * Declares a cache that stores encoded bytes by key and hands back decoded images fitted to a
 * width and height, optionally cropped by a crop mode, through both levels or from memory alone,
 * along with clearing, shrinking under memory pressure, hit and miss counts, and limits.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.io.File;
import java.util.Collection;

/**
 * A named image cache: decoded images in memory (L1) over the encoded bytes on disk (L2).
 */
public interface QCache {
    void put(String key, byte[] bytes);

    QImage get(String key, int width, int height, boolean needCrop, int cropMode);

    QImage getFromL1(String key, int width, int height, boolean needCrop, int cropMode);

    void remove(String key);

    void clear();

    void shrinkCacheWhenOOM();

    void clearL1();

    void clearL2Dir();

    byte[] getRawData(String key);

    Collection<QImage> values();

    boolean containsKey(String key);

    String toString();

    void init();

    String getName();

    long getMaxNum();

    long getMaxSize();

    long getMaxLifetime();

    int getCacheSize();

    long getCacheHits();

    long getCacheMisses();

    File getQImageFile(String url);
}
