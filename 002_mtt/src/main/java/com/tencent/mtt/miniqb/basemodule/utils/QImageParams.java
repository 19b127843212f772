/*
 * Target size plus crop settings for an image request, compared by value so that equal parameters
 * can act as the same key.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

public class QImageParams {
    
    public int mWidth;
    public int mHeight;

    public boolean mNeedCrop = true;
    public int mCropMode = BitmapUtils.CROP_MODE_NORMAL;

    public QImageParams(int width, int height, boolean needCrop, int cropMode) {
        this.mWidth = width;
        this.mHeight = height;
        this.mNeedCrop = needCrop;
        this.mCropMode = cropMode;
    }

    /**
     * Zero width and height, with cropping on in normal mode.
     */
    public QImageParams() {
        this(0, 0);
    }

    public QImageParams(int width, int height) {
        this(width, height, true, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImageParams(int width, int height, boolean needCrop) {
        this(width, height, needCrop, BitmapUtils.CROP_MODE_NORMAL);
    }

    @Override
    public boolean equals(Object o) {
        boolean retFlag = false;
        if (o != null) {
            QImageParams qsize = (QImageParams) o;
            retFlag = (qsize.mHeight == mHeight) && (qsize.mWidth == mWidth)
                    && (qsize.mNeedCrop == mNeedCrop) && (mCropMode == qsize.mCropMode);
        }

        return retFlag;
    }    

    @Override
    public int hashCode() {
        // Combines all four fields, as equals does; width 2, height 3, crop on and mode 0 give
        // ((2*31+3)*31+1)*31+0 = 62496.
        int result = mWidth;
        result = 31 * result + mHeight;
        result = 31 * result + (mNeedCrop ? 1 : 0);
        result = 31 * result + mCropMode;
        return result;
    }
}
