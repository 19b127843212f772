/*
 * Static helpers for a UI layer: text measuring and ellipsis truncation, bitmap and drawable
 * drawing (tinted, tiled, shadowed, reflected, mirrored), packed-colour arithmetic, two-finger
 * gesture math, WebP header checks, and file and directory helpers rooted at the app's files
 * directory. The text helpers share one UIGdiMeasure whose font size is set before each
 * measurement. The drawing helpers share static scratch Rect, RectF and FontMetricsInt objects, so
 * calls from more than one thread would share that state. Paints passed in are changed in place:
 * some helpers restore what they change, while others leave style, antialias or shadow settings
 * set.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 一些常用的方法
 */
public class UIFrameworkUtil {

	/**
	 * Save flags for the saveLayer calls in drawImageColor, so the SRC_IN tint rectangle
	 * composites only against the layer holding the freshly drawn bitmap.
	 */
	private static final int LAYER_FLAGS = (Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

	/**
	 * Ellipsis inserted by every truncation mode of getWrapString.
	 */
	private static final String WRAP = "...";

	/**
	 * Shared metrics holder reused by getTextHeight and drawText to avoid allocation; each call
	 * overwrites it.
	 */
	private static Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

	/**
	 * Read once when the class loads; drawText subtracts it from the computed baseline.
	 */
	private static float mPaintOffset = UIResourceDimen.dimen.text_paint_offset_y;

	/**
	 * Scratch destination rectangle reused by drawImage, drawImageShadow, the x/y drawImageColor
	 * and drawBitmapRepeatOffset; its contents are valid only within one call.
	 */
	private static Rect mRect = new Rect();
	private static RectF mShadowRectF = new RectF();
	/**
	 * Second scratch rectangle, used as the destination while mRect serves as the source in
	 * drawBitmapRepeatOffset.
	 */
	private static Rect mRect1 = new Rect();

	public static String getWrapString(String text, int fontSize, int width, TextUtils.TruncateAt where) {
		// Uses remainLastChar -1, meaning no tail characters are reserved in MIDDLE mode.
		return getWrapString(text, fontSize, width, where, -1, false);
	}

	/**
	 * Returns the text unchanged when it is blank or already fits; otherwise START keeps a suffix,
	 * MIDDLE keeps both ends and END keeps a prefix, each joined with "...".
	 */
	public static String getWrapString(String text, int fontSize, int width, TextUtils.TruncateAt where,
			int remainLastChar, boolean isH5VideoChannelItem) {
		// isEmpty treats whitespace-only text as empty, so such text is returned as is without
		// being measured.
		if (!isEmpty(text) && getStringWidth(text, fontSize) > width) {
			if (where == TextUtils.TruncateAt.START) {
				// count is how many leading characters fit in width; when all of them fit, no
				// truncation is done.
				int count = getTruncatPos(text, fontSize, width);
				if (count < text.length()) {
					int i = 0;
					// Drops one leading character at a time until "..." plus the rest is strictly
					// narrower than width; if every character is dropped, the result is "..."
					// alone.
					while (i < text.length() && getStringWidth(WRAP + text.substring(i), fontSize) >= width) {
						i++;
					}
					text = WRAP + text.substring(i);
				}
			} else if (where == TextUtils.TruncateAt.MIDDLE) {
				// With width below 1, control falls through to the final return and the text comes
				// back untouched.
				if (width >= 1) {
					float[] widths = new float[text.length()];
					TextPaint textPaint = new TextPaint();
					textPaint.setTextSize(fontSize);
					// Per-character widths from a fresh TextPaint at the same size drive the
					// two-ended scan below.
					textPaint.getTextWidths(text, widths);

					int size = widths.length;
					// width2 accumulates the ellipsis plus every character accepted so far.
					int width2 = getStringWidth(WRAP, fontSize);
					int pos = 0;
					int i = size - 1;
					int remainLastCharWidth = -1;
					// A reserved tail is counted up front and i is fixed at its first index, so
					// the loop only grows the head; the clamp keeps a request longer than the text
					// within range.
					if (remainLastChar != -1) {
						remainLastChar = remainLastChar > text.length() ? text.length() : remainLastChar;

						i = text.length() - remainLastChar;
						String remainLastCharText = text.substring(i);
						remainLastCharWidth = getStringWidth(remainLastCharText, fontSize);
						width2 += remainLastCharWidth;
					}

					// Alternately accepts a head character and a tail character until the sum
					// exceeds width. Trace with 10 characters of width 10, ellipsis 30 and width
					// 75: head 0 (40), tail 9 (50), head 1 (60), tail 8 (70), and head 2 reaches
					// 80, so the loop stops with pos=2 and i=7.
					while (pos <= i) {
						width2 += widths[pos];
						if (width2 > width)
							break;

						pos++;

						// Only moves the tail pointer when no tail is reserved; with a reserved
						// tail, i stays at the start of that tail.
						if (remainLastCharWidth == -1) {
							if (pos <= i) {
								width2 += widths[i];
								if (width2 > width)
									break;
							}

							i--;
						}
					}

					// Rewrites only when at least one head character was accepted, the pointers
					// have not crossed, and i sits at or before the second-to-last index.
					// Otherwise the text is returned whole. In the trace above, the result keeps
					// index 0, then "...", then indices 7 to 9, or 8 to 9 when
					// isH5VideoChannelItem is set.
					if (pos <= i && pos >= 1 && i <= size - 2) {
						text = text.substring(0, pos - 1) + WRAP + text.substring(i + (isH5VideoChannelItem ? 1 : 0));
					}

					return text;
				}
			} else if (where == TextUtils.TruncateAt.END) {
				// Starts from the breakText fit and backs off one character at a time until prefix
				// plus "..." is strictly narrower than width; it may shrink to "..." alone.
				int count = getTruncatPos(text, fontSize, width);
				if (count < text.length()) {
					int i = count;
					while (i > 0 && getStringWidth(text.substring(0, i) + WRAP, fontSize) >= width) {
						i--;
					}
					text = text.substring(0, i) + WRAP;
				}
			}
		}
		return text;
	}

	/**
	 * Single measurer shared by getTruncatPos and getStringWidth; each call sets its font size
	 * before measuring.
	 */
	private final static UIGdiMeasure GDI_MEASURE_IMPL = new UIGdiMeasure();

	public static int getTruncatPos(String str, int fontSize, int width) {
		int result = 0;
		// Returns 0 for blank text or a width below 1, without consulting the measurer.
		if (!isEmpty(str) && width >= 1) {
			GDI_MEASURE_IMPL.setFontSize(fontSize);
			result = GDI_MEASURE_IMPL.breakText(str, width, null);
		}
		return result;
	}

	public static int getStringWidth(String str, int fontSize) {
		int i;
		if (isEmpty(str)) {
			i = 0;
		} else {
			// The size must be set before measuring because the measurer keeps the size from the
			// previous call.
			GDI_MEASURE_IMPL.setFontSize(fontSize);
			i = GDI_MEASURE_IMPL.getStringWidthInt(str);
		}
		return i;
	}


	public static int getTextWidth(String text, Paint paint, int textSize) {
		int i;
		if (isEmpty(text)) {
			i = 0;
		} else {
			// The paint's own size is restored afterwards, so only the result depends on textSize;
			// the fractional width is truncated toward zero.
			float oldSize = paint.getTextSize();
			paint.setTextSize(textSize);
			i = (int) paint.measureText(text);
			paint.setTextSize(oldSize);
		}
		return i;
	}

	/**
	 * 获取字符串高度
	 */
	public static int getTextHeight(Paint paint, int textSize) {
		// Leaves the new size and antialiasing on the paint. The shared fm is filled, and the
		// result is descent minus ascent (ascent is negative): ascent -28 and descent 7 give 35,
		// with no leading included.
		paint.setTextSize(textSize);
		paint.getFontMetricsInt(fm);
		paint.setAntiAlias(true);
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static String getWrapString(String str, int fontSize, int width) {
		// Default form that truncates at the end.
		return getWrapString(str, fontSize, width, TextUtils.TruncateAt.END);
	}

	public static int setAlpha(int color, int alpha) {
		// Replaces the top byte and uses only the low 8 bits of alpha: setAlpha(0xFF112233, 0x80)
		// gives 0x80112233, and alpha 0x180 also yields 0x80.
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/**
	 * Lazily created cache of tint drawables keyed by Bitmap.hashCode; weak references let unused
	 * drawables be collected, and a cleared entry is rebuilt on the next draw.
	 */
	private static SparseArray<WeakReference<BitmapDrawable>> sPureColorDrawable = null;

	/**
	 * 用纯色着色绘制bitmap，alpha值由overrideAlpha指定
	 **/
	public static void drawAlphaBitmap(Canvas canvas, int x, int y, Bitmap bitmap, int pureColor, int overrideAlpha) {
		// A zero override draws nothing; otherwise the colour's own alpha is replaced by
		// overrideAlpha.
		if (overrideAlpha == 0) {
			return;
		}
		drawAlphaBitmap(canvas, x, y, bitmap,
				Color.argb(overrideAlpha, Color.red(pureColor), Color.green(pureColor), Color.blue(pureColor)));
	}

	/**
	 * 用纯色着色绘制bitmap
	 **/
	@SuppressWarnings("deprecation")
	public static void drawAlphaBitmap(Canvas canvas, int x, int y, Bitmap bitmap, int pureColor) {
		int alpha = Color.alpha(pureColor);
		// A fully transparent colour skips drawing and leaves the cache untouched.
		if (alpha == 0) {
			return;
		}
		if (sPureColorDrawable == null) {
			sPureColorDrawable = new SparseArray<WeakReference<BitmapDrawable>>(10);
		}
		int bmphash = bitmap.hashCode();
		BitmapDrawable draw;
		WeakReference<BitmapDrawable> drawref = sPureColorDrawable.get(bmphash);
		// Reuses the cached drawable while it is still reachable; otherwise it wraps the bitmap
		// with the application's resources and caches the new drawable.
		if (drawref != null && drawref.get() != null) {
			draw = drawref.get();
		} else {
			draw = new BitmapDrawable(QBUIAppEngine.getInstance().getApplicationContext().getResources(), bitmap);
			drawref = new WeakReference<BitmapDrawable>(draw);
			sPureColorDrawable.put(bmphash, drawref);
		}
		// Because the cached drawable is shared across calls, bounds and filter are set again on
		// every draw.
		draw.setBounds(x, y, bitmap.getWidth() + x, bitmap.getHeight() + y);
		// SRC_IN fills the bitmap's opaque area with pureColor, using the bitmap's alpha as the
		// mask.
		draw.setColorFilter(pureColor, PorterDuff.Mode.SRC_IN);
		draw.draw(canvas);
	}

	/**
	 * 在(x, y)处绘制bitmap
	 */
	public static void drawImage(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap) {
		// Defaults to bitmap filtering on.
		drawImage(canvas, paint, x, y, bitmap, true);
	}

	/**
	 * 在(x, y)处绘制bitmap
	 */
	public static void drawImage(Canvas canvas, Paint paint, float x, float y, Bitmap bitmap, boolean filter) {
		// Float coordinates are truncated toward zero before drawing.
		drawImage(canvas, paint, (int) x, (int) y, bitmap, filter);
	}

	/**
	 * 在(x, y)处绘制bitmap
	 */
	public static void drawImage(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap, boolean filter) {
		// Null or recycled bitmaps are skipped silently.
		if (bitmap != null && !bitmap.isRecycled()) {
			mRect.set(x, y, bitmap.getWidth() + x, bitmap.getHeight() + y);
			if (filter) {
				// Filtering is switched on for this draw only; afterwards the paint's filter flag
				// is false whatever it was before.
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, null, mRect, paint);
				paint.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(bitmap, null, mRect, paint);
			}

		}
	}

	/**
	 * 绘制带矩形阴影的bitmap
	 */
	public static void drawImageShadow(Canvas canvas, Paint paint, int x, int y, int offx, int offy, int color,
			Bitmap bitmap, boolean filter) {
		// The shadow rectangle matches the bitmap's size, is shifted by (offx, offy) and is drawn
		// first so the bitmap covers it; the paint keeps the shadow colour afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			mRect.set(x, y, bitmap.getWidth() + x, bitmap.getHeight() + y);
			paint.setColor(color);

			mShadowRectF.set(mRect.left + offx, mRect.top + offy, mRect.right + offx, mRect.bottom + offy);

			canvas.drawRect(mShadowRectF, paint);

			drawImage(canvas, paint, x, y, bitmap, filter);
		}
	}

	public static void drawImage(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap) {
		// Defaults to bitmap filtering on.
		drawImage(canvas, paint, src, dst, bitmap, true);
	}

	public static void drawImage(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean filter) {
		// A null src draws the whole bitmap scaled into dst.
		if (bitmap != null && !bitmap.isRecycled()) {
			if (filter) {
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, src, dst, paint);
				paint.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}
	}

	public static void drawRect(Canvas canvas, Paint paint, Rect rect, boolean fillRect) {
		// Antialiasing off and the chosen style stay set on the caller's paint after return.
		paint.setAntiAlias(false);
		if (fillRect) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		canvas.drawRect(rect, paint);
	}

	/**
	 * 在rect内平铺绘制bitmap
	 */

	public static void drawBitmapRepeat(Canvas canvas, Paint paint, Rect rect, Bitmap bitmap) {
		// Defaults to bitmap filtering on.
		drawBitmapRepeat(canvas, paint, rect, bitmap, true);
	}

	/**
	 * 在rect内平铺绘制bitmap
	 */
	public static void drawBitmapRepeat(Canvas canvas, Paint paint, Rect rect, Bitmap bitmap, boolean filter) {
		// Zero-size bitmaps are excluded, which keeps the divisions below from dividing by zero.
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			canvas.save();
			// Clipping to rect cuts the partial tiles at the right and bottom edges; save and
			// restore undo the clip.
			canvas.clipRect(rect, Region.Op.INTERSECT);
			// Ceiling division: a rect 100 wide with a bitmap 30 wide gives 3 remainder 10, so 4
			// columns, the last clipped to 10 pixels.
			int widthCount = rect.width() / bitmap.getWidth();
			if (rect.width() % bitmap.getWidth() != 0) {
				widthCount++;
			}
			int heightCount = rect.height() / bitmap.getHeight();
			if (rect.height() % bitmap.getHeight() != 0) {
				heightCount++;
			}
			int drawX = rect.left;
			int drawY = rect.top;
			// Tiles column by column; drawY returns to rect.top at the start of each new column.
			for (int i = 0; i < widthCount; i++) {
				for (int j = 0; j < heightCount; j++) {
					drawImage(canvas, paint, drawX, drawY, bitmap, filter);
					drawY += bitmap.getHeight();
				}
				drawX += bitmap.getWidth();
				drawY = rect.top;
			}
			canvas.restore();
		}
	}

