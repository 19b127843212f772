/*
 * Holds one decoded bitmap together with the size and crop settings it was decoded with, which
 * QImageCache compares against later requests to decide whether a cached copy can be reused. The
 * byte-array constructors decode at once through BitmapUtils, while the Bitmap constructor wraps
 * an existing bitmap with no settings. Size queries return 0 once the bitmap is gone.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.graphics.Bitmap;

import com.tencent.mtt.miniqb.basemodule.utils.BitmapUtils;
import com.tencent.mtt.miniqb.basemodule.utils.QImageParams;

public class QImage {

    @SuppressWarnings("unused")
    private static final String TAG = "QImage";

    private Bitmap mBitmap;

    private QImageParams mImageParams;

    public QImage(byte[] bs) {
        this(bs, 0, 0);
    }

    public QImage(byte[] bs, int maxw, int maxh) {
        this(bs, maxw, maxh, true);
    }

    public QImage(byte[] bs, int maxw, int maxh, boolean needCrop) {
        this(bs, maxw, maxh, needCrop, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImage(byte[] bs, int maxw, int maxh, boolean needCrop, int cropMode) {
        // Bounds are kept only when both are positive, so a 0 from the shorter constructors leaves
        // mImageParams null, and that null is what decodeBitmap receives.
        if (maxw > 0 && maxh > 0)
            mImageParams = new QImageParams(maxw, maxh, needCrop, cropMode);

        mBitmap = BitmapUtils.decodeBitmap(bs, mImageParams);
    }

    /**
     * Prefers the bytes QImageManager holds for the url; when the url is null or nothing is held,
     * it re-encodes the bitmap, and returns null if there is no bitmap either.
     */
    public byte[] getRawData(String url) {
        byte[] data = null;
        if (url != null) {
            data = QImageManager.getInstance().getRawData(url);
        }
        if (url == null || data == null) {
            if (mBitmap != null) {
                data = BitmapUtils.Bitmap2Bytes(mBitmap);
            }
        }
        return data;
    }

    public QImage(Bitmap bmp) {
        mBitmap = bmp;
        mImageParams = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setSize(int width, int height) {
        mImageParams = new QImageParams(width, height);
    }

    public void setImageParams(int width, int height, boolean needCrop) {
        mImageParams = new QImageParams(width, height, needCrop);
    }

    public QImageParams getImageParams() {
        return mImageParams;
    }

    /**
     * Estimates memory at 2 bytes per pixel, e.g. 100x50 gives 10000; the memory tier counts this
     * figure against its limit.
     */
    public int getCacheSize() {
        int length = 0;
        if (mBitmap != null) {
            length = mBitmap.getWidth() * mBitmap.getHeight() * 2;
        }
        return length;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            // Clearing the field makes later size queries return 0 instead of touching a recycled
            // bitmap.
            mBitmap = null;
        }
    }

    public int getWidth() {
        int w = 0;
        if (mBitmap != null) {
            w = mBitmap.getWidth();
        }
        return w;
    }

    public int getHeight() {
        int h = 0;
        if (mBitmap != null) {
            h = mBitmap.getHeight();
        }
        return h;
    }
}
