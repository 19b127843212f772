package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.Paint;

import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.basemodule.utils.QSize;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;

/**
 * Measures text as a Paint of the set font size (pixels), weight and underline draws it; a line
 * is as high as the font's ascent to descent, a character as wide as a full-width one.
 */
public class UIGdiMeasure extends GdiMeasureImpl {
    /** A character of full width, the widest a line of mixed text holds. */
    private static final String FULL_WIDTH_CHAR = "\u4e2d";

    public UIGdiMeasure() {
    }

    /** The height of a line: from the font's ascent to its descent. */
    @Override
    public short getCharHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (short) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public short getCharWidth() {
        return (short) Math.ceil(mPaint.measureText(FULL_WIDTH_CHAR));
    }

    public void getStringWidthHeight(String sText, QBUISize size) {
        if (size == null) {
            return;
        }
        size.mWidth = getStringWidthInt(sText);
        size.mHeight = getCharHeight();
    }

    @Override
    public void getStringWidthHeight(String sText, QSize size) {
        if (size == null) {
            return;
        }
        size.mWidth = getStringWidthInt(sText);
        size.mHeight = getCharHeight();
    }

    /**
     * How many characters from the start of the text fit in width pixels; their width goes to
     * measuredWidth[0] when it is given.
     */
    @Override
    public int breakText(String sText, int width, float[] measuredWidth) {
        if (sText == null || sText.length() == 0) {
            return 0;
        }
        return mPaint.breakText(sText, true, width, measuredWidth);
    }
}