	/**
	 * 在rect内平铺绘制drawable
	 */
	public static void drawImageRepeat(Canvas canvas, Rect rect, Drawable drawable) {
		// Expects a positive intrinsic width and height; an intrinsic size of 0 would make the
		// integer divisions below throw.
		if (drawable != null) {
			canvas.save();
			canvas.clipRect(rect, Region.Op.INTERSECT);
			int widthCount = rect.width() / drawable.getIntrinsicWidth();
			if (rect.width() % drawable.getIntrinsicWidth() != 0) {
				widthCount++;
			}
			int heightCount = rect.height() / drawable.getIntrinsicHeight();
			if (rect.height() % drawable.getIntrinsicHeight() != 0) {
				heightCount++;
			}
			int drawX = rect.left;
			int drawY = rect.top;
			for (int i = 0; i < widthCount; i++) {
				for (int j = 0; j < heightCount; j++) {
					drawable.setBounds(drawX, drawY, drawX + drawable.getIntrinsicWidth(),
							drawY + drawable.getIntrinsicHeight());
					drawable.draw(canvas);
					drawY += drawable.getIntrinsicHeight();
				}
				drawX += drawable.getIntrinsicWidth();
				drawY = rect.top;
			}
			canvas.restore();
		}
	}

	public static void drawPath(Canvas canvas, Paint paint, Path path, boolean fillRect) {
		// Same paint side effects as drawRect: antialiasing off and the style left set.
		paint.setAntiAlias(false);
		if (fillRect) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Reads channels in Android ARGB order but packs them with red in the low byte: 0x80FF0000
	 * (alpha 128, red 255) becomes red 128 at bits 0–7, giving 0x80000080.
	 */
	public static int premultiplyColor(int c) {
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		int a = Color.alpha(c);
		r = mul255(r, a);
		g = mul255(g, a);
		b = mul255(b, a);
		return pack8888(r, g, b, a);
	}

	public static IntBuffer makeBuffer(int[] src, int n) {
		// Writes src n times into n*n slots, so src is expected to hold n ints; rewind lets the
		// reader start at index 0.
		IntBuffer dst = IntBuffer.allocate(n * n);
		for (int i = 0; i < n; i++) {
			dst.put(src);
		}
		((Buffer) dst).rewind();

		return dst;
	}

	private static int pack8888(int r, int g, int b, int a) {
		// Byte layout is red in bits 0–7, green 8–15, blue 16–23 and alpha 24–31, the layout the
		// getX32 helpers read back.
		return (r << 0) | (g << 8) | (b << 16) | (a << 24);
	}

	private static int mul255(int c, int a) {
		// Rounded c*a/255 without a division: c=255 and a=128 give prod 32768, then (32768+128)>>8
		// = 128.
		int prod = c * a + 128;
		return (prod + (prod >> 8)) >> 8;
	}

	public static Bitmap createReflectedImage(Bitmap originalBitmap, int reflectionGap, int reflectionHeight,
			int startAlpha) {
		// Result is the original image, reflectionGap rows below it, then its bottom
		// reflectionHeight rows flipped and faded; null for null or recycled input.
		if (originalBitmap == null || originalBitmap.isRecycled()) {
			return null;
		}

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();

		// This will not scale but will flip on the Y axis
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom reflectionHeight rows of the image.
		Bitmap reflectionBitmap;
		Bitmap withReflectionBitmap = null;

		try {
			// reflectionHeight must not exceed the bitmap height, because createBitmap rejects a
			// region outside the source.
			reflectionBitmap = Bitmap.createBitmap(originalBitmap, 0, height - reflectionHeight, width,
					reflectionHeight, matrix, false);

			// Create a new bitmap with same width but taller to fit reflection
			withReflectionBitmap = Bitmap.createBitmap(width, (height + reflectionHeight + reflectionGap),
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// withReflectionBitmap is still null whenever either allocation fails, so running out
			// of memory returns null.
			return withReflectionBitmap;
		}

		// Create a new Canvas with the bitmap that's big enough for
		// the image plus gap plus reflection
		Canvas canvas = new Canvas(withReflectionBitmap);
		// Draw in the original image
		canvas.drawBitmap(originalBitmap, 0, 0, null);
		// Draw in the reflection
		canvas.drawBitmap(reflectionBitmap, 0, height + reflectionGap, null);

		// Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		// The gradient runs from white at startAlpha at the original image's bottom to fully
		// transparent at the new bitmap's bottom, with only its alpha mattering under DST_IN.
		LinearGradient shader = new LinearGradient(0, originalBitmap.getHeight(), 0, withReflectionBitmap.getHeight(),
				Color.argb(startAlpha, 255, 255, 255), 0x00ffffff, Shader.TileMode.MIRROR);
		// Set the paint to use this shader (linear gradient)
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height + reflectionGap, width, withReflectionBitmap.getHeight(), paint);

		return withReflectionBitmap;
	}

	public static void makeRamp(int from, int to, int n, int[] ramp8888) {
		// Does nothing for n of 1 or less; ramp8888 must hold n entries. Each channel is stepped
		// in fixed point with 23 fraction bits, so 255<<23 still fits a positive int. A channel
		// from 0 to 255 with n=3 yields 0, 127 and 255.
		if (n > 1) {
			int r = getR32(from) << 23;
			int g = getG32(from) << 23;
			int b = getB32(from) << 23;
			int a = getA32(from) << 23;
			int dr = ((getR32(to) << 23) - r) / (n - 1);
			int dg = ((getG32(to) << 23) - g) / (n - 1);
			int db = ((getB32(to) << 23) - b) / (n - 1);
			int da = ((getA32(to) << 23) - a) / (n - 1);

			for (int i = 0; i < n; i++) {
				ramp8888[i] = pack8888(r >> 23, g >> 23, b >> 23, a >> 23);
				r += dr;
				g += dg;
				b += db;
				a += da;
			}
		}
	}

	private static int getR32(int c) {
		// The unpack helpers read the same byte layout pack8888 writes, red in the low byte.
		return (c >> 0) & 0xFF;
	}

	private static int getG32(int c) {
		return (c >> 8) & 0xFF;
	}

	private static int getB32(int c) {
		return (c >> 16) & 0xFF;
	}

	private static int getA32(int c) {
		return (c >> 24) & 0xFF;
	}

	public static void drawColor(Canvas canvas, Paint paint, int color, Rect rect) {
		// The colour's alpha is scaled by the paint's previous alpha (255 and 128 give 128); only
		// alpha is restored, so the colour and the fill style remain.
		int oldAlpha = paint.getAlpha();
		paint.setColor(color);
		paint.setAlpha(paint.getAlpha() * oldAlpha / 255);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		paint.setAlpha(oldAlpha);
	}

	public static void drawBitmapRepeatOffset(int h, Canvas canvas, Paint paint, Rect rect, Bitmap bitmap) {
		// Draws one horizontal row of tiles, each skipping the top h rows of the bitmap at
		// unchanged scale; h is expected to be below the bitmap height.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.save();
			canvas.clipRect(rect, Region.Op.INTERSECT);
			int widthCount = rect.width() / bitmap.getWidth();
			if (rect.width() % bitmap.getWidth() != 0) {
				widthCount++;
			}
			int drawX = rect.left;
			int drawY = rect.top;
			for (int i = 0; i < widthCount; i++) {
				mRect.set(0, h, bitmap.getWidth(), bitmap.getHeight());
				mRect1.set(drawX, drawY, bitmap.getWidth() + drawX, drawY + bitmap.getHeight() - h);
				canvas.drawBitmap(bitmap, mRect, mRect1, paint);
				drawY += bitmap.getHeight();
				drawX += bitmap.getWidth();
				drawY = rect.top;
			}
			canvas.restore();
		}
	}
	
