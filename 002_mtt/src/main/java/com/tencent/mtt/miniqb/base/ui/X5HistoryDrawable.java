/*
 * Paints a history item's page into whatever bounds it is given. The bounds are clipped and filled
 * white, and when they differ from the size fixed at construction the canvas is scaled so that a
 * page laid out at that size fills them. The engine item draws only when it reports that it can;
 * otherwise the white fill is all that shows.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * The page a history item stood for, drawn by the web engine from that item (its base layer) at
 * the size of the frame that shows pages. NativeBitmapWrappedDrawable renders it once at this
 * intrinsic size.
 */
public class X5HistoryDrawable extends Drawable {
    private IX5WebHistoryItem mHistoryItem;
    private final int mWidth;
    private final int mHeight;
    /**
     * Passed unchanged to the engine's drawBaseLayer on every draw.
     */
    private final boolean mScaleToFit;

    public X5HistoryDrawable(IX5WebHistoryItem historyItem, int width, int height, boolean scaleToFit) {
        mHistoryItem = historyItem;
        mWidth = width;
        mHeight = height;
        mScaleToFit = scaleToFit;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds draw nothing, not even the white background.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // The save/restore pair keeps the clip, translation and scale from leaking into later
        // drawing on the same canvas.
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawColor(Color.WHITE);
        canvas.translate(bounds.left, bounds.top);
        // For example, a 1080x1920 page drawn into 540x960 bounds is scaled by 0.5 on both axes. A
        // zero or negative stored size skips scaling, which avoids dividing by zero.
        if (mWidth > 0 && mHeight > 0 && (bounds.width() != mWidth || bounds.height() != mHeight)) {
            canvas.scale((float) bounds.width() / mWidth, (float) bounds.height() / mHeight);
        }
        if (mHistoryItem != null && mHistoryItem.canDrawBaseLayer()) {
            mHistoryItem.drawBaseLayer(canvas, mScaleToFit);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Reported as opaque because draw fills its bounds white first; alpha and colour filters are
     * ignored.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
