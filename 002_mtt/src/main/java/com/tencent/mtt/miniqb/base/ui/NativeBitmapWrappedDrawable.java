/*
 * Wraps another drawable and shows it through a bitmap from MidPageFrameParent.BitmapPool. The
 * source is rendered once into that bitmap at its intrinsic size, and each draw scales the bitmap
 * into this drawable's bounds. The bitmap is made on the first draw, or earlier through doCacheNow
 * for picture and X5HistoryDrawable sources. release returns the bitmap to the pool, drops the
 * source and marks the instance destroyed.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

public class NativeBitmapWrappedDrawable extends Drawable implements ReleaseableDrawable {

  private static final String TAG = "NativeBitmapWrappedDrawable";

  private Drawable mSource;
  private Bitmap mNativeBitmap;
  /**
   * Being volatile, the flag set by release is visible to isDestroyed callers on other threads.
   */
  private volatile boolean mDestroyed = false;

  public NativeBitmapWrappedDrawable(Drawable source) {
      this.mSource = source;
  }

  /**
   * @param bgColor 默认背景色(无作用)
   */
  public NativeBitmapWrappedDrawable(Drawable source, int bgColor) {
      this.mSource = source;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // This sizing lasts only until the bitmap is generated, which resets the source to its
      // intrinsic size.
      mSource.setBounds(bounds);
  }

  @Override
  public int getIntrinsicWidth() {
      return mSource.getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
      return mSource.getIntrinsicHeight();
  }

  public void generateBitmapNowWithIntrinisicSize() {
      int width = getIntrinsicWidth();
      int height = getIntrinsicHeight();
      // A source with no intrinsic size reports -1 or 0, so no bitmap is made and draw paints
      // nothing.
      if (width > 0 && height > 0) {
          mNativeBitmap = MidPageFrameParent.BitmapPool.obtain(width, height);
          if (mNativeBitmap != null) {
              Canvas canvas = new Canvas(mNativeBitmap);
              // A 200x100 source fills a 200x100 pooled bitmap here, whatever this drawable's
              // bounds are.
              mSource.setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
              mSource.draw(canvas);
          }
      }
  }

  @Override
  public void draw(Canvas canvas) {

      Rect rect = getBounds();
      // Zero-size or inverted bounds throw instead of drawing nothing.
      if (rect.width() <= 0 || rect.height() <= 0) {
          throw new IllegalArgumentException(
                  "WebViewDrawable's size can't be negative or zero");
      }

      final boolean shouldUseCache = this.mNativeBitmap != null;
      if (!shouldUseCache) {
          generateBitmapNowWithIntrinisicSize();
      }
      // The bitmap may still be missing when the source has no intrinsic size or the pool is empty
      if (mNativeBitmap != null) {
          // The null source rect takes the whole bitmap and stretches it to rect, so a 200x100
          // bitmap in 400x200 bounds is drawn at twice its size.
          canvas.drawBitmap(mNativeBitmap, null, rect, null);
      }
  }

  public Bitmap getBitmap() {
      return mNativeBitmap;
  }

  @Override
  public void setAlpha(int alpha) {
      mSource.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public int getOpacity() {
      return 0;
  }

  @Override
  public void release() {
      if (mDestroyed) {
          throw new IllegalStateException("Instance " + this + " has already been destroyed before");
      }
      if (mNativeBitmap != null) {
          MidPageFrameParent.BitmapPool.recycle(mNativeBitmap);
          mNativeBitmap = null;
      }
      // After release the drawable must not be used, because methods that delegate to mSource
      // would hit a null reference.
      mSource = null;
      mDestroyed = true;
  }

  public boolean isDestroyed() {
      return this.mDestroyed;
  }

  public void doCacheNow() {
      if (mNativeBitmap == null) {
          // Only these source types are cached ahead of time; other sources wait for the first
          // draw.
          if (mSource instanceof PictureDrawable || mSource instanceof X5HistoryDrawable) {
              generateBitmapNowWithIntrinisicSize();
          }
      }
  }
}
