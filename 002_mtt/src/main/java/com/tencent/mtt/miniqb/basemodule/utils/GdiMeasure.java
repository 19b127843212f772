/*
 * Abstract text-measurement interface: subclasses take a font size, style and underline setting,
 * then report character and string sizes for that font.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

public abstract class GdiMeasure {
    public abstract short getCharHeight();

    public abstract short getCharWidth();

    public abstract short getStringWidth(String sText);

    public abstract int getStringWidthInt(String sText);

    /**
     * Writes the width and height into the caller's QSize instead of returning them.
     */
    public abstract void getStringWidthHeight(String sText, QSize size);

    public abstract void setFontSize(int fontSize);

    public abstract void setFontTypeface(boolean isBold, boolean isItalic);

    public abstract void setUnderline(boolean isUnderLine);

    public abstract int breakText(String sText, int maxCount, float[] actualCount);
}
