package com.tencent.mtt.miniqb.base;

/**
 * What a MidPageWebView reports to the frame that shows it and asks of it: over-scroll and
 * scroll changes for the page-swipe animation, back/forward through the animation, and the end of
 * a back/forward step. MidPageFrameParent is the one implementation.
 */
public interface WebViewManager {
    void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

    void onPageScrollChanged(int l, int t, int oldl, int oldt);

    void back(boolean isKeyEvent);

    void forward();

    void onBackForwardFinished(int index);
}
