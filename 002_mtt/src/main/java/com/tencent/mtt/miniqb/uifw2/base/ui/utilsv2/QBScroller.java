/*
 * A two-mode scroller: startScroll records a start, delta, duration and start time, and
 * computeScrollOffset works out the position itself; fling hands the motion to a platform Scroller
 * and copies its position back each step. mMode picks which path computeScrollOffset takes, and
 * both modes share mFinished and mCurrX/mCurrY. Callers call computeScrollOffset each frame, then
 * read getCurrX and getCurrY.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose interpolator for startScroll may be changed at any time (the public field is
 * read on every step); flings follow the platform Scroller's deceleration.
 */
public class QBScroller {
    private static final int MODE_SCROLL = 0;
    private static final int MODE_FLING = 1;

    /** Shapes the scrolls begun by startScroll; null runs them with a plain deceleration. */
    public Interpolator mInterpolator;

    private final Scroller mFlingScroller;
    private final Interpolator mDefaultInterpolator = new DecelerateInterpolator();

    private int mMode = MODE_SCROLL;
    /**
     * Starts true, so computeScrollOffset returns false before any scroll or fling begins.
     */
    private boolean mFinished = true;
    private int mStartX;
    private int mStartY;
    private int mDeltaX;
    private int mDeltaY;
    private int mCurrX;
    private int mCurrY;
    private long mStartTime;
    private int mDuration;

    public QBScroller(Context context) {
        mFlingScroller = new Scroller(context);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Stops any running fling; scroll mode never reads mFlingScroller again.
        mFlingScroller.forceFinished(true);
        mMode = MODE_SCROLL;
        mFinished = false;
        mStartX = startX;
        mStartY = startY;
        mDeltaX = dx;
        mDeltaY = dy;
        // getCurrX and getCurrY return the start position until the first computeScrollOffset
        // call.
        mCurrX = startX;
        mCurrY = startY;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY) {
        mMode = MODE_FLING;
        mFinished = false;
        mCurrX = startX;
        mCurrY = startY;
        mFlingScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /** Moves to the position for now; false once the scroll or fling had ended before. */
    public boolean computeScrollOffset() {
        if (mFinished) {
            return false;
        }
        if (mMode == MODE_FLING) {
            boolean more = mFlingScroller.computeScrollOffset();
            mCurrX = mFlingScroller.getCurrX();
            mCurrY = mFlingScroller.getCurrY();
            // The fling's last position still returns true once; the next call returns false.
            if (!more || mFlingScroller.isFinished()) {
                mFinished = true;
            }
            return true;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
        // A duration of zero or less, or one that has passed, jumps to the end. Example: elapsed
        // 150 of 300 gives 0.5, which the default DecelerateInterpolator maps to 0.75, so dx 200
        // moves 150.
        if (mDuration > 0 && elapsed < mDuration) {
            Interpolator interpolator = mInterpolator != null ? mInterpolator : mDefaultInterpolator;
            float x = interpolator.getInterpolation(elapsed / (float) mDuration);
            mCurrX = mStartX + Math.round(x * mDeltaX);
            mCurrY = mStartY + Math.round(x * mDeltaY);
        } else {
            mCurrX = mStartX + mDeltaX;
            mCurrY = mStartY + mDeltaY;
            mFinished = true;
        }
        return true;
    }

    /**
     * Passing false clears mFinished without starting a new scroll or fling.
     */
    public void forceFinished(boolean finished) {
        mFinished = finished;
        mFlingScroller.forceFinished(finished);
    }


    public int getCurrX() {
        return mCurrX;
    }

    public int getCurrY() {
        return mCurrY;
    }
}