	public static void drawText(Canvas canvas, Paint paint, float x, float y, String strText) {
		// Integer.MAX_VALUE is the sentinel for no shadow.
		drawText(canvas, paint, x, y, strText, Integer.MAX_VALUE);
	}

	public static void drawText(Canvas canvas, Paint paint, float x, float y, String strText, int shadowColor) {
		if (shadowColor != Integer.MAX_VALUE) {
			// Once set, the shadow layer stays on the paint after this call returns.
			paint.setShadowLayer(1, 1, 1, shadowColor);
		}
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		paint.getFontMetricsInt(fm);

		// y is treated as the top of the text: baseline = y - ascent - mPaintOffset, so y 10,
		// ascent -20 and offset 2 give 28.
		canvas.drawText(strText, x, y - paint.ascent() - mPaintOffset, paint);
		paint.setAntiAlias(false);
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return (str == null || "".equals(str.trim()));
	}

	/**
	 * Shared SRC_IN mode used by both drawImageColor variants to paint the colour only where the
	 * bitmap left pixels.
	 */
	private static final PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public static void drawImageColor(Canvas canvas, Paint paint, Rect rectSrc, Rect rectDst, Bitmap image, int color) {
		// pressAlpha 255 keeps the colour's alpha unchanged.
		drawImageColor(canvas, paint, rectSrc, rectDst, image, color, 255);
	}

