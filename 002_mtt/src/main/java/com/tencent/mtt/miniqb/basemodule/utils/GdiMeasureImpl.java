/*
 * Measures text through one anti-aliased Paint, and reads the screen size for layout. Every setter
 * changes that Paint and every measuring method reads it, so the font size, style and underline
 * set last apply to all later measurements. The static helpers prefer the default display's
 * metrics and fall back to the context's resource metrics.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * GdiMeasure over a Paint, and the screen size helpers.
 */
public class GdiMeasureImpl extends GdiMeasure {

    /**
     * Shared by every setter and measurement of this instance, so a setter call changes the
     * results of all later measurements.
     */
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Screen width in pixels in the current orientation, from the window manager's display when
     * there is one, otherwise from the context's display metrics. 0 without a context.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? 0 : dm.widthPixels;
    }

    /**
     * Same source and fallback as getScreenWidth, giving the height in pixels; 0 without a
     * context.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? 0 : dm.heightPixels;
    }

    /**
     * Display metrics are kept only when both sides are above 0. A missing window manager or
     * display, zero sizes or any exception fall through to the resource metrics, so null comes
     * back only for a null context.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm == null ? null : wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(dm);
                if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                    return dm;
                }
            }
        } catch (Exception e) {
        }
        return context.getResources().getDisplayMetrics();
    }

    @Override
    public short getCharHeight() {
        // Line height without leading: ascent is negative and descent positive, so ascent -18 and
        // descent 5 give 23.
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        return (short) (fm.descent - fm.ascent);
    }

    @Override
    public short getCharWidth() {
        // Width of one "M" rounded up as the typical wide character, so 10.2 pixels gives 11.
        return (short) Math.ceil(mPaint.measureText("M"));
    }

    @Override
    public short getStringWidth(String sText) {
        // Narrowed to short, so widths above 32767 pixels do not fit; getStringWidthInt keeps the
        // full int.
        return (short) getStringWidthInt(sText);
    }

    @Override
    public int getStringWidthInt(String sText) {
        if (sText == null || sText.length() == 0) {
            return 0;
        }
        // Rounded up so the whole measured width fits: 40.3 pixels gives 41.
        return (int) Math.ceil(mPaint.measureText(sText));
    }

    @Override
    public void getStringWidthHeight(String sText, QSize size) {
        if (size == null) {
            return;
        }
        // Empty text gives 0 by 0 rather than one line's height.
        if (sText == null || sText.length() == 0) {
            size.mWidth = 0;
            size.mHeight = 0;
            return;
        }
        size.mWidth = getStringWidthInt(sText);
        // The height is one line's font height whatever the text holds; line breaks inside it are
        // not counted.
        size.mHeight = getCharHeight();
    }

    @Override
    public void setFontSize(int fontSize) {
        mPaint.setTextSize(fontSize);
    }

    @Override
    public void setFontTypeface(boolean isBold, boolean isItalic) {
        // Both flags give BOLD_ITALIC, one flag gives its own style, neither gives NORMAL; the
        // default family's typeface in that style replaces any earlier typeface.
        int style = Typeface.NORMAL;
        if (isBold && isItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (isBold) {
            style = Typeface.BOLD;
        } else if (isItalic) {
            style = Typeface.ITALIC;
        }
        mPaint.setTypeface(Typeface.defaultFromStyle(style));
    }

    @Override
    public void setUnderline(boolean isUnderLine) {
        mPaint.setUnderlineText(isUnderLine);
    }

    /**
     * How many characters of sText fit into maxCount pixels; actualCount[0] gets their width.
     */
    @Override
    public int breakText(String sText, int maxCount, float[] actualCount) {
        // Empty text fits no characters and writes width 0 only when actualCount has room for it.
        if (sText == null || sText.length() == 0) {
            if (actualCount != null && actualCount.length > 0) {
                actualCount[0] = 0;
            }
            return 0;
        }
        // Measures forward from the first character; maxCount is a width in pixels, and the Paint
        // writes the width of the fitting part into actualCount[0] when the array is given.
        return mPaint.breakText(sText, true, maxCount, actualCount);
    }
}
