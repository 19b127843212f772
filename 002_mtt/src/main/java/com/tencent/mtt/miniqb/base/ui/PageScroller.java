/*
 * Runs a swipe-driven back/forward page transition in a pager with three snapshot children:
 * previous, current and next. The pager starts on the middle child. The host supplies page
 * snapshots through snapshotForBackforward. They are loaded by setPageDrawables, either when an
 * over-scroll drag starts or when startPureBackforwardAnimation is called. Selection and
 * return-to-idle events are reported to the callback as offsets from mStartPosition. While a
 * transition settles, touches are copied into a queue. onDestory hands the drawables back through
 * the callback and then forwards the queued touches to the host.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager registers itself as its own page transformer at the end of the constructor, so
 * transformPage adds the parallax effect to every scroll.
 */
public class PageScroller extends QBViewPager implements QBViewPager.PageTransformer {
    private static final String TAG = "PageScroller";
    public static final boolean USE_NATIVE_WEBVIEW = true;

    /**
     * May be null; every use checks it first, and releaseDrawable returns without handing anything
     * back when it is null.
     */
    IPageScrollerCallback mCallback;

    private static final int MSG_PAGE_ANIMATION_END = 0;
    private static final int MSG_PAGE_ANIMATION_START = 1;

    /**
     * The children are added in the order previous, current, next, so their child indices are 0, 1
     * and 2; transformPage and the edge indices compare against these numbers.
     */
    private SnapshotView mNextView;
    private SnapshotView mCurrentView;
    private SnapshotView mPreView;
    private PrivateHandler mPrivateHandler;
    private IPageScrollerHost mPagerHost;

    /**
     * Width in pixels of the shadow strip that dispatchDraw paints at the boundary of the page
     * being revealed.
     */
    private int mMaskDrawableWidth = UIResourceDimen.dip2px(12);
    private Rect mMaskBounds = new Rect();

    /**
     * MIN_VALUE and MAX_VALUE mean "use the superclass edge"; setPageDrawables sets an edge to
     * getWidth() when the neighbour on that side is missing.
     */
    private int mLeftEdge = Integer.MIN_VALUE;
    private int mRightEdge = Integer.MAX_VALUE;

    /**
     * The same sentinel rule applies to page indices; a value of 1, the middle child, keeps the
     * pager from moving past the current page on that side.
     */
    private int mLeftEdgeIndex = Integer.MIN_VALUE;
    private int mRightEdgeIndex = Integer.MAX_VALUE;

    /**
     * Total scroll distance since the last ACTION_DOWN, summed in onPageScrollChanged; once it
     * reaches sMaxScrollAmountToStartDrag, over-scroll is refused for the rest of the gesture.
     */
    private int mScrollChangedAmountSinceLastDown = 0;
    /**
     * Reset to true on down, up and cancel. It is cleared by a second pointer when nothing is
     * animating, by scrolling past the threshold, or by a failed drag start.
     */
    private boolean mAcceptOverScroll = true;
    /**
     * Set by onPageSelected. While it is true, onStartDrag and onOverScroll do nothing and touches
     * go to the pending queue; onDestory clears it.
     */
    private boolean mPageScrollerSettling = false;
    /**
     * Reported page offsets are child index minus this value, so 0 means current, -1 previous and
     * +1 next.
     */
    private int mStartPosition = 1;
    private boolean mTouchHandleable;
    private static final double sMaxDragAngleToStartDragBackforward = 50;
    /**
     * Measured in the same pixel units as the scroll deltas passed to onPageScrollChanged.
     */
    private int sMaxScrollAmountToStartDrag = 6;
    /**
     * Becomes true only when settling changes from true to false; while it is true, touches keep
     * being queued until they are forwarded.
     */
    private boolean mShouldForwardPendingEvent;

    /**
     * The constructor overwrites this shared static with a pixel value.
     */
    private static int sMinOverScrollToStartDrag = 10;// dip
    private Drawable mPageMask;
    /**
     * Null means no recording. Each ACTION_DOWN seen while touch is handleable starts a new list.
     * Entries are private copies and must be recycled.
     */
    private ArrayList<MotionEvent> mPendingMotionEvents = null;
    /**
     * Snapshot array indexed by slot; the neighbours of the current slot are found at index - 1
     * and index + 1.
     */
    private Drawable[] mPageDrawables;
    private static final int INVALID_MIN_INDEX = Integer.MIN_VALUE;
    private static final int INVALID_MAX_INDEX = Integer.MAX_VALUE;