	/**
	 * 用指定颜色着色绘制bitmap，pressAlpha按比例缩放颜色的alpha值
	 */
	public static void drawImageColor(Canvas canvas, Paint paint, Rect rectSrc, Rect rectDst, Bitmap image, int color,
			int pressAlpha) {
		if (image != null && !image.isRecycled()) {
			// The layer isolates the bitmap so that the SRC_IN rectangle keeps the colour only
			// inside its silhouette; restore composites the layer, which is why it follows
			// drawRect.
			canvas.saveLayer(rectDst.left, rectDst.top, rectDst.right, rectDst.bottom, null, LAYER_FLAGS);
			drawImage(canvas, paint, rectSrc, rectDst, image);
			int oldColor = paint.getColor();
			Xfermode oldMode = paint.getXfermode();
			paint.setXfermode(sPorterDuffXfermodeSrcIn);
			if (pressAlpha == 255) {
				paint.setColor(color);
			} else {
				// pressAlpha scales the colour's alpha: alpha 200 with pressAlpha 128 gives 100.
				paint.setColor(Color.argb(Color.alpha(color) * pressAlpha / 255, Color.red(color), Color.green(color),
						Color.blue(color)));
			}
			canvas.drawRect(rectDst, paint);
			canvas.restore();
			// The xfermode and colour are restored only after the layer is composited, leaving the
			// caller's paint as it was apart from the filter flag.
			paint.setXfermode(oldMode);
			paint.setColor(oldColor);
		}
	}

