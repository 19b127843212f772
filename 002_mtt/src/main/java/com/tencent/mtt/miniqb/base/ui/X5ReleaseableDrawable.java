/*
 * Stretches a bitmap over the drawable's bounds with filtering. Once released it draws nothing and
 * reports -1, the Drawable value for no intrinsic size. Alpha and colour filter are kept on the
 * paint, so they apply to the bitmap draw.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a page snapshot taken into a pooled bitmap, scaled to its bounds. Several drawables may
 * share one snapshot bitmap; release hands it back to the pool, which keeps it once.
 */
public class X5ReleaseableDrawable extends Drawable implements ReleaseableDrawable {
    private Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public X5ReleaseableDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = mBitmap;
        Rect bounds = getBounds();
        // A released or recycled bitmap, or empty bounds, is skipped, because Canvas rejects
        // drawing a recycled bitmap.
        if (bitmap == null || bitmap.isRecycled() || bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // A null source rect takes the whole bitmap; for example, a 540x960 bitmap in 1080x1920
        // bounds is drawn at twice its size.
        canvas.drawBitmap(bitmap, null, bounds, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void release() {
        // Clearing the field makes a second release a no-op, so this drawable hands its bitmap to
        // the pool at most once.
        if (mBitmap != null) {
            MidPageFrameParent.BitmapPool.recycle(mBitmap);
            mBitmap = null;
        }
    }
}
