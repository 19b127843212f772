/*
 * Wraps a few View, Bitmap, Window, animator and SharedPreferences calls in static helpers, so
 * callers make no version checks of their own. The clip-bounds helpers and editorApply pick a path
 * by SDK level, while setLayoutDirection and editorApply drop anything thrown.
 */
package com.tencent.mtt.miniqb.uifw2.apicompat;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class ApiCompat {
  
  /**
   * Any Exception from the platform call is discarded, so a failure leaves the direction unchanged
   * and the caller is not told.
   */
  public static void setLayoutDirection(View view, int layoutDirection) {
    try {
      view.setLayoutDirection(layoutDirection);
    } catch (Exception e) {
    }
  }
  
  public static int getAllocationByteCount(Bitmap bitmap) {
	  return bitmap.getAllocationByteCount();
  }
  
  public static void setStatusbarColor(Window window, int color) {
  }
  
  public static int getStatusbarColor(Window window) {
      return 0;
  }
  /**
   * On API 18 and later the platform value is returned; below that, the value comes from a view
   * that implements ClipBoundsInterface, and any other view yields null.
   */
  public static Rect getClipBounds(View v) {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? 
        v.getClipBounds() : 
        (v instanceof ClipBoundsInterface ? ((ClipBoundsInterface)v).getClipBoundsCompat() : null);
  }
  
  /**
   * Below API 18, a view that does not implement ClipBoundsInterface is left untouched and the
   * bounds are ignored.
   */
  public static void setClipBounds(View v, Rect bounds) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      v.setClipBounds(bounds);
    } else {
      if (v instanceof ClipBoundsInterface) {
        ((ClipBoundsInterface)v).setClipBoundsCompat(bounds);
      }
    }
  }

    public static void reConfigureBitmap(Bitmap bmp, int width, int height, Bitmap.Config config){
        // A null bitmap is skipped; a non-null bitmap is reconfigured in place, so no new Bitmap
        // is created.
        if (null != bmp) {
                bmp.reconfigure(width, height, config);
        }
    }
	
  public static void setUpdateListener(ViewPropertyAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
      animator.setUpdateListener(listener);
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  static public final void editorApply(SharedPreferences.Editor e) {
          try {
              // apply queues the disk write and returns at once, while commit blocks and returns a
              // success flag that is ignored here; any Throwable from either call is dropped.
              if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
                  e.apply();
              } else {
                  e.commit();
              }
          } catch (Throwable t) {
          }
  }
  
  
}
