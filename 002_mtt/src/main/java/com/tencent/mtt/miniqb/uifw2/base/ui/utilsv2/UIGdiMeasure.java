package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasure;
import com.tencent.mtt.miniqb.basemodule.utils.QSize;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;

/**
 * Measures text as a Paint of the set font size (pixels), weight and underline draws it.
 */
public class UIGdiMeasure extends GdiMeasure {
    /** A character of full width, the widest a line of mixed text holds. */
    private static final String FULL_WIDTH_CHAR = "\u4e2d";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UIGdiMeasure() {
    }

    @Override
    public void setFontSize(int fontSize) {
        mPaint.setTextSize(fontSize);
    }

    @Override
    public void setFontTypeface(boolean isBold, boolean isItalic) {
        int style = Typeface.NORMAL;
        if (isBold && isItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (isBold) {
            style = Typeface.BOLD;
        } else if (isItalic) {
            style = Typeface.ITALIC;
        }
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    @Override
    public void setUnderline(boolean isUnderLine) {
        mPaint.setUnderlineText(isUnderLine);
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

    @Override
    public short getStringWidth(String sText) {
        return (short) getStringWidthInt(sText);
    }

    @Override
    public int getStringWidthInt(String sText) {
        if (sText == null || sText.length() == 0) {
            return 0;
        }
        return (int) Math.ceil(mPaint.measureText(sText));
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