	public static void drawImageColor(Canvas canvas, Paint paint, int x, int y, Bitmap image, int color) {
		drawImageColor(canvas, paint, x, y, image, color, 255);
	}

	/**
	 * 用指定颜色着色绘制bitmap，pressAlpha按比例缩放颜色的alpha值
	 */
	public static void drawImageColor(Canvas canvas, Paint paint, int x, int y, Bitmap image, int color, int pressAlpha) {
		if (image != null && !image.isRecycled()) {
			// drawImage sets mRect to these same bounds, so the tint rectangle covers exactly the
			// bitmap.
			mRect.set(x, y, image.getWidth() + x, image.getHeight() + y);
			canvas.saveLayer(x, y, image.getWidth() + x, image.getHeight() + y, null, LAYER_FLAGS);
			drawImage(canvas, paint, x, y, image);
			int oldColor = paint.getColor();
			Xfermode oldMode = paint.getXfermode();
			paint.setXfermode(sPorterDuffXfermodeSrcIn);
			if (pressAlpha == 255) {
				paint.setColor(color);
			} else {
				paint.setColor(Color.argb(Color.alpha(color) * pressAlpha / 255, Color.red(color), Color.green(color),
						Color.blue(color)));
			}
			canvas.drawRect(mRect, paint);
			canvas.restore();
			paint.setXfermode(oldMode);
			paint.setColor(oldColor);
		}
	}

