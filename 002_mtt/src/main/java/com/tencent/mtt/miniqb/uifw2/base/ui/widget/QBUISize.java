package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * A width and a height in pixels, filled in by the text measurer.
 */
public class QBUISize {
    public int mWidth;
    public int mHeight;

    public QBUISize() {
        mWidth = 0;
        mHeight = 0;
    }
}
