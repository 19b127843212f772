package com.tencent.mtt.miniqb.uifw2.apicompat;

import android.graphics.Rect;

/**
 * A view that keeps its own clip bounds, for systems before API 18 where View has none.
 */
public interface ClipBoundsInterface {
    Rect getClipBoundsCompat();

    void setClipBoundsCompat(Rect bounds);
}
