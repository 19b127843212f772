package com.tencent.mtt.miniqb.base.ui;

/**
 * A page snapshot drawable whose bitmap goes back to MidPageFrameParent.BitmapPool when the page
 * animation no longer needs it.
 */
public interface ReleaseableDrawable {
    void release();
}