	public static boolean floatEquals(float f1, float f2) {
		// Absolute tolerance of 1e-7, independent of the magnitude of the values.
		return Math.abs(f1 - f2) < 0.0000001;
	}

	/** 手势操作 */
	@TargetApi(5)
	public static float spacing(MotionEvent event) {
		// Distance between the first two pointers; 0 for fewer than two.
		if (event.getPointerCount() >= 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		} else {
			return 0.0F;
		}
	}

	@TargetApi(5)
	public static void midPoint(PointF point, MotionEvent event) {
		// With fewer than two pointers, point is left unchanged.
		if (event.getPointerCount() >= 2) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	public static AssetManager getAssets() {
		return QBUIAppEngine.getInstance().getApplicationContext().getAssets();
	}

	public static boolean isWebP(byte[] data) {
		// Requires more than 20 bytes, then checks for "RIFF" at 0–3, "WEBP" at 8–11 and "VP8" at
		// 12–14; the size field at bytes 4–7 is not checked.
		if (data.length > 20 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F' && data[8] == 'W'
				&& data[9] == 'E' && data[10] == 'B' && data[11] == 'P' && data[12] == 'V' && data[13] == 'P'
				&& data[14] == '8') {
			return true;
		}
		return false;
	}

	public static boolean isWebP(File file) {
		FileInputStream imgFile = null;
		byte[] hdr = new byte[20];
		int readLength = 0;
		try {
			imgFile = new FileInputStream(file);
			// A single read may return fewer than 20 bytes, and the header test below then fails.
			readLength = imgFile.read(hdr);
		} catch (Exception e) {
			// ignore
			return false;
		} finally {
			if (imgFile != null) {
				try {
					imgFile.close();
				} catch (Exception e) {
					// A failing close returns false from the finally block even when the header
					// was read.
					return false;
				}
			}
		}
		// Same signature checks as the byte-array form, but it needs exactly 20 bytes read.
		if (readLength == 20 && ((hdr[0] == 'R') && (hdr[1] == 'I') && (hdr[2] == 'F') && (hdr[3] == 'F'))
				&& ((hdr[8] == 'W') && (hdr[9] == 'E') && (hdr[10] == 'B') && (hdr[11] == 'P'))
				&& ((hdr[12] == 'V') && (hdr[13] == 'P') && (hdr[14] == '8'))) {
			return true;
		}
		return false;
	}

	public static boolean isWebP(String srcFilePath) {
		FileInputStream imgFile = null;
		byte[] hdr = new byte[20];
		int readLength = 0;
		try {
			imgFile = new FileInputStream(srcFilePath);
			// Any open or read failure, including a missing file, yields false.
			readLength = imgFile.read(hdr);
		} catch (Exception e) {
			// ignore
			return false;
		} finally {
			if (imgFile != null) {
				try {
					imgFile.close();
				} catch (Exception e) {
					return false;
				}
			}
		}
		if (readLength == 20 && ((hdr[0] == 'R') && (hdr[1] == 'I') && (hdr[2] == 'F') && (hdr[3] == 'F'))
				&& ((hdr[8] == 'W') && (hdr[9] == 'E') && (hdr[10] == 'B') && (hdr[11] == 'P'))
				&& ((hdr[12] == 'V') && (hdr[13] == 'P') && (hdr[14] == '8'))) {
			return true;
		}
		return false;
	}

	public static Bitmap getMirrorBitmap(Bitmap bitmap, boolean horizontal) {
		// Returns null for null input, or when allocating the flipped copy runs out of memory.
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (horizontal) {
			// A negative x scale flips left to right; the other branch flips top to bottom.
			matrix.preScale(-1, 1);
		} else {
			matrix.preScale(1, -1);
		}
		Bitmap newbitmap = null;
		try {
			newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		} catch (OutOfMemoryError e) {

		}

		return newbitmap;
	}

	public static int alphaBind(int source, int mask) {
		// Blends the mask's RGB over the source by the mask's alpha, ignoring the source alpha and
		// returning an opaque colour: mask 0x80FF0000 over 0x000000FF gives 0xFF80007F.
		int rs = (source >> 16) & 0xFF;
		int gs = (source >> 8) & 0xFF;
		int bs = source & 0xFF;
		int am = (mask >> 24) & 0xFF;
		int rm = (mask >> 16) & 0xFF;
		int gm = (mask >> 8) & 0xFF;
		int bm = mask & 0xFF;

		int rt = (am * rm + (255 - am) * rs) / 255;
		int gt = (am * gm + (255 - am) * gs) / 255;
		int bt = (am * bm + (255 - am) * bs) / 255;

		return (0xFF << 24) | (rt << 16) | (gt << 8) | (bt << 0);
	}

	public static FileInputStream openInputStream(String filePath) throws IOException {
		File file = new File(filePath);
		return openInputStream(file);
	}

	public static FileInputStream openInputStream(File file) throws IOException {
		// Checks run in order (exists, not a directory, readable) so the thrown message names the
		// precise reason before any stream is opened.
		if (file.exists() == false) {
			throw new FileNotFoundException("File '" + file + "' does not exist");
		}
		if (file.isDirectory()) {
			throw new IOException("File '" + file + "' exists but is a directory");
		}
		if (file.canRead() == false) {
			throw new IOException("File '" + file + "' cannot be read");
		}
		return new FileInputStream(file);
	}

	public static File getSkinCofigCacheDir() {
		// Resolves to files/data/skin_config_cache under the app's files directory, creating
		// directories as needed.
		return getDir(getDataDir(), DIR_SKIN_CONFIG_CACHE);
	}
	
	public static File getDataDir() {
		return getDir(getFilesDir(), DIR_DATA);
	}

	public static File getDir(File parent, String dirName) {
		// Returns null for a null parent or an empty name.
		if (parent == null || dirName == null || dirName.length() == 0) {
			return null;
		}

		File file = new File(parent, dirName);

		// Create the directory if it doesn't exist yet.
		if (!file.exists()) {
			// The File is returned whether or not mkdirs succeeds.
			file.mkdirs();
		}
		return file;
	}
	
	private static final String DIR_DATA = "data";
	private static final String DIR_SKIN_CONFIG_CACHE = "skin_config_cache";
	
	public static File getFilesDir() {
		return QBUIAppEngine.getInstance().getApplicationContext().getFilesDir();
	}
	

    public static void deleteDirectory(File directory) throws IOException {
        // Contents are removed first because an empty directory is required for delete to succeed.
        cleanDirectory(directory);
        if (!directory.delete()) {
            String message =
                    "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static void cleanDirectory(File directory) throws IOException, IllegalArgumentException {
        // Missing paths and plain files raise IllegalArgumentException rather than IOException.
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files =  null;
        try {
	        files = directory.listFiles();  // may throw error
        } catch (Error error) {
        	//ignore
        }
        // A null listing, or an Error caught while listing, is reported as an IOException.
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }

        IOException exception = null;
        // Keeps deleting remaining entries after a failure and rethrows only the last IOException
        // at the end.
        for (File file : files) {
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }
    
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            // Directories recurse through deleteDirectory and cleanDirectory, which forms the
            // depth-first deletion.
            deleteDirectory(file);
        } else {
            // Existence is sampled before deleting so that a missing file raises
            // FileNotFoundException, while any other failure raises IOException.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent){
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message =
                    "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }
    
    @TargetApi(5)
    public static boolean chooseLineHeightSpanHeight(LineHeightSpan span, CharSequence text, int start, int end, int spanstartv, int v,
			Paint.FontMetricsInt fm, TextPaint paint) {
    	// Delegates to the density-aware chooseHeight only for WithDensity spans and reports true;
    	// for other spans it returns false without calling the span.
    	if (span instanceof LineHeightSpan.WithDensity) {
			((LineHeightSpan.WithDensity)span).chooseHeight(text, start, end, spanstartv, v, fm, paint);
			return true;
		} else {
			return false;
		}
	}
}
