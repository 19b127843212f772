/*
 * Static helpers that turn bitmaps into drawables, tint bitmaps and drawables, build a color from
 * two layered colors, draw bitmaps with filtering, detect and decode WebP bytes, and make rounded
 * drawables. getColorImage hands its tinting to TintDrawableWrapper, and getColorBitmap draws
 * through drawImage. The BitmapDrawable constructor is found by reflection once and then kept in a
 * static field.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;

import java.lang.reflect.Constructor;

public class UIBitmapUtils {
    /**
     * Filled on the first getBmpDrawable call and reused afterwards.
     */
    private static Constructor mBmpConstructor = null;
    private static Constructor mNinePatchConstructor = null;
    
    public static BitmapDrawable getBmpDrawable(Bitmap bmp) {
    	Resources res = TESResources.getResources();
        return getBmpDrawable(res, bmp);
    }

    /**
     * Any exception from the reflective call falls back to the BitmapDrawable(Bitmap) constructor,
     * which takes no Resources.
     */
    public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bmp) {
        BitmapDrawable result = null;
        
        try {
            
            if (mBmpConstructor == null) {
                Class c = BitmapDrawable.class;
                Class[] parameters = new Class[] {Resources.class, Bitmap.class};
                mBmpConstructor = c.getConstructor(parameters);
            }
            
            Object[] parametervalues = new Object[]{res, bmp};
            result = (BitmapDrawable) mBmpConstructor.newInstance(parametervalues);
        } catch (Exception e) {
            result = new BitmapDrawable(bmp);
        }
        
        return result;
    }
    
    public static NinePatchDrawable getNinePatchDrawable(Bitmap ninePatchBmp, byte[] chunk, Rect padding) {
        Resources res = TESResources.getResources();
            
        return new NinePatchDrawable(res, ninePatchBmp, chunk, padding, null);
    }
    
    /**
     * SRC_ATOP paints the color only where the layer already has pixels and keeps their alpha.
     */
    private static final PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(
            PorterDuff.Mode.SRC_ATOP);

    private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG |
    Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
    
    /**
     * 先将原图印到内存中，然后将图中非透明区域填充为color，画出来就是个o的形状
     * 1）原图尽量要小， 有些大的位图用这个函数通过canvas和一层texture 做出来可能会OOM.
     */
    @Deprecated
    public static Bitmap getColorBitmap(Bitmap src, int color) {
        // Draws src into a new ARGB_8888 bitmap of the same size inside a saved layer, then fills
        // it with color in SRC_ATOP mode, so opaque areas take the color and keep src's alpha. A
        // transparent color returns src itself, and any Throwable gives null.
        Bitmap ret = null;
        if (src == null || src.isRecycled()) {
            return null;
        }
        
        if (color != Color.TRANSPARENT) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;

            Paint paint = new Paint();
            try {
                ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
                Canvas canvas = new Canvas(ret);

                canvas.saveLayer(0, 0, src.getWidth(), src.getHeight(), null, LAYER_FLAGS);
                Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
                
                drawImage(canvas, paint, rect, rect, src);
                paint.setXfermode(sPorterDuffXfermodeSrcIn);
                paint.setColor(color);
                canvas.drawRect(rect, paint);
            
                canvas.restore();
            } catch (Throwable e) {
                ret = null;
                // Reports the failure through the app engine with the string key uifw_oom_tip.
                QBUIAppEngine.getInstance().onOutOfMemoryError("uifw_oom_tip");
            }
            return ret;
        } else {
            return src;
        }
    }
    
    public static Drawable getColorImage(Drawable drawable, int color) {
        if (drawable == null) return null;
        
        // mutate keeps the tint from reaching other drawables that share this one's constant
        // state.
        return new TintDrawableWrapper(drawable.mutate(), color);
    }
    
    public static Drawable getColorImage(Bitmap src, int color) {
        return getColorImage(new BitmapDrawable(QBUIAppEngine.getInstance().getApplicationContext().getResources(), src), color);
    }
    
    public static Drawable getColorMaskDrawable(int maskA, int maskB) {
        // Integer.MAX_VALUE is a sentinel meaning no mask, giving null.
        if (maskA == Integer.MAX_VALUE) return null;
        
        Drawable result = null;
        float fa = Color.alpha(maskA) / 255f;
        int oldRed = Color.red(maskA) ;;
        int oldGreen = Color.green(maskA);
        int oldBlue = Color.blue(maskA);
        
        int mask = maskB;
        float fb = Color.alpha(mask) / 255f;
        int addRed = Color.red(mask);
        int addGreen = Color.green(mask);  
        int addBlue = Color.blue(mask); 
        
        // Lays maskB over maskA: channels are weighted by alpha here and divided by the combined
        // alpha below; e.g. half-black under half-white gives alpha ≈ 191 and grey ≈ 170.
        int newRed = (int)(addRed * fb  + oldRed * fa * (1f - fb));
        int newGreen = (int)(addGreen  * fb + oldGreen * fa *  (1f - fb));
        int newBlue = (int)(addBlue  * fb + oldBlue * fa * (1f - fb));
        
        float fnew = 1f - (1f - fa) * (1f - fb);
        
        newRed = (int)(newRed / fnew);
        newGreen = (int)(newGreen / fnew);
        newBlue = (int)(newBlue / fnew);
        
        int newColor = Color.argb((int)(fnew * 255), newRed, newGreen, newBlue);
        
        result = new ColorDrawable(newColor);
        
        return result;
    }
    
    /** 
     * Draws the bitmap with bitmap filtering enabled.
     */
    public static void drawImage(Canvas g, Paint paint, Rect from, Rect to, Bitmap bitmap) {
    	drawImage(g, paint, from, to, bitmap, true);
    }
    
    public static void drawImage(Canvas g, Paint paint, Rect from, Rect to, Bitmap bitmap, boolean alpha) {
        // A null or recycled bitmap draws nothing.
        if (bitmap == null || bitmap.isRecycled()) return;

        // The flag only toggles bitmap filtering, and the paint's filter flag is left false
        // afterwards.
        if (alpha) {
            paint.setFilterBitmap(true);
            g.drawBitmap(bitmap, from, to, paint);
            paint.setFilterBitmap(false);
        } else {
            g.drawBitmap(bitmap, from, to, paint);
        }
    }
    
    public static Bitmap getBitmapFromDrawable(Drawable d) {
        Bitmap result = null;
        if (d instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, still shared with it.
            result = ((BitmapDrawable)d).getBitmap();
        } else if (d instanceof NinePatchDrawable) {
            // Nine-patches are rendered at intrinsic size, which also resets the drawable's
            // bounds; other drawable types give null.
            result = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
        }
        return result;
    }

    public static boolean isWebP(byte[] buffer) {
        // Checks "RIFF" at bytes 0–3 and "WEBPVP8" at 8–14; the size field at 4–7 and byte 15
        // (VP8, VP8L or VP8X) are not checked.
        if (buffer.length > 20 && buffer[0] == 'R' && buffer[1] == 'I' && buffer[2] == 'F'
                && buffer[3] == 'F' && buffer[8] == 'W' && buffer[9] == 'E' && buffer[10] == 'B'
                && buffer[11] == 'P' && buffer[12] == 'V' && buffer[13] == 'P' && buffer[14] == '8') {
            return true;
        }
        return false;
    }
    
    public static Bitmap webpToBitmap(byte[] buffer, int len, Bitmap.Config config, float scale) {
    	
        // The decoded bitmap is always created as ARGB_8888, and any decode failure returns null.
        if (!isWebP(buffer))
        	return null;
        
        // One-element arrays act as out-parameters the decoder fills with the image size.
        int[] width = new int[] {0};
        int[] height = new int[] {0};
        Bitmap bmp = null;

        try {
            int[] intPixels =  QBUIAppEngine.getInstance().getLibWrapper().getLibWebPInstance()
            	.decodeBase(buffer, width, height);
            bmp = Bitmap.createBitmap(intPixels, width[0], height[0], Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // ignore
        } catch (Exception ex) {
            // ignore
        }
        
        Bitmap outbmp = bmp;
        // A scale within 0.001 of 1 skips scaling; otherwise sizes truncate and are clamped to at
        // least 1, e.g. 5×5 at 0.1 becomes 1×1.
        if ((bmp != null) && (Math.abs(scale - 1) > 0.001f)) {
            int newWidth = (int) (bmp.getWidth() * scale);
            int newHeight = (int) (bmp.getHeight() * scale);

            newWidth = newWidth <= 0 ? 1 : newWidth;
            newHeight = newHeight <= 0 ? 1 : newHeight;

            if (newWidth > 0 && newHeight > 0) {
                try {
                    outbmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                } catch (OutOfMemoryError e) {
                    // ignore
                } catch (Exception ex) {
                    // ignore
                }
                // The source is recycled only when scaling produced a new bitmap; on failure
                // outbmp is still bmp and is returned unscaled.
                if (outbmp != bmp) {
                    bmp.recycle();
                }
            }
        }
        return outbmp;
    }

    // 添加圆角遮罩效果
    public static Drawable getRoundedDrawable(Resources r, Bitmap bitmap, float roundPixels) {
    	// The corner radius is in pixels.
    	RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(r, bitmap);
    	roundedDrawable.setCornerRadius(roundPixels);
    	return roundedDrawable;
    }
}
