/*
 * Implements a page flipper that lets the user drag the topmost child aside to reveal the child
 * beneath it, then animates to a switch or back to rest; showPrevious and showNext drive the same
 * animation from code. onInterceptTouchEvent records the down point and asks fatherHasHandle
 * whether the drag qualifies by direction, touch slop, edge strip, child count and whether a child
 * can still scroll; that decision is kept in isTouchMove. While the drag is owned, onTouchEvent
 * translates the last child and gives the second-last child a slower parallax offset. On release
 * it turns the finger travel into a distance for snapToDestination, which starts the Scroller;
 * computeScroll then steps both views until animationEnd restores visibility and resets the
 * per-gesture flags. Every registered ViewFlipperAnimationListener, including the inner clipper,
 * is told of start, progress and end, and dispatchDraw paints a shadow strip at the moving edge.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.RotateScreenManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.CanScrollChecker;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBOnDrawListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewFlipper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewGroup;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ViewFlipperAnimationListener;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The flipper works only on its last two children: mCurrentView is always the last child and
 * mPreviousView the one before it, re-read at each gesture or animation start.
 */
public class GestureViewFlipper extends QBViewFlipper implements CanScrollChecker.CanScrollInterface {
    /**
     * Message code handled by mHandler: it notifies listeners of the end and then commits the
     * switch through the ViewFlipper superclass methods.
     */
    public static final int SCROLL_ANIMATION_END = 3;

    /**
     * Match the dp values that screenWidthChange/recoverEdge (30) and setSpecialEdge (15) pass to
     * dp2px for TOUCH_DOWN_EDGE.
     */
    static final int           common_gesture_edge = 30;
    static final int           special_gesture_edge = 15;

    /**
     * Width in pixels of the left and right edge strips that a special-view drag must start in;
     * the constructor sets it to dp2px(30).
     */
    private int                      TOUCH_DOWN_EDGE = 0;
    private static final int   TOUCH_MOVE_DELTA_FINISH_ACTIVITY = 300;
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent; every move and release delta in both touch
     * handlers is measured from these.
     */
    private int                      mTouchDownX        = 0;
    private int                      mTouchDownY        = 0;
    /**
     * Obtained lazily in onTouchEvent and recycled at the end of snapToDestination; the velocity
     * checks run only from snapToDestination, after the release event has already been added.
     */
    private VelocityTracker          mVelocityTracker;
    /**
     * Scroll positions run over negative values (for example 0 to -width); computeScroll takes
     * their absolute value as the top child's translation.
     */
    private Scroller                 mScroller;
    private Paint                    mPaint;
    /**
     * Clips the revealed child so it is drawn only up to the moving edge of the top child.
     */
    private ViewClipper              mClipper;
    private Matrix                   mCurrMatrix;
    /**
     * Progress from 0 to 100 along the flip axis; it feeds listener onAnimation calls and the
     * shadow alpha in dispatchDraw.
     */
    private float                    percent            = 0;
    /**
     * Current offset of the top child along the active axis; the other axis is held at 0. The
     * clipper and the shadow bounds read it too.
     */
    int                       mDeltaX            = 0;
    int                       mDeltaY            = 0;
    /**
     * Offset picked up from an interrupted scroll by scrollerForceFinished, added to the next drag
     * and cleared on release.
     */
    private int                      mHasScrollDelta    = 0;
    /**
     * Flip axis: true moves views with translationX, false with translationY.
     */
    boolean                   mFlipHorizontal    = true;
    /**
     * Screen size captured at construction; only screenWidthChange updates the width afterwards.
     */
    private int                      mScreenHeight      = DeviceUtils.getHeight
            (MidPageController.sContext);
    private int                      mScreenWidth       = DeviceUtils.getWidth
            (MidPageController.sContext);
    /**
     * Parallax ratio for the revealed child: it starts shifted back by mPreviousStart and moves at
     * 0.35 of the top child's speed.
     */
    private float                    mStart             = 0.35f;
    /**
     * With width 1080 this is 378: the revealed child sits at -378 when mDeltaX is 0 and at -(378
     * - 1080*0.35) = 0 when mDeltaX reaches 1080.
     */
    private int                      mPreviousStart     = (int) (mScreenWidth * mStart);
    /**
     * snapToDestination treats a release within 0.5 of the smaller screen dimension as short and
     * decides by velocity whether to switch.
     */
    private float                    mTheMiddle         = 0.5f;
    /**
     * With a 1080x1920 screen a fast fling must travel more than 216 px (0.2 of 1080) to switch.
     */
    private float                    mSpeed             = 0.2f;                               //快速滑动时的最小距离比例
    /**
     * Fling speed threshold, in pixels per second because computeCurrentVelocity(1000) is used,
     * for a short release to still switch.
     */
    private int                      mMinimumRemoveVelocity = MidPageUtils.dp2px(500.0f);
    /**
     * True while this flipper owns the current drag; set and cleared by fatherHasHandle and
     * cleared again on release.
     */
    private boolean                  isTouchMove        = false;
    /**
     * Ensures the rotation-lock request and isTouchMoveStart fire once per drag; reset on release.
     */
    private boolean                  isFristTimeMove    = true;                               //是否是第一次触发movie
    private boolean                  isEditMode         = false;
    private boolean                  editModeNeedScroll = false;
    private boolean                  isFinish           = false;
    boolean                   mNeedGesture       = true;                               //是否侧可以切换到下一个窗口
    boolean                   mFunctionWindowLastViewNeedGesture      = true;          //作为功能状态窗口时，最后一个view是否需要侧滑
    /**
     * Set false on the first qualifying intercepted move in the non-edge path so that move is
     * refused; restored to true on an intercepted release while a drag was owned.
     */
    private boolean                  mIsFristTimeMove   = true;                               //第一次接收到move的时候不视为滚动事件
    private boolean                  mForceScrollStop   = false;
    private boolean                  mFunctionWindowGestureMode      = false;
    private boolean                  mLockScreen        = false;
    /**
     * Set true by the constructor, so by default fatherHasHandle only takes drags that start in an
     * edge strip.
     */
    public boolean mSpecialView       = false;                              //是否是特殊的控件，一般是某些浏览按钮需要监测从屏幕边缘滑动的事件
    public boolean mNativePage        = false;                              //是否用于处理native page 切到 mtt Page 或者从mtt page 切到native page
    /**
     * Cached answer of AskNativePageCanShowNextListener for the current gesture; cleared in
     * animationEnd and setInitData.
     */
    private boolean mNativePageCanGoNext = false;
    private boolean mIsFristTimeAsk = true;   //在处理native page时候，有可能会被反复消耗事件，这里用于处理只询问一次
    /**
     * True when a drag began in the right edge strip: the top child then slides in from the far
     * edge instead of sliding away, and most delta, percent and velocity rules are mirrored.
     */
    private boolean mIsShowingNext = false;   //在处理native page时，表明当前处理的动画是展示next还是previous

    public boolean
            mHasFristImagePrepare =
            true;    //第一张图片预加载成功

    private Rect                     mRect;
    private Drawable                 mBg;
    private Drawable                 mBgTop;
    private Drawable                 mMask;
    /**
     * Cached child references; they can lag behind the child list until the next gesture,
     * animation start or setInitData.
     */
    View                      mCurrentView;
    View                      mPreviousView;
    /************************************************************************************************************************/
    public interface AskNativePageCanShowNextListener {

