/*
 * Combines a memory tier of decoded images with a disk tier, each built only when enabled through
 * enableL1 and enableL2, which QCacheFactory chains after the constructor. Reads check memory
 * first and discard an entry decoded at a different size or crop mode, then decode from disk and
 * copy the result into memory. Writes go to disk when it is enabled and are decoded into memory
 * only when it is not. An OutOfMemoryError while decoding trims the memory tier and the call
 * yields nothing.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.QImageParams;

import java.io.File;
import java.util.Collection;

public class QImageCache implements QCache {

    static final String TAG="QImageCache";

    String mName;

    boolean mL1Enable;

    QImageL1Cache mL1cache;

    boolean mL2Enable;
    QImageL2Cache mL2cache;

    public QImageCache(String name) {
        this.mName = name;
    }

    /**
     * A nonzero enable value turns the tier on; maxsize becomes the memory tier's byte limit.
     */
    public QImageCache enableL1(long enable, long maxsize) {
        mL1Enable = enable != 0;
        if (mL1Enable) {
            mL1cache = new QImageL1Cache(mName, maxsize);
        }

        return this;
    }

    /**
     * A nonzero enable value turns the tier on; rawsize, maxsize and maxlifetime are passed
     * straight to the disk tier.
     */
    public QImageCache enableL2(Context ctx, long enable, long rawsize,
                                long maxsize, long maxlifetime) {
        mL2Enable = enable != 0;
        if (mL2Enable) {
            mL2cache = new QImageL2Cache(ctx, mName, rawsize, maxsize,
                    maxlifetime);
        }

        return this;
    }

    @Override
    public synchronized void put(String key, byte[] bytes) {
        // With the disk tier on, the bytes are stored there only; memory is filled later, when get
        // decodes them.
        if (mL2Enable) {
            mL2cache.put(key, bytes);
        } else if (mL1Enable) {
            QImage qImage = null;

            try {
                // Decoded at full size with no stored settings, so get will reuse it for any
                // requested size.
                qImage = new QImage(bytes);

            } catch (OutOfMemoryError outOfMemoryError) {

                // The failed image is dropped and the caller sees no error.
                shrinkCacheWhenOOM();

            } catch (Exception e) {

            }

            if (qImage != null) {
                mL1cache.put(key, qImage);
            }
        }
    }


    /**
     * A memory hit is kept only if no size was requested, the image has no stored settings, or
     * width, height and crop mode all match; needCrop is not compared. On a mismatch the entry is
     * removed and recycled, then the image is decoded again from disk at the requested size and
     * put back into memory.
     */
    @Override
    public synchronized QImage get(String key, int width, int height,
                                   boolean needCrop, int cropMode) {

        QImage newImg = null;

        if (mL1Enable) {
            newImg = mL1cache.get(key);

            if (newImg != null) {
                if (width > 0 && height > 0) {
                    QImageParams qip = newImg.getImageParams();
                    if (qip != null) {
                        if (width != qip.mWidth || height != qip.mHeight
                                || cropMode != qip.mCropMode) {
                            mL1cache.remove(key);
                            newImg.recycle();
                            newImg = null;
                        }
                    }
                }
            }
        }

        if (newImg == null) {
            if (mL2Enable) {
                try {
                    newImg = mL2cache.get(key, width, height, needCrop, cropMode);
                } catch (OutOfMemoryError oomError) {
                    // newImg stays null here, so nothing is copied to memory and null is returned.
                    shrinkCacheWhenOOM();
                } catch (Exception e) {

                }

                if (mL1Enable && newImg != null) {
                    mL1cache.put(key, newImg);
                }
            }
        }

        return newImg;
    }

    /**
     * Applies the same reuse test as get but never falls back to disk, so a mismatch returns null
     * and also evicts the memory copy.
     */
    @Override
    public synchronized QImage getFromL1(String key, int width, int height,
                                         boolean needCrop, int cropMode) {

        QImage newImg = null;

        if (mL1Enable) {
            newImg = mL1cache.get(key);

            if (newImg != null) {
                if (width > 0 && height > 0) {
                    QImageParams qip = newImg.getImageParams();
                    if (qip != null) {
                        if (width != qip.mWidth || height != qip.mHeight
                                || cropMode != qip.mCropMode) {
                            mL1cache.remove(key);
                            newImg.recycle();
                            newImg = null;
                        }
                    }
                }
            }
        }

        return newImg;
    }

    @Override
    public synchronized void remove(String key) {
        if (mL1Enable) {
            mL1cache.remove(key);
        }

        if (mL2Enable) {
            mL2cache.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        if (mL1Enable) {
            mL1cache.clear();
        }

        if (mL2Enable) {
            mL2cache.clear();
        }
    }

    /**
     * 当OOM的时候做的缩减容器的动作
     */
    @Override
    public synchronized void shrinkCacheWhenOOM() {
        // A start share of 0 lets trimming begin at any size; entries are dropped least recently
        // used first until at most 40% of the limit remains, e.g. a 14M limit keeps 5.6M or less.
        if (mL1Enable) {
            mL1cache.cullCache(0, (float) 0.4);
        }
    }

    @Override
    public synchronized void clearL1() {
        if (mL1Enable) {
            mL1cache.clear();
        }
    }

    @Override
    public synchronized void clearL2Dir() {
        if (mL2Enable) {
            mL2cache.clearL2Dir();
        }
    }

    @Override
    public synchronized byte[] getRawData(String key) {
        byte[] bytes = null;
        // Raw bytes come only from the disk tier; the result is null when it is off.
        if (mL2Enable) {
            bytes = mL2cache.getRawData(key);
        }
        return bytes;
    }

    @Override
    public Collection<QImage> values() {
        // Returns null rather than an empty collection when the memory tier is off.
        if (mL1Enable) {
            return mL1cache.values();
        }
        return null;
    }

    @Override
    public boolean containsKey(String key) {
        // && binds tighter than ||, so this reads as (memory on and holds key) or (disk on and
        // holds key).
        return mL1Enable && mL1cache.containsKey(key) || mL2Enable
                && mL2cache.containsKey(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mL1Enable) {
            sb.append("Cache[" + mName + "] Statistics : " + "\n");
            sb.append("L1 Count : " + mL1cache.count() + "" + "\n");
            sb.append("L1 Size : " + mL1cache.size() + "" + "\n");
            sb.append("L1 Hits : " + mL1cache.cacheHits + "" + "\n");
            sb.append("L1 Miss : " + mL1cache.cacheMisses + "" + "\n");
            // Before any lookup the float division is 0/0, so the rate prints as NaN.
            sb.append("L1 HIT Rate : "
                    + ((float) mL1cache.cacheHits / ((float) mL1cache.cacheHits + (float) mL1cache.cacheMisses))
                    + "" + "\n");
        }
        return sb.toString();
    }

    @Override
    public void init() {
        // Trims the disk directory to its size and age limits.
        if (mL2Enable) {
            FileUtils.shrinkDir(mL2cache.getDir(), mL2cache.getMaxSize(),
                    mL2cache.getMaxLifetime());
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * These six getters report 0 rather than per-tier figures; toString reads the memory tier's
     * counters directly.
     */
    @Override
    public long getMaxNum() {
        return 0;
    }

    @Override
    public long getMaxSize() {
        return 0;
    }

    @Override
    public long getMaxLifetime() {
        return 0;
    }

    @Override
    public int getCacheSize() {
        return 0;
    }

    @Override
    public long getCacheHits() {
        return 0;
    }

    @Override
    public long getCacheMisses() {
        return 0;
    }

    @Override
    public synchronized File getQImageFile(String url) {
        File file = null;
        if (mL2Enable) {
            file = mL2cache.getQImageFile(url);
        }
        return file;
    }
}
