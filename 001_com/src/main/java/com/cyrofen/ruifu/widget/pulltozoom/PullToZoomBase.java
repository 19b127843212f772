/*
 * Turns a downward pull on a scrolling child into zoom steps for a subclass. onInterceptTouchEvent
 * watches DOWN and MOVE while isReadyForPullStart holds, and claims the gesture once a downward
 * move passes the touch slop and outweighs the sideways move. onTouchEvent then hands each later
 * move's pull to pullHeaderToZoom, and on UP or CANCEL calls smoothScrollToTop. Both methods share
 * the motion coordinates and mIsBeingDragged, so interception must set up the drag before
 * onTouchEvent can act on moves. createRootView runs inside this constructor, before any subclass
 * field initializer or constructor body.
 */
package com.cyrofen.ruifu.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉放大的基类：holds a scrolling root view (T). When the root is at its top and the finger pulls
 * down, the touch is taken over here and the pull distance (divided by FRICTION) is handed to
 * pullHeaderToZoom; on release smoothScrollToTop brings the header back.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout implements IPullToZoom<T> {
    /**
     * Divides finger travel, so a 100 px pull moves the header 50 px.
     */
    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mHeaderView;
    protected View mZoomView;

    private boolean isZoomEnabled = true;
    private boolean isParallax = true;
    private boolean isZooming = false;
    private boolean isHideHeader = false;

    /**
     * Minimum travel in pixels before a move counts as a drag, taken from the platform's scaled
     * touch slop.
     */
    private int mTouchSlop;
    private boolean mIsBeingDragged = false;
    private float mLastMotionY;
    private float mLastMotionX;
    private float mInitialMotionY;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called while the subclass is still unconstructed, so an implementation must not read its
        // own instance fields.
        mRootView = createRootView(context, attrs);
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * newScrollValue is zero or negative: minus the pulled distance.
     */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    protected abstract void smoothScrollToTop();

    protected abstract boolean isReadyForPullStart();

    public void setParallax(boolean isParallax) {
        this.isParallax = isParallax;
    }

    @Override
    public T getPullRootView() {
        return mRootView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    @Override
    public boolean isHideHeader() {
        return isHideHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With zoom off or the header hidden, nothing is intercepted and the root view scrolls as
        // usual.
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The end of a gesture clears the drag and is never stolen, so the child still sees its
        // own UP or CANCEL.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has begun, every later event is claimed so that onTouchEvent receives it.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    float y = event.getY();
                    float dy = y - mLastMotionY;
                    float dx = event.getX() - mLastMotionX;
                    // Both tests must pass: with a slop of 8, dy 10 and dx 4 starts a drag, but dy
                    // 10 and dx -12 is treated as sideways and ignored.
                    if (dy > mTouchSlop && dy > Math.abs(dx)) {
                        // The pull is measured from here, also when the content reached its top
                        // during this gesture.
                        mLastMotionY = mInitialMotionY = y;
                        mLastMotionX = event.getX();
                        mIsBeingDragged = true;
                    }
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN arrives here only when no child took it; returning true keeps the rest of
                // the gesture coming to this view.
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    // Example: start y 300 and finger at 420 give min(-120, 0) = -120, divided by
                    // 2 to -60. A finger above the start gives 0, so the header returns to its
                    // resting size and never shrinks.
                    pullHeaderToZoom(Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION));
                    isZooming = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // isZooming is set only after a MOVE was handled here, so a drag released
                    // before any move starts no return animation.
                    if (isZooming()) {
                        smoothScrollToTop();
                        isZooming = false;
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