    /**
     * Fraction of the width a page travels in transformPage as it slides in from the left; the
     * worked example is in transformPage.
     */
    private float nextPageStartX = 0.35f;
    
    private List<View> mTmpArrayList = new ArrayList<View>();
    
    public PageScroller(Context context, IPageScrollerHost scrollChecker) {
        super(context);
        // For example, if 10 dip is 30 px and the scaled touch slop is 24 px, the threshold
        // becomes max(30, 36) = 36 px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // update static values with current resources
        sMinOverScrollToStartDrag = Math.max(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sMinOverScrollToStartDrag, dm),
                (int)(ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
        setEnableCatching(true);
        mPreView = new SnapshotView(getContext(), this);
        mPreView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mPreView);

        mCurrentView = new SnapshotView(getContext(), this);
        mCurrentView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mCurrentView);

        mNextView = new SnapshotView(getContext(), this);
        mNextView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mNextView);

        // Showing the middle child places the previous snapshot to its left and the next snapshot
        // to its right.
        setCurrentPage(mStartPosition);
        mPrivateHandler = new PrivateHandler();
        mPagerHost = scrollChecker;

        setLeftDragOutSizeEnabled(true);
        setRightDragOutSizeEnabled(true);

        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int currentPageIndex) {
                if (mCallback != null) {
                    int aniType;
                    aniType = 0;
                    // Selecting child 0 gives -1 and child 2 gives +1.
                    int pageIndex = currentPageIndex - mStartPosition;
                    // On the main thread the callback runs at once. Otherwise any unsent start
                    // message is removed first, so only the latest selection is delivered.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (mCallback != null) {
                            mCallback.onPageAnimationStart(aniType, pageIndex);
                        }
                    } else {
                        mPrivateHandler.removeMessages(MSG_PAGE_ANIMATION_START);
                        mPrivateHandler.obtainMessage(MSG_PAGE_ANIMATION_START,
                                aniType,
                                pageIndex).sendToTarget();
                    }
                }

                // Once a page is selected, the pager is settling until
                // setPageScrollerSettling(false); new drags are blocked and touches are queued
                // meanwhile.
                setPageScrollerSettling(true);
            }

            @Override
            public void onPageScrollStateChanged(int oldState, int newState) {
                // dragging (1) or settling (2) -> idle (0)
                if ((oldState == 1 || oldState == 2)
                        && newState == 0) {
                    // The end notice always goes through the handler, even on the main thread, so
                    // the callback runs after the current scroll-state change has finished.
                    int endIndex = 0;
                    int nextPageIndex = getCurrentPage();
                    int aniType;
                    aniType = 0;
                    endIndex = nextPageIndex - mStartPosition;
                    if (mCallback != null) {
                        mPrivateHandler.removeMessages(MSG_PAGE_ANIMATION_END);
                        mPrivateHandler.obtainMessage(MSG_PAGE_ANIMATION_END,
                                                      aniType,
                                                      endIndex).sendToTarget();
                    }
                    // Restores the sentinels so the superclass bounds apply again until
                    // setPageDrawables clamps them.
                    mLeftEdge = Integer.MIN_VALUE;
                    mRightEdge = Integer.MAX_VALUE;

                    mLeftEdgeIndex = Integer.MIN_VALUE;
                    mRightEdgeIndex = Integer.MAX_VALUE;
                }
            }
        });
        setPageTransformer(false, this);
        setEnableCatching(false);
    }

    /**
     * Snapshots load only from the idle scroll state, and isLeftDir is not used because both
     * neighbours are always requested. A failure stops further attempts until the next down, up or
     * cancel.
     */
    @Override
    protected boolean onStartDrag(boolean isLeftDir) {
        boolean isSuccess = false;
        if (!mPageScrollerSettling && mAcceptOverScroll) {
            if (mScrollState == 0) {
                isSuccess = startDragBackforwardAnimation(isLeftDir);
                if (!isSuccess) {
                    mAcceptOverScroll = false;
                }
            }
        }
        return isSuccess;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * For example, true then false sets the forward flag; false then false, or any call with true,
     * clears it.
     */
    public void setPageScrollerSettling(boolean settling) {
        boolean updateSettling = mPageScrollerSettling  && !settling;
        mPageScrollerSettling = settling;
        mShouldForwardPendingEvent =  updateSettling; 
    }

    /**
     * Returns a copy that the caller owns and must recycle. Below ECLAIR the copy keeps its
     * history points.
     */
    public static final MotionEvent obtainNoHistory(MotionEvent source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEvent.obtainNoHistory(source);
        }
        return MotionEvent.obtain(source);
    }

    /**
     * Does nothing while no queue exists. On OutOfMemoryError the whole queue is recycled and
     * dropped, so nothing more is recorded until the next ACTION_DOWN.
     */
    private void addPendingMotionEvent(MotionEvent ev) {
        if (mPendingMotionEvents != null) {
            try {
                mPendingMotionEvents.add(obtainNoHistory(ev));
            } catch (OutOfMemoryError e) {
                clearPendingMotionEvents();
            }
        }
    }

    /**
     * The queue is detached before dispatch, so touch handling during the loop cannot add to the
     * list being iterated. Each copy is recycled right after the host receives it.
     */
    private void forwardPendingMotionEvents() {
        if (mPendingMotionEvents != null) {
            ArrayList<MotionEvent> forwardingEvents = mPendingMotionEvents;
            mPendingMotionEvents = null;
            for (MotionEvent ev : forwardingEvents) {
                mPagerHost.dispatchTouchEvent(ev);
                ev.recycle();
            }
            forwardingEvents.clear();
        }
    }

    private void clearPendingMotionEvents() {
        if (mPendingMotionEvents != null) {
            for (MotionEvent ev : mPendingMotionEvents) {
                ev.recycle();
            }
            mPendingMotionEvents = null;
        }
    }

    /**
     * Returns false for every event while touch is not handleable, so children handle the touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        if (mTouchHandleable) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                mPendingMotionEvents = new ArrayList<MotionEvent>();
                mScrollChangedAmountSinceLastDown = 0;
                mAcceptOverScroll = true;
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                mAcceptOverScroll = true;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                if (!isAnimating()) {
                    mAcceptOverScroll = false;
                }
            }
            // While settling, or while waiting to forward, every event is copied and intercepted;
            // children see none of it, and onTouchEvent queues the rest of the gesture.
            if (mPageScrollerSettling || mShouldForwardPendingEvent) {
                addPendingMotionEvent(ev);
                intercepted = true;
            } else {
                intercepted = super.onInterceptTouchEvent(ev);
            }
        }

        return intercepted;
    }

    /**
     * Returns true while queueing so the rest of the gesture keeps arriving here rather than being
     * dropped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        if (!mTouchHandleable) {
            handled = false;
        } else if (mPageScrollerSettling) {
            addPendingMotionEvent(ev);
        } else if (mShouldForwardPendingEvent) {
            addPendingMotionEvent(ev);
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    public void setPageMaskDrawable(Drawable drawable) {
        mPageMask = drawable;
    }

    /**
     * For example, index 0 or a null array gives null, which setPageDrawables treats as "no
     * previous page".
     */
    private Drawable prevPageDrawable(int currentPageBitmapIndex) {
        return mPageDrawables ==  null ? null : currentPageBitmapIndex > 0 ? mPageDrawables[currentPageBitmapIndex - 1] : null;
    }

    private Drawable nextPageDrawable(int currentPageBitmapIndex) {
        return mPageDrawables == null ? null : (currentPageBitmapIndex < mPageDrawables.length - 1) ? mPageDrawables[currentPageBitmapIndex + 1] : null;
    }

    /**
     * A value other than the sentinel, set by setPageDrawables when there is no previous snapshot,
     * overrides the superclass bound.
     */
    @Override
    protected int getLeftBoundPageIndex() {
        if (mLeftEdgeIndex == INVALID_MIN_INDEX) {
            return super.getLeftBoundPageIndex();
        }
        return mLeftEdgeIndex;
    }

    @Override
    protected int getRightBoundPageIndex() {
        if (mRightEdgeIndex == INVALID_MAX_INDEX) {
            return super.getRightBoundPageIndex();
        }
        return mRightEdgeIndex;
    }

    /**
     * currentPageBitmapIndex must be a valid index into a non-null bitmaps array. The array is
     * kept until onDestory, and reset() does not release it.
     */
    public void setPageDrawables(Drawable[] bitmaps, int currentPageBitmapIndex) {
        mPageDrawables = bitmaps;
        int currIndex = currentPageBitmapIndex;
        Drawable pre = prevPageDrawable(currIndex);
        Drawable next = nextPageDrawable(currIndex);

        mPreView.setImageDrawable(pre);
        mNextView.setImageDrawable(next);
        mCurrentView.setImageDrawable(mPageDrawables[currIndex]);
        // Edges are reset first, so an earlier clamp never outlives a new set of snapshots.
        mLeftEdge = Integer.MIN_VALUE;
        mRightEdge = Integer.MAX_VALUE;
        mLeftEdgeIndex = Integer.MIN_VALUE;
        mRightEdgeIndex = Integer.MAX_VALUE;
        // For example, with [null, A, B] and index 1, the left edge becomes getWidth(), the scroll
        // position of the middle page, and the left bound index becomes 1, so the empty side
        // cannot be revealed.
        if (pre == null) {
            // 当{@pre}是null的时候，不允许移动到mPreView的位置
            mLeftEdge = getWidth();
            mLeftEdgeIndex = 1;
        }

        if (next == null) {
            mRightEdge = getWidth();
            mRightEdgeIndex = 1;
        }
        // Every NativeBitmapWrappedDrawable in the array is told to cache now, not only the three
        // being shown.
        for (Drawable d : bitmaps) {
            if (d instanceof NativeBitmapWrappedDrawable) {
                ((NativeBitmapWrappedDrawable)d).doCacheNow();
            }
        }
    }

    public boolean isAnimating() {
        // settling (2) or dragging (1)
        return mPageScrollerSettling || mScrollState == 2
                || mScrollState == 1;
    }

    public void setPageAnimationCallback(IPageScrollerCallback callback){
        mCallback = callback;
    }

    /**
     * The relative positions are matched to slots by getPicutreSlot, for example {-1, 0, 1} puts
     * the current page in slot 1. On a failed check or a running animation, the snapshots go back
     * through the cleanup callback and false is returned.
     */
    public boolean startPureBackforwardAnimation(int[] pictureRelativePosition, int endPageBitmapIndex) {
        Drawable[] pictures = mPagerHost.snapshotForBackforward(pictureRelativePosition, false);
        int currSnapSlot = getPicutreSlot(pictureRelativePosition, 0);
        if (checkSnapshotValid(pictures, pictureRelativePosition, endPageBitmapIndex)) {
            if (isAnimating()) {
                releaseDrawable(pictures);
                return false;
            } else {
                reset();
                setPageDrawables(pictures, currSnapSlot);
                setVisibility(View.VISIBLE);
                startPureAnimation(getPicutreSlot(pictureRelativePosition, endPageBitmapIndex));
            }
            return true;
        } else {
            releaseDrawable(pictures);
            return false;
        }
    }

    /**
     * Slot 0 maps to screen 0, and any positive slot n maps to n + 1, for example slot 1 becomes
     * screen 2. The mask starts fully opaque.
     */
    public void startPureAnimation(int endPageBitmapIndex) {
        mStartPosition = 1;
        int snapToScreen = endPageBitmapIndex;
        if (endPageBitmapIndex > 0) {
            snapToScreen = endPageBitmapIndex + 1;
        }
        snapToScreen(snapToScreen, 0, true);
        if (mPageMask != null) {
            mPageMask.setAlpha(255);
        }
    }

    /**
     * With false, both touch methods return false, so the view lets every event pass.
     */
    public void setTouchHandleable(boolean touchHandleable) {
        mTouchHandleable = touchHandleable;
    }

    @Override
    public boolean isGutterDrag(float x, float dx) {
        return false;
    }

    /**
     * A BitmapDrawable also needs a live, unrecycled bitmap; any other drawable only needs to be
     * non-null.
     */
    private boolean shouldDrawPageMask() {
        return mPageMask instanceof BitmapDrawable ? mPageMask != null
                && ((BitmapDrawable) mPageMask).getBitmap() != null
                && !((BitmapDrawable) mPageMask).getBitmap().isRecycled() : mPageMask != null;
    }

    @Override
    protected int getLeftEdge() {
        if (mLeftEdge == Integer.MIN_VALUE) {
            return super.getLeftEdge();
        }
        return mLeftEdge;
    }

    @Override
    protected float getRightEdge() {
        if (mRightEdge == Integer.MAX_VALUE) {
            return super.getRightEdge();
        }
        return mRightEdge;
    }

    /**
     * The shadow strip is drawn after the children, so it lies on top of them at the edge of the
     * page being uncovered.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        if (shouldDrawPageMask()) {
            int offset = 0;
            final int scrollx = getScrollX();
            final int width = getWidth();
            // With a width of 1000 and scrollX 700, offset is 300, alpha is 178, and the strip
            // ends at x=1000. With scrollX 1300, offset is 700, alpha is 76, and the strip ends at
            // x=2000. Offset stays 0 on an exact page or when that neighbour is missing.
            if (scrollx <= width) {
                if (mLeftEdgeIndex != 1 && scrollx >= 0) { // 在1～2屏
                    offset = width - scrollx;
                }
            } else if (scrollx <= width * 2) {
                if (mRightEdgeIndex != 1) { // 在2～3屏
                    offset = width * 2 - scrollx;
                }
            }
            if (offset != 0) {
                // 下面方法区别于canvas.translate(scrollx, 0) 之后直接平移偏移量offset mMaskBounds
                // 是相对于当前屏左上角的，所以canvas之后的内容都是相对于当前屏左上角为基准的
                int transx = scrollx;
                int alpha = (int)(255 * (1f - (float)offset / width));
                mMaskBounds.set(transx + offset - mMaskDrawableWidth, 0, transx + offset, getHeight());
                mPageMask.setBounds(mMaskBounds);
                mPageMask.setAlpha(alpha);

                mPageMask.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Returns to the idle middle page and clears every image and translation. The snapshot array,
     * the edges and the settling flag are left as they are.
     */
    public void reset() {
        stopScroller();
        mAcceptOverScroll = true;
        setScrollState(0);
        mCurrentScreen = 1;
        scrollTo(getWidth(), getScrollY());
        mPreView.setImageDrawable(null);
        ViewCompat.setTranslationX(mPreView, 0);
        mNextView.setImageDrawable(null);
        mCurrentView.setImageDrawable(null);
        ViewCompat.setTranslationX(mNextView, 0);
        ViewCompat.setTranslationX(mCurrentView, 0);
    }

    /**
     * Fills its whole area with the given drawable. Without one it paints white, and when the mid
     * page is not in day mode it adds a half-opaque black layer.
     */
    public static class SnapshotView extends View {
        private Drawable mDrawable;
        private Drawable mMask;

        public SnapshotView(Context context, PageScroller parent) {
            super(context);
            setWillNotDraw(false);
        }

        public void setImageDrawable(Drawable drawable) {
            mDrawable = drawable;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mDrawable != null) {
                canvas.save();
                // The bounds are set on each draw so the drawable follows the current view size.
                mDrawable.setBounds(0, 0, getWidth(), getHeight());
                mDrawable.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawColor(Color.WHITE);
                if (MidPageController.getInstance().mMidPage != null
                        && !MidPageController.getInstance().mMidPage.isDayMode()) {
                    // 夜间模式添加一个mask
                    if (mMask == null) {
                        mMask = new ColorDrawable(0x80000000);
                    }
                    mMask.setBounds(0, 0, getWidth(), getHeight());
                    mMask.draw(canvas);
                }
            }
        }
    }

    /**
     * Ignored while settling. For example, moves of (3,0) then (2,2) add up to 3 + 4 = 7, which
     * reaches the threshold of 6, so over-scroll is refused.
     */
    public void onPageScrollChanged(int l, int t, int oldl, int oldt) {
        // 用户一次手势中滑动的路程
        if (!mPageScrollerSettling) {
            int inc = Math.abs(l - oldl) + Math.abs(t - oldt);
            mScrollChangedAmountSinceLastDown += inc;
            if (mScrollChangedAmountSinceLastDown >= sMaxScrollAmountToStartDrag) {
                mAcceptOverScroll = false;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Returns to the middle page with no images before the pager handles the new
        // configuration.
        reset();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A drag whose dx is smaller than dy never starts. With the slop check, dx must be more than
     * twice mTouchSlop; for example, with a slop of 16, dx 40 starts a drag and dx 30 does not.
     */
    @Override
    protected boolean checkStartDrag(float dx, float dy) {
        boolean dir = dx < dy;
        if (dir) {
            return false;
        } else if (checkTouchSlop) {
            if (dx > mTouchSlop * 2) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onOverScrollSuccess() {
        super.onOverScrollSuccess();
    }

    /**
     * Passes the call to the superclass only when not settling, over-scroll is allowed, the scroll
     * is pushing outward at either end of its range, and the gesture has moved less than the
     * threshold. It reports true in every case.
     */
    @Override
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (!mPageScrollerSettling) {
            boolean overScrolled = false;
            if (mAcceptOverScroll && ((scrollX == 0 && deltaX < 0) || (scrollX == scrollRangeX && deltaX > 0))) {
                if (mScrollChangedAmountSinceLastDown < sMaxScrollAmountToStartDrag) {
                    overScrolled = true;
                }
                if (overScrolled) {
                    super.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                            maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            }
        }
        return true;
    }

    @Override
    protected boolean checkChildCanScroll(int dx, int x, int y) {
        // 允许父view moveChild拦截屏幕单手势
        return true;
    }

    @Override
    public boolean horizontalCanScroll(int dis) {
        // 允许父view moveChild左右滚动
        return false;
    }

    @Override
    public boolean verticalCanScroll(int dis) {
        // 允许父view moveChild上下滚动
        return false;
    }

    /**
     * Children draw in the order they were added, so next lies over current and current lies over
     * previous while they move.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i;
    }

    /**
     * Only a page partly off to the left, position in (-1, 0), is shifted, and only if it is
     * inside the edge indices and is not the right edge index. With a width of 1000, position -1
     * gives a shift of 650, so the page's left edge is at -350; position -0.5 gives 325, so it is
     * at -175; position 0 gives 0. The page covers only 35% of a width while the swipe covers a
     * full width.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageIndex = indexOfChild(page);
        int screenWidth = getWidth();
        if (position >= 0 || position <= -1) {
            ViewCompat.setTranslationX(page, 0);
        } else if (pageIndex <= mRightEdgeIndex && pageIndex >= mLeftEdgeIndex) { // 排除临近页未使用部分不做偏移
            if (pageIndex != mRightEdgeIndex) {
                float percent = 1F + position;
                // 初始距离为0~initOffset,结束距离是：screenWidth~（screenWidth - initOffset）,整个过程要偏移screenWidth +
                // initOffset
                float transx = (1 - nextPageStartX + nextPageStartX * percent) * screenWidth;
                ViewCompat.setTranslationX(page, transx - screenWidth * percent);
            }
        }

    }

    public boolean onGlideBlank(boolean toLeft) {
        return false;
    }

    /**
     * Needs the current snapshot, at least one neighbour and, when relativeEnd is not 0, the
     * target snapshot. pictures must have at least as many entries as the positions array.
     */
    private boolean checkSnapshotValid(Drawable[] pictures, int[] pictureRelativePosition, int relativeEnd) {
        Drawable currPicture = pictures[getPicutreSlot(pictureRelativePosition, 0)];
        Drawable prevPicture = pictures[getPicutreSlot(pictureRelativePosition , -1)];
        Drawable nextPicture = pictures[getPicutreSlot(pictureRelativePosition , 1)];
        if (null == currPicture
                || (null == prevPicture && null == nextPicture)) {
            return false;
        }
        if (relativeEnd != 0) {
            Drawable relativeEndPicture = pictures[getPicutreSlot(pictureRelativePosition, relativeEnd)];
            if (null == relativeEndPicture) {
                return false;
            }
        }
        return true;
    }

    /**
     * 前进后退取图片封装
     */
    public static int getPicutreSlot(int[] indexes, int index) {
        // Counts the entries smaller than index and clamps the count to [0, length-1]. With {-1,
        // 0, 1}, index -1 gives 0, index 0 gives 1, and index 5 gives 2; an empty array gives 0.
        int position = 0;
        for (int i = 0; i < indexes.length; i++) {
            if (index > indexes[i])
                position++;
        }
        position = Math.min(position, indexes.length - 1);
        position = Math.max(0, position);
        return position;
    }

    /**
     * Always requests offsets {-1, 0, 1} with the backforward flag true and shows slot 1. No
     * scroll is started here, so the current drag moves the snapshots.
     */
    private boolean startDragBackforwardAnimation(boolean isLeftDir) {
        int[] pictureRelativePosition = {
                -1, 0, 1
        };
        Drawable[] pictures = mPagerHost.snapshotForBackforward(pictureRelativePosition, true);
        if (checkSnapshotValid(pictures, pictureRelativePosition, 0)) {
            if (isAnimating()) {
                releaseDrawable(pictures);
                return false;
            } else {
                mStartPosition = 1;
                reset();
                setPageDrawables(pictures, 1);
                setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            releaseDrawable(pictures);
            return false;
        }
    }

    /**
     * Duplicates found with contains are reported once. For example, [A, A, null, B] is handed
     * back as [A, null, B].
     */
    private void releaseDrawable(Drawable[] drawableToRelease) {
        if (drawableToRelease == null || mCallback == null) {
            return;
        }
        List<Drawable> drawables = new ArrayList<Drawable>();
        for(int i = 0; i < drawableToRelease.length; i++) {
            Drawable drawable = drawableToRelease[i];
            if(!drawables.contains(drawable)) {
                drawables.add(drawable);
            }
        }
        Drawable[] drawableArray = new Drawable[drawables.size()];
        drawables.toArray(drawableArray);
        mCallback.onPageDrawablesCleanUp(drawableArray);
    }

    /**
     * The snapshots are released before settling is cleared. If the pager was settling, the posted
     * task forwards the queued touches to the host once, after the current message.
     */
    public void onDestory(boolean pageEnable) {
        reset();
        setVisibility(View.INVISIBLE);
        releaseDrawable(mPageDrawables);
        mPageDrawables = null;
        setPageScrollerSettling(false);
    	post(new Runnable() {
            @Override
            public void run() {
            	if (mShouldForwardPendingEvent) {
            		mShouldForwardPendingEvent = false;
            		forwardPendingMotionEvents();
            	}
            }
        });
    }

    /**
     * Supplies snapshots for the relative page positions and receives the queued touch events.
     */
    public interface IPageScrollerHost {
        Drawable[] snapshotForBackforward(int[] pictureRelativePosition, boolean backforward);

        boolean dispatchTouchEvent(MotionEvent ev);

        boolean canGoBack();

        boolean canGoForward();
    }

    /**
     * Receives the start and end of each animation as a page offset, and takes back every snapshot
     * array this view no longer keeps.
     */
    public interface IPageScrollerCallback {
        void onPageAnimationStart(int animationType, int pageOffset);

        void onPageAnimationEnd(int animationType, int pageOffset);

        void onPageDrawablesCleanUp(Drawable[] releaseDrawables);
    }

    /**
     * Created with the default constructor, so it delivers on the Looper of the thread that built
     * the pager. arg1 carries the animation type, which is 0 in every shown call, and arg2 carries
     * the page offset.
     */
    private class PrivateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PAGE_ANIMATION_START:
                if (mCallback != null) {
                    mCallback.onPageAnimationStart(msg.arg1, msg.arg2);
                }
                break;
            case MSG_PAGE_ANIMATION_END:
                if (mCallback != null) {
                    mCallback.onPageAnimationEnd(msg.arg1, msg.arg2);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns the array held by this view itself, which may be null after onDestory.
     */
    public Drawable[] getPageDrawables() {
        return mPageDrawables;
    }
}
