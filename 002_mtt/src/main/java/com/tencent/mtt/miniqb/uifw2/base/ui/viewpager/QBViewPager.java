package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.CanScrollChecker;

/**
 * Pages laid side by side, one screen wide each: child i is page i and the pager shows a page by
 * scrolling to i times its width. A horizontal drag moves the pages and, on release, they settle
 * on the nearest page (or the next one after a fling). A drag may also begin from an over-scroll
 * that a page's content reports (onOverScroll). Listeners hear of scrolling, of the page chosen
 * and of the state: 0 idle, 1 dragging, 2 settling.
 */
public class QBViewPager extends ViewGroup implements CanScrollChecker.CanScrollInterface {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int INVALID_POINTER = -1;
    private static final int MAX_SETTLE_DURATION = 600;
    private static final int MIN_FLING_DISTANCE_DIP = 25;
    private static final int GUTTER_SIZE_DIP = 16;

    public interface OnPageChangeListener {
        /** position: the page left of the screen's left edge; offset: how far past it (0-1). */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int oldState, int newState);
    }

    public interface PageTransformer {
        /** position: where the page is against the screen, 0 on it, -1 one width left, 1 right. */
        void transformPage(View page, float position);
    }

    protected int mScrollState = SCROLL_STATE_IDLE;
    protected int mCurrentScreen = 0;
    /** Whether a drag must pass twice the touch slop before it starts. */
    protected boolean checkTouchSlop = true;
    protected int mTouchSlop;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    private final int mGutterSize;

    private boolean mEnableCatching = false;
    private boolean mLeftDragOutSizeEnabled = false;
    private boolean mRightDragOutSizeEnabled = false;
    private OnPageChangeListener mOnPageChangeListener;
    private PageTransformer mPageTransformer;
    private boolean mReverseDrawingOrder = false;

    private boolean mIsBeingDragged = false;
    private boolean mIsUnableToDrag = false;
    private boolean mNeedLastMotion = false;
    private int mActivePointerId = INVALID_POINTER;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mOverScrollAmount = 0;
    private boolean mFirstLayout = true;

    public QBViewPager(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = UIResourceDimen.dip2px(MIN_FLING_DISTANCE_DIP);
        mGutterSize = UIResourceDimen.dip2px(GUTTER_SIZE_DIP);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        setWillNotDraw(false);
    }

    /** Whether a touch on pages that are still settling catches them and starts a drag. */
    public void setEnableCatching(boolean enable) {
        mEnableCatching = enable;
    }

    /** Whether a drag may pull the first page right of the screen's left edge. */
    public void setLeftDragOutSizeEnabled(boolean enable) {
        mLeftDragOutSizeEnabled = enable;
    }

    /** Whether a drag may pull the last page left of the screen's right edge. */
    public void setRightDragOutSizeEnabled(boolean enable) {
        mRightDragOutSizeEnabled = enable;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** reverseDrawingOrder draws the last page first. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        mReverseDrawingOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(transformer != null);
        if (transformer != null && getWidth() > 0) {
            transformPages(getScrollX());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return mReverseDrawingOrder ? childCount - 1 - i : i;
    }

    /** Shows the page at once, with no animation and no callback. */
    public void setCurrentPage(int page) {
        stopScroller();
        mCurrentScreen = clampPage(page);
        if (getWidth() > 0) {
            scrollTo(mCurrentScreen * getWidth(), getScrollY());
        }
    }

    public int getCurrentPage() {
        return mCurrentScreen;
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        int oldState = mScrollState;
        mScrollState = newState;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(oldState, newState);
        }
    }

    /**
     * Moves to the page (kept within the bounds); with animate it settles there in a time that
     * shortens with the fling velocity (pixels a second), otherwise it jumps. A new page is told
     * to the listener as it is chosen.
     */
    public void snapToScreen(int whichScreen, int velocity, boolean animate) {
        whichScreen = clampPage(whichScreen);
        boolean changed = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(whichScreen);
        }
        int width = getWidth();
        int dx = whichScreen * width - getScrollX();
        stopScroller();
        if (!animate || dx == 0 || width == 0) {
            scrollTo(whichScreen * width, getScrollY());
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(dx / (float) velocity));
        } else {
            duration = (int) ((Math.abs(dx) / (float) width + 1) * 200);
        }
        duration = Math.min(Math.max(duration, 100), MAX_SETTLE_DURATION);
        setScrollState(SCROLL_STATE_SETTLING);
        mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private int clampPage(int page) {
        int min = Math.max(0, getLeftBoundPageIndex());
        int max = Math.min(getChildCount() - 1, getRightBoundPageIndex());
        if (page > max) {
            page = max;
        }
        if (page < min) {
            page = min;
        }
        return page;
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            if (x != getScrollX()) {
                scrollTo(x, getScrollY());
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        if (mOnPageChangeListener != null) {
            int position = (int) Math.floor(l / (float) width);
            int offsetPixels = l - position * width;
            mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
        transformPages(l);
    }

    private void transformPages(int scrollX) {
        if (mPageTransformer == null) {
            return;
        }
        int width = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = (child.getLeft() - scrollX) / (float) width;
            mPageTransformer.transformPage(child, position);
        }
    }

    // ---- sizes and bounds ----

    /** The first page a drag or a snap may reach. */
    protected int getLeftBoundPageIndex() {
        return 0;
    }

    /** The last page a drag or a snap may reach. */
    protected int getRightBoundPageIndex() {
        return getChildCount() - 1;
    }

    /** The smallest scroll a drag may reach, in pixels. */
    protected int getLeftEdge() {
        int edge = Math.max(0, getLeftBoundPageIndex()) * getWidth();
        return mLeftDragOutSizeEnabled ? edge - getWidth() / 3 : edge;
    }

    /** The largest scroll a drag may reach, in pixels. */
    protected float getRightEdge() {
        int edge = Math.min(getChildCount() - 1, getRightBoundPageIndex()) * getWidth();
        return mRightDragOutSizeEnabled ? edge + getWidth() / 3 : edge;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if ((changed || mFirstLayout) && mScrollState == SCROLL_STATE_IDLE) {
            mFirstLayout = false;
            scrollTo(mCurrentScreen * width, getScrollY());
        }
    }

    // ---- drags ----

    /**
     * A drag is about to start towards the page on the left (isLeftDir) or the right; false
     * refuses it.
     */
    protected boolean onStartDrag(boolean isLeftDir) {
        return true;
    }

    /** Whether a drag of dx starting at x belongs to the screen edge rather than the pages. */
    public boolean isGutterDrag(float x, float dx) {
        return (x < mGutterSize && dx > 0) || (x > getWidth() - mGutterSize && dx < 0);
    }

    /** Whether a move of the given size (both positive) starts a drag: mostly sideways, past the slop. */
    protected boolean checkStartDrag(float dx, float dy) {
        if (checkTouchSlop) {
            return dx > mTouchSlop && dx * 0.5f > dy;
        }
        return dx > dy;
    }

    /** Whether the pager may take a drag of dx at (x, y): no page content there scrolls with it. */
    protected boolean checkChildCanScroll(int dx, int x, int y) {
        return !CanScrollChecker.canScroll(this, false, false, dx, x, y);
    }

    /** A drag has started from an over-scroll: the next moves drag the pages. */
    protected void onOverScrollSuccess() {
        mIsBeingDragged = true;
        mNeedLastMotion = true;
        requestParentDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    /**
     * A page's content could not scroll further by deltaX: once such pushes add up past the touch
     * slop, a drag towards that side starts (if onStartDrag agrees). True when it started.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (!isTouchEvent || mIsBeingDragged || mScrollState != SCROLL_STATE_IDLE) {
            return false;
        }
        if (mOverScrollAmount != 0 && (mOverScrollAmount > 0) != (deltaX > 0)) {
            mOverScrollAmount = 0;
        }
        mOverScrollAmount += deltaX;
        if (Math.abs(mOverScrollAmount) < mTouchSlop) {
            return false;
        }
        boolean isLeftDir = mOverScrollAmount < 0;
        mOverScrollAmount = 0;
        if (onStartDrag(isLeftDir)) {
            onOverScrollSuccess();
            return true;
        }
        return false;
    }

    @Override
    public boolean horizontalCanScroll(int dis) {
        if (dis > 0) {
            return getScrollX() > getLeftEdge();
        }
        if (dis < 0) {
            return getScrollX() < getRightEdge();
        }
        return false;
    }

    @Override
    public boolean verticalCanScroll(int dis) {
        return false;
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (mIsBeingDragged) {
                onTouchEvent(ev);
                return true;
            }
            resetTouch();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsUnableToDrag = false;
                mOverScrollAmount = 0;
                if (mScrollState == SCROLL_STATE_SETTLING && mEnableCatching) {
                    stopScroller();
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    /** Starts a drag once a move passes the checks; marks the gesture as not for the pager otherwise. */
    private void checkDragStart(MotionEvent ev) {
        if (mActivePointerId == INVALID_POINTER) {
            return;
        }
        int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        final float x = ev.getX(index);
        final float y = ev.getY(index);
        final float dx = x - mLastMotionX;
        final float xDiff = Math.abs(x - mInitialMotionX);
        final float yDiff = Math.abs(y - mInitialMotionY);
        if (dx != 0 && !isGutterDrag(mLastMotionX, dx) && !checkChildCanScroll((int) dx, (int) x, (int) y)) {
            mLastMotionX = x;
            mIsUnableToDrag = true;
            return;
        }
        if (checkStartDrag(xDiff, yDiff)) {
            if (mScrollState == SCROLL_STATE_IDLE && !onStartDrag(x - mInitialMotionX > 0)) {
                mIsUnableToDrag = true;
                return;
            }
            mIsBeingDragged = true;
            requestParentDisallowInterceptTouchEvent(true);
            setScrollState(SCROLL_STATE_DRAGGING);
            mLastMotionX = x;
        } else if (yDiff > mTouchSlop) {
            mIsUnableToDrag = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                if (mScrollState == SCROLL_STATE_SETTLING && mEnableCatching) {
                    stopScroller();
                    mIsBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged) {
                    checkDragStart(ev);
                }
                if (!mIsBeingDragged) {
                    break;
                }
                int index = mActivePointerId == INVALID_POINTER ? 0 : ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    index = 0;
                    mActivePointerId = ev.getPointerId(0);
                }
                final float x = ev.getX(index);
                if (mNeedLastMotion) {
                    mNeedLastMotion = false;
                    mLastMotionX = x;
                    break;
                }
                float deltaX = mLastMotionX - x;
                mLastMotionX = x;
                float newScrollX = getScrollX() + deltaX;
                float leftEdge = getLeftEdge();
                float rightEdge = getRightEdge();
                if (newScrollX < leftEdge) {
                    newScrollX = leftEdge;
                } else if (newScrollX > rightEdge) {
                    newScrollX = rightEdge;
                }
                scrollTo((int) newScrollX, getScrollY());
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    int velocity = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        velocity = (int) (mActivePointerId == INVALID_POINTER ? mVelocityTracker.getXVelocity()
                                : mVelocityTracker.getXVelocity(mActivePointerId));
                    }
                    int totalDelta = (int) (mLastMotionX - mInitialMotionX);
                    snapToScreen(determineTargetPage(velocity, totalDelta), velocity, true);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToScreen(mCurrentScreen, 0, true);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mLastMotionX = ev.getX(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * After a fling the page in the fling's direction; otherwise the page that covers more of the
     * screen.
     */
    private int determineTargetPage(int velocity, int deltaX) {
        int width = getWidth();
        if (width <= 0) {
            return mCurrentScreen;
        }
        int scrollX = getScrollX();
        int position = (int) Math.floor(scrollX / (float) width);
        float offset = (scrollX - position * width) / (float) width;
        if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            return velocity > 0 ? position : position + 1;
        }
        return offset >= 0.5f ? position + 1 : position;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void resetTouch() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mNeedLastMotion = false;
        mActivePointerId = INVALID_POINTER;
        mOverScrollAmount = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mScrollState == SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }
}