        /**
         * 当native page在底部时，mtt page是否需要移动 的判断
         */
        boolean askNativePageCanShowNext();
    }

    /**
     * Asked at most once per gesture (guarded by mIsFristTimeAsk) when a special-view drag starts
     * in the right edge strip; with no listener a right-edge drag is never taken.
     */
    public AskNativePageCanShowNextListener mAskNativePageCanShowNextListener;

    /************************************************************************************************************************/
    List<ViewFlipperAnimationListener> animationListeners = new ArrayList<ViewFlipperAnimationListener>();
    /**
     * Chosen when an animation starts, read by computeScroll, dispatchDraw, defaultView and
     * animationEnd, and reset to SHOW_TYPE_DEFAULT when the animation ends.
     */
    int                         mShowType                  = SHOW_TYPE_DEFAULT;
    /**
     * 动画具体状态表
     */
    public static final int     SHOW_TYPE_DEFAULT          = -1;
    public static final int     SHOW_PREVIOUS_VIEW         = 0;                                  //上一个
    public static final int     STAY_CURRENT_VIEW          = 1;                                  //停留在当前
    public static final int     SHOW_NEXT_VIEW             = 2;                                  //下一个

    private boolean             mHasStartScroll            = false;
    private boolean             mHasStartSwitch            = false;
    private boolean             mNeedSpring                = true;
    public boolean              mForceEdge                 = false;
    private boolean             mSyncAnimationEnd          = false;
    private boolean             mShowContentAreaSkin       = false;
    public boolean              mToolBarEnabled            = false;
    boolean                     mFastStartMode             = true;                               //是否开启快速启动模式
    public boolean              mIsScrollAnimation         = false;      //是否处于滚动动画中
    private Context             mContext;
    /**
     * Message 1 parks the revealed child back at translation 0 and hides it; SCROLL_ANIMATION_END
     * notifies listeners and then commits or abandons the switch according to mShowType.
     */
    Handler                     mHandler                   = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mPreviousView != null && mCurrentView != null) {
                        ViewCompat.setTranslationX(mPreviousView, 0.0f);
                        mPreviousView.setVisibility(View.GONE);
                    }
                    break;
                case SCROLL_ANIMATION_END:
                    for (ViewFlipperAnimationListener l : animationListeners)
                        l.onAnimationEnd(mShowType, true);
                    switch (mShowType) {
                        case SHOW_PREVIOUS_VIEW:
                            // Goes to the ViewFlipper implementation directly, bypassing the
                            // animated override in this class.
                            superShowPrevious();
                            break;
                        case STAY_CURRENT_VIEW:
                            mHandler.sendEmptyMessage(1);
                            break;
                        case SHOW_NEXT_VIEW:
                            superShowNext();
                            break;
                        default:
                            break;
                    }
                    // Reset after the switch so computeScroll and dispatchDraw see no pending
                    // animation type.
                    mShowType = SHOW_TYPE_DEFAULT;
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * With mDelayScroll on, fatherHasHandle passes over two qualifying moves: the first sets
     * mReadyScroll, the second raises this count to 1, and only the third reaches the decision.
     */
    int                         mReadyScrollCount          = 0;
    /**
     * Set by dispatchTouchEvent when a child consumes a non-down event during the delay window;
     * fatherHasHandle then refuses the drag. Cleared on each intercepted down.
     */
    boolean mChildStartScroll = true;
    boolean                     mReadyScroll               = false;
    boolean                     mDelayScroll               = false;                    //  延迟 1 次 滑动，child响应事件时候不响应，child无响应时候再响应
    /**
     * Replaced with the scaled touch slop in the constructor and subtracted from drag deltas so
     * the view starts moving from 0 once the slop is passed; being static, the value is shared by
     * all instances.
     */
    private static int TOUCH_STATE_SCROLLING = 30;             //小于此值时不响应touch事件，防止误触
    /**
     * Set by onOverScroll when a child is pinned at a scroll bound; fatherHasHandle then skips the
     * CanScrollChecker query. Cleared on down, up and cancel.
     */
    private boolean                     ignoreCheck                = false;

    /**
     * Registered as an animation listener; while the revealed child is set as target it clips that
     * child's drawing to the strip left of (or above) the top child's edge.
     */
    public class ViewClipper implements ViewFlipperAnimationListener, QBOnDrawListener {

        private View mTarget;
        /**
         * Clip extent in the target's own coordinates, recomputed on every animation progress
         * call.
         */
        private int  mX;

        private void reset() {
            this.mX = 0;
            this.mTarget = null;
        }

        /**
         * Installs this clipper as the target's draw listener; only the QB layout and view types
         * handled in setOnDrawListener can be clipped.
         */
        public void setView(View v) {
            this.mTarget = v;
            if (mTarget != null)
                setOnDrawListener(mTarget, this);
        }

        @Override
        public void onAnimationStart(int type) {

        }

        @Override
        public void onAnimation(float x, int type) {
            // With width 1080 and mDeltaX 540 the target sits at -(378 - 189) = -189, so mX = 189
            // + 540 = 729 local px, which ends on screen exactly at the top child's edge at 540.
            if (mTarget != null) {
                if (mFlipHorizontal)
                    mX = (int) ((-ViewCompat.getTranslationX(mTarget)) + mDeltaX);
                else
                    mX = (int) ((-ViewCompat.getTranslationY(mTarget)) + mDeltaY);
                mTarget.invalidate();
            }
        }

        @Override
        public void isTouchMoveStart() {

        }

        @Override
        public void onAnimationEnd(int type, boolean animation) {
            // Detaches from the target before reset clears it, so no later draw is clipped.
            setOnDrawListener(mTarget, null);
            reset();
        }

        /**
         * A view may match more than one of these types, in which case each matching setter is
         * called with the same listener.
         */
        private void setOnDrawListener(View v, QBOnDrawListener listener) {
            if (v != null) {
                if (v instanceof QBFrameLayout)
                    ((QBFrameLayout) v).setOnDrawListener(listener);
                if (v instanceof QBLinearLayout)
                    ((QBLinearLayout) v).setOnDrawListener(listener);
                if (v instanceof QBRelativeLayout)
                    ((QBRelativeLayout) v).setOnDrawListener(listener);
                if (v instanceof QBViewGroup)
                    ((QBViewGroup) v).setOnDrawListener(listener);
                if (v instanceof QBView)
                    ((QBView) v).setOnDrawListener(listener);
            }
        }

        @Override
        public void onPreDraw(Canvas canvas) {
            // Clips to 0..mX along the flip axis; everything beyond is covered by the top child
            // anyway.
            if (mTarget != null) {
                if (mFlipHorizontal)
                    canvas.clipRect(0, 0, mX, mTarget.getHeight());
                else
                    canvas.clipRect(0, 0, mTarget.getWidth(), mX);
            }
        }

        @Override
        public void onPostDraw(Canvas canvas) {

        }
    }

    /**
     * Besides storing the flag, resets the animation duration to 300 ms.
     */
    public void setNeedSpring(boolean needSpring) {
        mNeedSpring = needSpring;
        ANIMATION_DURING = 300;
    }

    public void setEnableSyncAnimationEnd(boolean syncAnimationEnd) {
        mSyncAnimationEnd = syncAnimationEnd;
    }

    public void setHasStartSwitch(boolean hasStartSwitch) {
        mHasStartSwitch = hasStartSwitch;
    }

    public void setHasStartScroll(boolean hasStartScroll) {
        this.mHasStartScroll = hasStartScroll;
    }

    /**
     * Ignored while a drag or animation is in progress, so translations are never split across
     * both axes mid-flip.
     */
    public void setHorizontalScroll(boolean horizontal) {
        if (!mIsScrollAnimation && !isTouchMove)
            mFlipHorizontal = horizontal;
    }

    /**
     * Recomputes the parallax start for the new width and restores the 30 dp edge strip, undoing
     * setSpecialEdge.
     */
    public void screenWidthChange(int screenWidth) {
        mScreenWidth = screenWidth;
        mPreviousStart = (int) (mScreenWidth * mStart);
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(30.0f);
    }

    public void setSpecialEdge() {
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(15.0f);
    }

    public void recoverEdge() {
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(30.0f);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setEditModeNeedScroll(boolean need) {
        editModeNeedScroll = need;
    }

    public void setAnimationListener(ViewFlipperAnimationListener l) {
        animationListeners.add(l);
    }

    public void removeAnimationListener(ViewFlipperAnimationListener l) {
        animationListeners.remove(l);
    }


    /**
     * Duration in ms passed to every startScroll; set to 300 by the constructor and by
     * setNeedSpring.
     */
    private int ANIMATION_DURING;

    /**
     * When true, the RotateScreenManager request and cancel calls made around drags and animations
     * are skipped.
     */
    public void setNeedLockScreen(boolean need) {
        mLockScreen = need;
    }

    /**
     * Called from the constructor before mContext and the edge and slop values are assigned.
     */
    private void init(Context context) {
        mScroller = new Scroller(context, new CurvedInterpolator(1));
        mPaint = new Paint();
        mClipper = new ViewClipper();   //主要用于剪切的动画的处理
        // Added before any external listener, so clipping is updated before others react to
        // progress.
        setAnimationListener(mClipper);
        initBitmapBg();
        mCurrMatrix = new Matrix();
        // An OutOfMemoryError while loading leaves mMask null, and dispatchDraw then draws no
        // shadow.
        try {
            mMask = TESResources.getDrawable("viewflipper_mask");
        } catch (OutOfMemoryError ex) {

        }
        mPaint.setStyle(Paint.Style.FILL);
        mRect = new Rect();

    }

    public GestureViewFlipper(Context context) {
        super(context);
        init(context);
        mContext = context;
        ANIMATION_DURING = 300;
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(30.0f);
        // Overwrites the static slop value shared by every instance.
        TOUCH_STATE_SCROLLING = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpecialView = true;
        // Transparent background so only the children and the shadow strip are drawn.
        setBackgroundColor(0);
    }

    public void setFunctionWindowGestureMode(boolean need) {
        mFunctionWindowGestureMode = need;
    }

    /**
     * Stops a running scroll and turns its current position into mHasScrollDelta, so a new drag
     * continues from where the animation stood; returns false when fewer than two children exist.
     */
    private boolean scrollerForceFinished() {
        if (setViewStatus()) {
            isTouchMove = true;
            mScroller.forceFinished(true);
            hasScroll = false;
            isSnapTo = false;
            mHasScrollDelta = Math.abs(mScroller.getCurrX());
            ViewCompat.setTranslationX(mCurrentView, mHasScrollDelta);
            return true;
        }
        return false;
    }

    /**
     * Runs once onInterceptTouchEvent has claimed the gesture or no child consumed it; it moves
     * the views while isTouchMove is set and starts the snap animation on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is fed to the tracker so the velocity checks in snapToDestination see the
        // whole drag.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ignoreCheck = false;
                // During an animation with gestures enabled and interception off (showPrevious
                // with canIntercept false) the down is swallowed so the animation cannot be
                // disturbed.
                if (mIsScrollAnimation && mNeedGesture && !mCanIntercept) {
                    return true;
                }
                // 如果当前有动画并且是翻页时候,不响应的特殊控件，直接交给子控件处理
                if (mSpecialView && mIsScrollAnimation) {
                    // A special view that is mid-animation declines the down and leaves it to
                    // whoever handles it next.
                    return false;
                }
                /**
                 * 一种特殊情况为Edge点击的事件有可能不被FlipperView中的child处理从而 获取不到Down事件但是获取到了 move或up(其实直接不响应此事件好些)
                 * 当然了假如有些Edge上为全edge handle的像viewpager此问题可忽略
                 */
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                ignoreCheck = false;
                {

                    // Distance the top child has travelled. Example: down at 20, up at 600, slop
                    // 16, no carried offset gives 600 - 20 + 0 - 16 = 564.
                    int delta = 0;
                    if (mFlipHorizontal) {
                        delta = (int) ev.getX() - mTouchDownX + mHasScrollDelta
                                - TOUCH_STATE_SCROLLING;
                        // When showing next, the distance is how far the top child has slid in:
                        // down at 1060, up at 400 gives |400 - 1060| = 660; with a carried offset
                        // it is measured from the far edge.
                        if (mIsShowingNext) {
                            if (mHasScrollDelta == 0) {
                                delta = Math.abs((int) ev.getX() - mTouchDownX);
                            } else {
                                delta = Math.abs(-((int) ev.getX() - mTouchDownX) + (mScreenWidth
                                        - mHasScrollDelta));
                            }
                        }
                        // Clamped so snapToDestination never sees more than one full screen.
                        if (delta > mScreenWidth)
                            delta = mScreenWidth;
                    } else {
                        delta = (int) ev.getY() - mTouchDownY + mHasScrollDelta
                                - TOUCH_STATE_SCROLLING;
                        if (mIsShowingNext) {
                            if (mHasScrollDelta == 0) {
                                delta = Math.abs((int) ev.getY() - mTouchDownY);
                            } else {
                                delta = Math.abs(-((int) ev.getY() - mTouchDownY) + (mScreenHeight
                                        - mHasScrollDelta));
                            }
                        }
                        if (delta > mScreenHeight)
                            delta = mScreenHeight;
                    }

                    // Cleared before snapping so a later drag starts from zero unless another
                    // scroll is interrupted.
                    mHasScrollDelta = 0;
                    isFristTimeMove = true;
                    // Only an owned drag is snapped; otherwise the release falls through and is
                    // reported as handled.
                    if (isTouchMove) {
                        if (!setViewStatus())
                            return false;
                        // Consumes the release without snapping.
                        if (getChildCount() == 2 && !mFunctionWindowLastViewNeedGesture) {
                            isTouchMove = false;
                            if (!mLockScreen)
                                RotateScreenManager.getInstance().cancel(null, 5, 2);
                            return true;
                        }
                        isTouchMove = false;
                        // isTouchMove is cleared first so computeScroll can finish the animation
                        // once the scroller stops.
                        snapToDestination(delta);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) ev.getX() - mTouchDownX;
                int deltaY = (int) ev.getY() - mTouchDownY;
                // Unless a drag is owned, an animation runs or a next-view animation is pending,
                // the move is only used if fatherHasHandle accepts it now, which also sets
                // isTouchMove.
                if ((!isTouchMove & !mIsScrollAnimation) && mShowType != SHOW_NEXT_VIEW
                        && !fatherHasHandle(deltaX, deltaY)) {
                    return false;
                }
                // The carried offset plus finger travel minus the slop gives the top child's
                // offset along each axis.
                mDeltaX = mHasScrollDelta + deltaX - TOUCH_STATE_SCROLLING;
                mDeltaY = mHasScrollDelta + deltaY - TOUCH_STATE_SCROLLING;
                // For a show-next drag the offset first holds the distance slid in; it is turned
                // into the top child's position further below.
                if (mIsShowingNext) {
                    if (mHasScrollDelta == 0) {
                        mDeltaX = Math.abs(deltaX);
                        mDeltaY = Math.abs(deltaY);
                    } else {
                        mDeltaX = Math.abs(-deltaX + (mScreenWidth - mHasScrollDelta));
                        mDeltaY = Math.abs(-deltaY + (mScreenHeight - mHasScrollDelta));
                    }
                }
                // Negative travel and the inactive axis are forced to 0, so the top child never
                // moves backwards past its rest position.
                if (mDeltaX < 0 || !mFlipHorizontal)
                    mDeltaX = 0;
                if (mDeltaY < 0 || mFlipHorizontal)
                    mDeltaY = 0;
                if (isTouchMove) {
                    if (!setViewStatus())
                        return false;
                    // Rotation locking and isTouchMoveStart apply only when a child lies beneath
                    // the top one.
                    if (!isLastView()) {
                        // 触发查询事件
                        if (isFristTimeMove) {
                            isFristTimeMove = false;
                            if (!mLockScreen)
                                RotateScreenManager.getInstance().request(null, 5, 2);
                            for (ViewFlipperAnimationListener l : animationListeners)
                                l.isTouchMoveStart();
                        }
                    }
                    {
                        // Integer progress: 540 * 100 / 1080 gives 50; it is clamped to 0..100
                        // below, and past 100 the offset is pinned to a full screen.
                        int currentX = Math.abs(mDeltaX);
                        int currentY = Math.abs(mDeltaY);
                        if (mFlipHorizontal)
                            percent = Math.abs(currentX * 100 / mScreenWidth);
                        else
                            percent = Math.abs(currentY * 100 / mScreenHeight);
                        // While the finger is down the type stays STAY_CURRENT_VIEW; the final
                        // direction is picked in snapToDestination.
                        mShowType = STAY_CURRENT_VIEW;
                        if (percent > 100) {
                            if (mFlipHorizontal)
                                mDeltaX = mScreenWidth;
                            else
                                mDeltaY = mScreenHeight;
                            percent = 100;
                        } else if (percent < 0) {
                            percent = 0;
                        }

                        // In function-window mode views move only when more than two children
                        // exist; otherwise the break leaves the move consumed with nothing moved.
                        if (mFunctionWindowGestureMode) {               //为功能状态窗口
                            if (getChildCount() > 2) {                   //当前窗口包含两个以上
                                if (mFlipHorizontal) {
                                    ViewCompat.setTranslationX(mCurrentView, mDeltaX);

                                    // Parallax for the revealed child, using the same formula as
                                    // the normal path and computeScroll.
                                    ViewCompat.setTranslationX(mPreviousView,
                                            -(int) (mPreviousStart - mDeltaX * mStart));
                                } else {
                                    ViewCompat.setTranslationY(mCurrentView, mDeltaY);

                                    ViewCompat.setTranslationY(mPreviousView,
                                            -(int) ((int) (mScreenHeight * mStart) - mDeltaY
                                                    * mStart));
                                }
                                mClipper.setView(mPreviousView);
                                invalidate();
                                for (ViewFlipperAnimationListener l : animationListeners)
                                    l.onAnimation(percent, mShowType);
                                return true;
                            }
                            break;
                        }

                        // Converts the distance slid in into a position: width 1080 with 660 slid
                        // in puts the top child at 420.
                        if (mIsShowingNext) {
                            if (mFlipHorizontal)
                                mDeltaX = mScreenWidth - mDeltaX;
                            else
                                mDeltaY = mScreenHeight - mDeltaY;
                        }

                        // With exactly two children and the last-view gesture off the move is
                        // swallowed without moving anything, matching the release handling.
                        if (!mFunctionWindowLastViewNeedGesture && getChildCount() == 2) {
                            return true;
                        }
                        if (mFlipHorizontal) {
                            ViewCompat.setTranslationX(mCurrentView, mDeltaX);
                            ViewCompat.setTranslationX(mPreviousView,
                                    -(int) (mPreviousStart - mDeltaX * mStart));
                        } else {
                            ViewCompat.setTranslationY(mCurrentView, mDeltaY);
                            ViewCompat.setTranslationY(mPreviousView,
                                    -(int) ((int) (mScreenHeight * mStart) - mDeltaY * mStart));
                        }
                        // The clipper's target is set before listeners are notified, so its mX is
                        // refreshed by this same onAnimation call.
                        mClipper.setView(mPreviousView);
                        invalidate();
                        for (ViewFlipperAnimationListener l : animationListeners)
                            l.onAnimation(percent, mShowType);

                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Refreshes both cached references from the last two children and makes both visible so the
     * revealed child is drawn during the drag; returns false when either is missing.
     */
    private boolean setViewStatus() {
        mCurrentView = getChildAt(getChildCount() - 1);
        mPreviousView = getChildAt(getChildCount() - 2);
        if (mCurrentView == null || mPreviousView == null) {
            return false;
        }
        mCurrentView.setVisibility(View.VISIBLE);
        mPreviousView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Removes the top child in layout but leaves a lone child in place.
     */
    public void removeLastView() {
        if (getChildCount() != 1)
            super.removeViewsInLayout(getChildCount() - 1, 1);
    }

    /**
     * Called from mHandler to commit a switch without starting another animation.
     */
    public void superShowPrevious() {
        super.showPrevious();
    }

    @Override
    public void showPrevious() {
        showPrevious(true);
    }

    /**
     * True while computeScroll is stepping an active scroller; cleared when it stops or a new
     * animation starts.
     */
    boolean hasScroll;
    /**
     * Starting distance of the last animation: 0 for showPrevious, the width for showNext, the
     * release delta for a snap.
     */
    int     mPreComputeScroll;

    /**
     * With animation, slides the top child from 0 to a full screen away (scroller 0 to -width) and
     * lets computeScroll finish; without, it jumps straight to animationEnd. A lone child has
     * nothing beneath it, so the call returns.
     */
    public void showPrevious(boolean needAnimation, boolean canIntercept) {
        if (getChildCount() - 1 == 0) {
            return;
        }
        if (needAnimation) {
            mIsScrollAnimation = true;
            // When false, touches that go down during this animation are swallowed by
            // onTouchEvent; animationEnd restores true.
            mCanIntercept = canIntercept;
            for (ViewFlipperAnimationListener l : animationListeners)
                l.onAnimationStart(SHOW_PREVIOUS_VIEW);
            mCurrentView = getChildAt(getChildCount() - 1);
            mPreviousView = getChildAt(getChildCount() - 2);
            mClipper.setView(mPreviousView);
            if (mPreviousView != null && mCurrentView != null) {
                mPreviousView.setVisibility(View.VISIBLE);
                mCurrentView.setVisibility(View.VISIBLE);
                mShowType = SHOW_PREVIOUS_VIEW;
                // Asks RotateScreenManager to hold rotation for the animation; animationEnd issues
                // the matching cancel.
                if (!mLockScreen)
                    RotateScreenManager.getInstance().request(null, 5, 2);
                hasScroll = false;
                isSnapTo = false;
                mPreComputeScroll = 0;
                if (mFlipHorizontal)
                    mScroller.startScroll(0, 0, -mScreenWidth, 0, ANIMATION_DURING);
                else
                    mScroller.startScroll(0, 0, 0, -mScreenHeight, ANIMATION_DURING);
                invalidate();
            }
        } else {
            // The non-animated path hides the top child through animationEnd(false), which then
            // re-points the references one child down.
            mShowType = SHOW_PREVIOUS_VIEW;
            if (getChildCount() >= 2) {
                mPreviousView = getChildAt(getChildCount() - 2);            //当前view
                mCurrentView = super.getChildAt(getChildCount() - 1);         //下一个view
                if (mPreviousView != null) {
                    mPreviousView.setVisibility(View.VISIBLE);
                    mPreviousView.invalidate();
                    animationEnd(false);
                }
            }
        }
    }

    /**
     * Defaults to an interruptible animation.
     */
    public void showPrevious(boolean needAnimation) {
        showPrevious(needAnimation, true);
    }

    public void superShowNext() {
        super.showNext();
    }

    @Override
    public void showNext() {
        showNext(true);
    }

    /**
     * 通知FlipperView是否需要处理滑动事件
     */
    public void setFunctionWindowNeedGesture(boolean need) {
        mNeedGesture = need;
    }

    /**
     * With animation, the top child starts one screen away (scroller -width to 0) and slides in
     * over the child beneath; without, animationEnd(false) shows it at rest and hides the child
     * below.
     */
    public void showNext(boolean needAnimation) {
        if (needAnimation) {
            mIsScrollAnimation = true;
            for (ViewFlipperAnimationListener l : animationListeners)
                l.onAnimationStart(SHOW_NEXT_VIEW);
            mPreviousView = getChildAt(getChildCount() - 2);
            mCurrentView = getChildAt(getChildCount() - 1);

            if (mCurrentView != null && mPreviousView != null) {
                mClipper.setView(mPreviousView);
                mPreviousView.setVisibility(View.VISIBLE);
                mCurrentView.setVisibility(View.VISIBLE);
                mShowType = SHOW_NEXT_VIEW;
                if (!mLockScreen)
                    RotateScreenManager.getInstance().request(null, 5, 2);
                hasScroll = false;
                isSnapTo = false;
                // Records the width as the starting distance although the scroll is measured from
                // -width.
                mPreComputeScroll = mScreenWidth;
                if (mFlipHorizontal)
                    mScroller.startScroll(-mScreenWidth, 0, mScreenWidth, 0, ANIMATION_DURING);
                else
                    mScroller.startScroll(0, -mScreenHeight, 0, mScreenHeight, ANIMATION_DURING);
                invalidate();
            }
        } else {
            mShowType = SHOW_NEXT_VIEW;
            mCurrentView = getChildAt(getChildCount() - 1);
            if (mCurrentView != null) {
                mCurrentView.setVisibility(View.VISIBLE);
                if (super.getChildCount() > 1)
                    mPreviousView = super.getChildAt(getChildCount() - 2);
                animationEnd(needAnimation);
            }
        }

    }

    /**
     * Returns the cached top-child reference, not the superclass's displayed child, so it follows
     * the flips made here.
     */
    public View getCurrentView() {
        return mCurrentView;
    }

    /**
     * Edit mode takes the drag only when editModeNeedScroll is set; the result is stored in
     * isTouchMove and returned.
     */
    private boolean isEditMode() {
        if (editModeNeedScroll)
            isTouchMove = true;
        else {
            isTouchMove = false;
            return false;
        }
        return true;
    }

    /**
     * Decides whether this flipper takes the gesture from its children; only a move can start a
     * drag, through fatherHasHandle.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mReadyScroll = false;
                ignoreCheck = false;
                mChildStartScroll = false;
                mTouchDownX = (int) ev.getX();
                mTouchDownY = (int) ev.getY();

                // A new touch during an animation with gestures enabled is stolen so children
                // never see it.
                if (mIsScrollAnimation && mNeedGesture)
                    return true;
                break;

            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) ev.getX() - mTouchDownX;            //水平方向移动增加或者减少 依据是否在itme1为基准，*实际触摸位置的坐标
                int deltaY = (int) ev.getY() - mTouchDownY;             //同上，垂直方向 *实际触摸位置的坐标
                return fatherHasHandle(deltaX, deltaY);

            }
            case MotionEvent.ACTION_CANCEL: {
                ignoreCheck = false;
                // A cancel is intercepted only if the drag was already owned, so onTouchEvent can
                // snap it.
                return isTouchMove;
            }
            case MotionEvent.ACTION_UP: {
                // Restoring mIsFristTimeMove makes the next gesture again refuse its first
                // qualifying move in the non-edge path.
                if (isTouchMove) {
                    mIsFristTimeMove = true;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns whether this flipper should own the drag and stores the same answer in isTouchMove
     * on every path that decides, so a refusal also drops ownership.
     */
    private boolean fatherHasHandle(int deltaX, int deltaY) {
        // Gestures disabled through setFunctionWindowNeedGesture refuse at once.
        if (!mNeedGesture)
            return isTouchMove = false;

        if (!mHasFristImagePrepare)     // 当前没有第一张图片时，不处理后边的窗口切换
            return false;

        // Horizontal movement must be rightward (leftward for a special-view drag from the right
        // edge strip) and at least three times the vertical movement. dx 30, dy 10 passes; dx 29
        // does not.
        int forwardX = mSpecialView && mTouchDownX > mScreenWidth - TOUCH_DOWN_EDGE ? -deltaX
                : deltaX;
        // Any of the start-scroll, start-switch or child-scrolling flags also refuses the drag.
        if (mFlipHorizontal && forwardX < Math.abs(deltaY) * 3
                || mHasStartScroll
                || mHasStartSwitch
                || mChildStartScroll) {                                         //当前的子控件自己在滑动中
            return isTouchMove = false;
        }
        // The travel must reach the touch slop: with slop 16, a 15 px move is refused. Vertically
        // only downward travel counts.
        if (mFlipHorizontal && forwardX < TOUCH_STATE_SCROLLING ||
                !mFlipHorizontal && deltaY < TOUCH_STATE_SCROLLING)
            return isTouchMove = false;
        // Delay window: the first two qualifying moves return false through the final return,
        // giving a child the chance to start scrolling first.
        if (mDelayScroll && !mReadyScroll) {
            mReadyScrollCount = 0;
            mReadyScroll = true;
        } else if (mDelayScroll && mReadyScroll && mReadyScrollCount < 1) {
            mReadyScrollCount++;
        } else {
            /** 在处理native page和mtt page的切换时候，只检查edge上的操作 */
            if (mSpecialView) {
                // Left edge strip: accepted unless edit mode decides otherwise or there is no
                // child beneath (outside function-window mode).
                if (mTouchDownX < TOUCH_DOWN_EDGE) {//  左右边上的移动，解决切换问题 */
                    if (isEditMode)
                        return isEditMode();
                    else if (!mFunctionWindowGestureMode && isLastView())
                        return isTouchMove = false;
                    return isTouchMove = true;
                } else if (mTouchDownX > mScreenWidth - TOUCH_DOWN_EDGE) {//  左右边上的移动，解决切换问题 */

                    // The listener is asked only once per gesture; animationEnd and setInitData
                    // re-arm it.
                    if (mAskNativePageCanShowNextListener != null && mIsFristTimeAsk) {
                        mIsFristTimeAsk = false;
                        mNativePageCanGoNext = mAskNativePageCanShowNextListener
                                .askNativePageCanShowNext();   //返回是否可以滑动
                    }

                    if (isEditMode) {
                        return isEditMode();
                    } else if (mNativePageCanGoNext) {
                        mIsShowingNext = true;
                        return isTouchMove = true;
                    }
                    return isTouchMove = false;
                }

                // A special view ignores drags that start away from both edges.
                return isTouchMove = false;
            }

            else if (!mFunctionWindowGestureMode && isLastView()) {
                return isTouchMove = false;
            }

            /** 语音输入时自动编辑呈现编辑状态也无法响应scroll */

            else if (isEditMode) {
                return isEditMode();
            }
                /* 模拟viewpager的判断 */
            else if (mIsFristTimeMove) {
                mIsFristTimeMove = false;
                return isTouchMove = false;
            } else if (getChildCount() == 2 && !mFunctionWindowLastViewNeedGesture) {
                return isTouchMove = false;
            } else if (mFlipHorizontal
                    && (ignoreCheck || !CanScrollChecker.canScroll(this, false, false, deltaX
                    , mTouchDownX + deltaX, mTouchDownY + deltaY))
                    || !mFlipHorizontal
                    && (ignoreCheck || !CanScrollChecker.canScroll(this, false, true, deltaY
                    , mTouchDownX + deltaX, mTouchDownY + deltaY)))
                return isTouchMove = true;
            else {
                // Reached when the checker reports that something can still scroll by this delta,
                // so the drag is left to the child.
                return isTouchMove = false;
            }

        }

        // Only the two delayed moves get here, and they leave isTouchMove unchanged.
        return false;
    }

    /**
     * Counts visible descendants, descending only into visible groups: a visible group holding two
     * visible children counts 3.
     */
    private int computeViewCounts(ViewGroup v) {
        int sum = 0;
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = v.getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                sum++;
                if (child instanceof ViewGroup) {
                    sum += computeViewCounts((ViewGroup) child);
                }
            }
        }
        return sum;
    }

    /**
     * Cleared by showPrevious(animated, false) and restored by animationEnd.
     */
    private boolean                     mCanIntercept = true;
    /**
     * Set when a snap was decided by release velocity; cleared when the scroller stops or another
     * animation starts.
     */
    boolean isSnapTo = false;
    /**
     * Used for releases past the halfway mark: a velocity below -20 px/s (above 20 when showing
     * next), which means moving back toward rest, returns to the current page.
     */
    private boolean isStayCurrentView() {
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int initialVelocity = (int) (mFlipHorizontal ? velocityTracker.getXVelocity()
                : velocityTracker.getYVelocity());

        if (mIsShowingNext) {
            if (initialVelocity > 20) {
                return true;
            }
        } else {
            if (initialVelocity < -20) {
                return true;
            }
        }
        return false;
    }


    /**
     * Called by the framework while drawing; each step copies the scroller position into the top
     * child's translation and the revealed child's parallax, and the first idle call after an
     * animation finishes it.
     */
    @Override
    public void computeScroll() {
        long current = System.currentTimeMillis();
        if (mScroller.computeScrollOffset()) {
            if (mFlipHorizontal) {
                int currentX = Math.abs(mScroller.getCurrX());
                mDeltaX = currentX;
                percent = Math.abs(currentX * 100.f / mScreenWidth);
                // For a show-next animation progress counts from the far edge: at x 270 of width
                // 1080 it is (1080 - 270) * 100 / 1080 = 75.
                if (mShowType == 2 || mIsShowingNext)
                    percent = Math.abs(((float) mScreenWidth - currentX) * 100.f / mScreenWidth);
            } else {
                int currentY = Math.abs(mScroller.getCurrY());
                mDeltaY = currentY;
                percent = Math.abs(currentY * 100.f / mScreenHeight);
                if (mShowType == 2 || mIsShowingNext)
                    percent = Math.abs(((float) mScreenHeight - currentY) * 100.f / mScreenHeight);
            }
            // The revealed child follows with parallax in both the function-window and normal
            // branches below.
            if (mCurrentView != null) {
                if (mFlipHorizontal) {
                    ViewCompat.setTranslationX(mCurrentView, mDeltaX);
                } else
                    ViewCompat.setTranslationY(mCurrentView, mDeltaY);
            }
            if (mFunctionWindowGestureMode) {
                if (mPreviousView != null) {
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView,
                                -(int) (mPreviousStart - mDeltaX * mStart));
                    } else
                        ViewCompat.setTranslationY(mPreviousView,
                                -(int) ((int) (mScreenHeight * mStart) - mDeltaY * mStart));

                }
            } else {
                if (mPreviousView != null) {
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView,
                                -(int) (mPreviousStart - mDeltaX * mStart));
                    } else
                        ViewCompat.setTranslationY(mPreviousView, -(int) ((int) (mScreenHeight
                                * mStart) - mDeltaY * mStart));
                }
            }

            // The clipper listens too, so clipping tracks each step.
            for (ViewFlipperAnimationListener l : animationListeners)
                l.onAnimation(percent, mShowType);

            hasScroll = true;

            invalidate();
            // The parent is invalidated too, for drawing that extends outside this view.
            if (getParent() != null)
                ((ViewGroup) getParent()).invalidate();
        } else {
            hasScroll = false;
            isSnapTo = false;
            // Finishes only when no drag is owned and an animation was running; lockTouch keeps
            // this from repeating while the deferred reset is pending.
            if (!isTouchMove && mIsScrollAnimation && !lockTouch) {
                mDeltaX = 0;
                mDeltaY = 0;
                animationEnd(true);
                if (mSyncAnimationEnd) {
                    mIsScrollAnimation = false;
                    lockTouch = false;
                } else {
                    // Touches are blocked until the posted runnable clears the flags, so a tap
                    // cannot land between the end and the reset; with mSyncAnimationEnd the flags
                    // clear at once.
                    lockTouch = true;
                    post(new Runnable() {
                        public void run() {
                            mIsScrollAnimation = false;
                            lockTouch = false;
                        }
                    });
                }
            }
        }

    }

    /**
     * While true, dispatchTouchEvent consumes every event without passing it on.
     */
    boolean lockTouch = false;

    public void setDelayScroll(boolean delay) {
        mDelayScroll = delay;
    }

    /**
     * Besides the lockTouch block, marks that a child consumed a non-down event during the delay
     * window so fatherHasHandle refuses the drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (lockTouch)
            return true;
        boolean useful = super.dispatchTouchEvent(ev);
        if (useful && ev.getAction() != MotionEvent.ACTION_DOWN)
            if (mReadyScroll)
                mChildStartScroll = true;
        return useful;

    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * An IllegalArgumentException from the superclass stops flipping; any other exception is
     * swallowed.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        } catch (Exception e) {

        }
    }

    public void setShowContentAreaSkin(boolean show) {
        mShowContentAreaSkin = show;
    }

    private boolean mFirst = true;

    /**
     * Children are drawn first; the shadow strip and skin strips are painted over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {

        }

        // Nothing is drawn in the default state outside show-next mode, since neither branch
        // matches.
        if (mMask != null) {
            if ((mShowType == SHOW_PREVIOUS_VIEW || mShowType == STAY_CURRENT_VIEW) && !mIsShowingNext) {
                // Same two-child rule as the touch handlers: no shadow when that page cannot be
                // dragged.
                if (getChildCount() == 2 && !mFunctionWindowLastViewNeedGesture) {
                    return;
                }
                // The shadow fades as the top child leaves: percent 25 gives alpha (100 - 25) *
                // 128 / 100 = 96, so alpha never goes over 128.
                mMask.setAlpha((int) ((100 - percent) * 128 / 100.0f));
                // A 12 dp strip ending at the top child's moving edge, lying over the revealed
                // child.
                if (mFlipHorizontal)
                    mMask.setBounds(mDeltaX - mMaskDrawableWidth, 0, mDeltaX, getHeight());
                else
                    mMask.setBounds(0, mDeltaY - mMaskDrawableWidth, getWidth(), mDeltaY);
                mMask.draw(canvas);
            } else if (mShowType == SHOW_NEXT_VIEW || mIsShowingNext) {
                // When showing next the shadow grows as the top child slides in: percent 75 gives
                // alpha 96.
                mMask.setAlpha((int) ((percent) * 128 / 100.0f));
                if (mFlipHorizontal)
                    mMask.setBounds(mDeltaX - mMaskDrawableWidth, 0, mDeltaX, getHeight());
                else
                    mMask.setBounds(0, mDeltaY - mMaskDrawableWidth, getWidth(), mDeltaY);
                mMask.draw(canvas);
            }

        }

        // The offset by getScrollX keeps the strips aligned with the visible area; they are
        // skipped while mStartMove is set.
        if (mBg != null && !mStartMove && mShowContentAreaSkin && mToolBarEnabled) {
            int offsetT = getScrollX();
            canvas.save();
            canvas.translate(offsetT, 0);
            mBg.setBounds(0, getHeight() - mBg.getIntrinsicHeight(), getWidth(), getHeight());
            mBg.draw(canvas);
            canvas.restore();
        }

        if (mBgTop != null && !mStartMove && mShowContentAreaSkin) {
            int offsetT = getScrollX();
            canvas.save();
            canvas.translate(offsetT, 0);
            mBgTop.setBounds(0, 0, getWidth(), mBgTop.getIntrinsicHeight());
            mBgTop.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Set by setRootViewAnimation and cleared by animationEnd; while set the skin strips are not
     * drawn.
     */
    private boolean mStartMove = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Width of the edge shadow drawn in dispatchDraw.
     */
    private int                      mMaskDrawableWidth = UIResourceDimen.dip2px(12);

    /**
     * Settles the views, re-points the references and resets every per-gesture flag; it must run
     * with mShowType and mIsShowingNext still holding the ending animation's values, because
     * defaultView branches on them.
     */
    private void animationEnd(boolean needAnimation) {
        defaultView();
        switch (mShowType) {
            // After going back the old top child is hidden, so the references move one child down;
            // with fewer than three children getChildAt gives null for the revealed one.
            case SHOW_PREVIOUS_VIEW:
                mCurrentView = getChildAt(getChildCount() - 2);
                mPreviousView = getChildAt(getChildCount() - 3);
                break;
            default:
        }
        for (ViewFlipperAnimationListener l : animationListeners)
            l.onAnimationEnd(mShowType, needAnimation);
        // Resets interception and show-next state so the next gesture or animation starts clean,
        // and releases the rotation hold.
        mCanIntercept = true;
        mShowType = SHOW_TYPE_DEFAULT;
        mIsShowingNext = false;                                                 //动画播放完成后，标识复位
        mStartMove = false;
        mIsFristTimeAsk = true;                                                 //自动结束后，标记复位
        mNativePageCanGoNext = false;                                           //复位
        if (!mLockScreen)
            RotateScreenManager.getInstance().cancel(null, 5, 2);
    }

    /**
     * Re-syncs the cached references to the current children and clears the per-gesture flags
     * without moving views or notifying listeners.
     */
    public void setInitData() {
        mCurrentView = getChildAt(getChildCount() - 1);
        if (super.getChildCount() > 1)
            mPreviousView = super.getChildAt(getChildCount() - 2);
        mShowType = SHOW_TYPE_DEFAULT;
        mIsShowingNext = false;                                                 //动画播放完成后，标识复位
        mStartMove = false;
        mIsFristTimeAsk = true;                                                 //自动结束后，标记复位
        mNativePageCanGoNext = false;                                           //复位
        if (!mLockScreen)
            RotateScreenManager.getInstance().cancel(null, 5, 2);
    }

    // 将view置位默认位置
    private void defaultView() {
        // Shows whichever child the ending animation leaves in front and hides the other, clearing
        // translation on the views that stay relevant.
        if (mIsShowingNext) {                               //如果当前处于显示下一页的状态
            if (mPreviousView != null && mCurrentView != null) {
                if (mShowType == SHOW_NEXT_VIEW) {
                    mPreviousView.setVisibility(View.GONE);
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mPreviousView, 0f);
                    else
                        ViewCompat.setTranslationY(mPreviousView, 0f);
                    mCurrentView.setVisibility(View.VISIBLE);
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mCurrentView, 0f);
                    else
                        ViewCompat.setTranslationY(mCurrentView, 0f);
                } else if (mShowType == SHOW_PREVIOUS_VIEW
                        || mShowType == STAY_CURRENT_VIEW) {
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mPreviousView, 0f);
                    else
                        ViewCompat.setTranslationY(mPreviousView, 0f);
                    mPreviousView.setVisibility(View.VISIBLE);
                    mCurrentView.setVisibility(View.GONE);
                }
            }
        } else {
            if (mPreviousView != null && mCurrentView != null) {
                if (mShowType == SHOW_NEXT_VIEW || mShowType == STAY_CURRENT_VIEW) {//异常case,防止view无法显示
                    mPreviousView.setVisibility(View.GONE);
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mPreviousView, 0f);
                    else
                        ViewCompat.setTranslationY(mPreviousView, 0f);
                    mCurrentView.setVisibility(View.VISIBLE);
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mCurrentView, 0f);
                    else
                        ViewCompat.setTranslationY(mCurrentView, 0f);
                } else if (mShowType == SHOW_PREVIOUS_VIEW) {
                    if (mFlipHorizontal)
                        ViewCompat.setTranslationX(mPreviousView, 0f);
                    else
                        ViewCompat.setTranslationY(mPreviousView, 0f);
                    mPreviousView.setVisibility(View.VISIBLE);
                    mCurrentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 当deltaX > 速度达到一个界限时，为快速滑动
     */
    private boolean isFastToShow(int deltaX) {
        // Decides a short release: it switches only past 0.2 of the smaller screen side and above
        // the fling speed, rightward (downward) for a normal drag, leftward (upward) when showing
        // next.
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int initialVelocity = (int) (mFlipHorizontal ? velocityTracker.getXVelocity()             //水平 //正值 上一页
                : velocityTracker.getYVelocity());                                              //负值 下一页
        int kThen = Math.min(mScreenWidth, mScreenHeight);
        if (mIsShowingNext) {
            if (deltaX > kThen * mSpeed && initialVelocity < -mMinimumRemoveVelocity) {
                return true;
            }
        } else {
            if (deltaX > kThen * mSpeed && initialVelocity > mMinimumRemoveVelocity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the release animation from the clamped travel delta: no movement ends at once, a
     * short release is decided by fling speed, a long one switches unless the finger was moving
     * back.
     */
    private void snapToDestination(int delta) {
        int windowSize = 0;
        if (mFlipHorizontal)
            windowSize = mScreenWidth;
        else
            windowSize = mScreenHeight;
        hasScroll = false;
        // Set even when no scroll starts, so the next computeScroll that finds the scroller idle
        // calls animationEnd.
        mIsScrollAnimation = true;
        // No travel: views are settled at once and listeners told the current page stays.
        if (delta <= 0) {
            defaultView();
            for (ViewFlipperAnimationListener l : animationListeners)
                l.onAnimationEnd(STAY_CURRENT_VIEW, true);
        // 滑屏距离未超过中间距离时，依据速度判断
        } else if (delta <= (int) (mTheMiddle * Math.min(mScreenWidth, mScreenHeight))) {
            // Example with a 1080x1920 screen: any delta up to 540 takes this short-release
            // branch.
            mPreComputeScroll = delta;
            // 速度超过给定值时切换页面
            if (isFastToShow(delta)) {
                isSnapTo = true;
                for (ViewFlipperAnimationListener l : animationListeners)
                    l.onAnimationStart(SHOW_PREVIOUS_VIEW);
                mShowType = SHOW_PREVIOUS_VIEW;
                // Show-next switch: the scroller runs from -(width - delta) to 0, so a 1080 width
                // with 660 slid in moves the top child from 420 to 0.
                if (mIsShowingNext) { //展示下一页
                    mShowType = SHOW_NEXT_VIEW;
                    if (mFlipHorizontal)
                        mScroller.startScroll(-(windowSize - delta), 0, windowSize - delta, 0,
                                ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -(windowSize - delta), 0, windowSize - delta,
                                ANIMATION_DURING);
                } else {
                    // Back switch: from -delta to -width, so a 300 px drag moves the top child on
                    // from 300 to 1080.
                    if (mFlipHorizontal)
                        mScroller.startScroll(-delta, 0, -(windowSize - delta), 0, ANIMATION_DURING);

                    else
                        mScroller.startScroll(0, -delta, 0, -(windowSize - delta), ANIMATION_DURING);
                }

                invalidate();

            } else {            //停留在本页
                for (ViewFlipperAnimationListener l : animationListeners)
                    l.onAnimationStart(STAY_CURRENT_VIEW);
                mShowType = STAY_CURRENT_VIEW;
                // Abandoned show-next: from -(width - delta) back to -width, sliding the top child
                // out again.
                if (mIsShowingNext) {
                    if (mFlipHorizontal)
                        mScroller.startScroll(-(windowSize - delta), 0, -delta, 0, ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -(windowSize - delta), 0, -delta, ANIMATION_DURING);

                } else {
                    // Abandoned back drag: from -delta to 0, returning the top child to rest.
                    if (mFlipHorizontal)
                        mScroller.startScroll(-delta, 0, delta, 0, ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -delta, 0, delta, ANIMATION_DURING);
                }
                invalidate();

            }
        } else { // 超过半屏展示速度判断
            mPreComputeScroll = delta;
            // Past the halfway mark the switch happens unless the finger was moving back at
            // release.
            if (isStayCurrentView()) {                       // 当快速返回的时候返回当前页面
                isSnapTo = true;
                for (ViewFlipperAnimationListener l : animationListeners)
                    l.onAnimationStart(STAY_CURRENT_VIEW);
                mShowType = STAY_CURRENT_VIEW;
                if (mIsShowingNext) {
                    if (mFlipHorizontal)
                        mScroller.startScroll(-(windowSize - delta), 0, -delta, 0, ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -(windowSize - delta), 0, -delta, ANIMATION_DURING);

                } else {
                    if (mFlipHorizontal)
                        mScroller.startScroll(-delta, 0, delta, 0, ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -delta, 0, delta, ANIMATION_DURING);
                }

                invalidate();

            } else {                        //切换页面
                for (ViewFlipperAnimationListener l : animationListeners)
                    l.onAnimationStart(SHOW_PREVIOUS_VIEW);
                mShowType = SHOW_PREVIOUS_VIEW;
                if (mIsShowingNext) { //展示下一页
                    mShowType = SHOW_NEXT_VIEW;
                    if (mFlipHorizontal)
                        mScroller.startScroll(-(windowSize - delta), 0, windowSize - delta, 0,
                                ANIMATION_DURING);
                    else
                        mScroller.startScroll(0, -(windowSize - delta), 0, windowSize - delta,
                                ANIMATION_DURING);
                } else {
                    if (mFlipHorizontal)
                        mScroller
                                .startScroll(-delta, 0, -(windowSize - delta), 0, ANIMATION_DURING);
                    else
                        mScroller
                                .startScroll(0, -delta, 0, -(windowSize - delta), ANIMATION_DURING);
                }

                invalidate();

            }
        }

        // The tracker is recycled after every release that reaches a snap; onTouchEvent obtains a
        // fresh one on the next event.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * When the revealed child is an ImageView, shrinks its image about the center by a margin that
     * falls from 20 px at percent 0 to 0 at percent 100.
     */
    private void setRootViewAnimation() {
        if (mPreviousView != null && mPreviousView instanceof ImageView) {

            ImageView view = (ImageView) mPreviousView;
            mStartMove = true;

            int kCenter = 20;
            // Example: percent 50 gives a 10 px margin per side, so a 1080 px wide view scales to
            // (1080 - 20) / 1080.
            float dFrame = (100 - percent) * kCenter / (100.0f);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // Guards the divisions below against a view not yet laid out.
            if (viewWidth * viewHeight == 0)
                return;
            float scaleX = (viewWidth - dFrame * 2) / viewWidth;
            float scaleY = (viewHeight - dFrame * 2) / viewHeight;
            scaleX = Math.min(scaleX, 1.0f);
            scaleY = Math.min(scaleY, 1.0f);
            mCurrMatrix.reset();
            mCurrMatrix.postScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
            view.setImageMatrix(mCurrMatrix);
            invalidate();
        }
    }

    /**
     * A lone child has nothing beneath it to reveal, so drags are refused.
     */
    private boolean isLastView() {
        return getChildCount() == 1;
    }

    /**
     * Drops the skin drawables and asks each child implementing QBViewInterface to switch skin,
     * then redraws.
     */
    public void switchSkin() {
        initBitmapBg();
        int count = getChildCount();
        if (count > 0) {
            View v = null;
            for (int i = 0; i < count; i++) {
                v = getChildAt(i);
                if (v instanceof QBViewInterface)
                    ((QBViewInterface) v).switchSkin();
            }
        }
        postInvalidate();
    }

    /**
     * Clears the cached references so they never point at removed children.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mPreviousView = null;
        mCurrentView = null;
    }

    @Override
    public boolean verticalCanScroll(int dis) {
        return false;
    }

    /**
     * Answers the CanScrollInterface query with true while a child lies beneath the top one.
     */
    @Override
    public boolean horizontalCanScroll(int dis) {
        return !isLastView();
    }

    /**
     * Both skin drawables are set to null, so dispatchDraw skips the skin strips.
     */
    private void initBitmapBg() {
        mBg = null;
        mBgTop = null;
    }


    /**
     * Always returns true; records when scrolling has hit a bound so fatherHasHandle can skip the
     * CanScrollChecker query.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX
            , int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // At scroll position 0 moving in negative x, or at the range end moving in positive x,
        // with no vertical component, the check is bypassed for the rest of the gesture.
        if (scrollX == 0 && deltaX < 0 || scrollX == scrollRangeX && deltaX > 0) {
            if (deltaY == 0)
                ignoreCheck = true;
        }
        return true;
    }

}
