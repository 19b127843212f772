/*
 * Stand-in for the web engine core's compile-time history entry (an outside web engine): one
 * page of a web view's back/forward list.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Canvas;

public interface IX5WebHistoryItem {

    String getUrl();

    /** Whether the engine still holds a picture of this page that drawBaseLayer can draw. */
    boolean canDrawBaseLayer();

    /**
     * Draws the picture of this page into the canvas, from its top left corner; scaled to the
     * canvas clip bounds when scaleToFit is true.
     */
    void drawBaseLayer(Canvas canvas, boolean scaleToFit);
}
