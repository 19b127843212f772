/*
 * Hosts a PageScroller that animates back and forward navigation of the current web view, taken
 * from MidPageController's WindowManager, by sliding between page snapshots. Touches are routed
 * into the scroller, which calls onPageAnimationStart and onPageAnimationEnd. At the end the web
 * view is navigated, and onBackForwardFinished or a 2-second fallback runnable tears the animation
 * down. Requests arriving mid-animation are counted in mPendingBackforward and replayed as one
 * posted step afterwards. Snapshots are drawn into bitmaps from a small static pool and returned
 * as releasable drawables.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WebViewManager;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.Pools;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class MidPageFrameParent extends FrameLayout implements PageScroller.IPageScrollerHost,
        PageScroller.IPageScrollerCallback,
        WebViewManager {
    private static final int SNAPSHOT_BITS = 134;
    private static final String TAG = "MidPageWebViewFrame";

    private PageScroller mPageScroller;
    private WindowManager mWindowManager;
    private Runnable mForwardRunnable = new Runnable() {

        @Override
        public void run() {
            forward();

        }
    };
    /**
     * Lets the callback and the delayed fallback finish an animation only once.
     */
    private boolean mBackForwardFinished;
    private Runnable mOnPageBackforwardFinishedRunnable;
    /**
     * Direction of the running animation: -1 back, 1 forward, 0 none or same slot.
     */
    private int mNextIndex;
    private Runnable mBackRunnable = new Runnable() {

        @Override
        public void run() {
            back(false);
        }
    };
    /**
     * Set at animation start and cleared on restore; onBackForwardFinished does nothing while
     * false.
     */
    private boolean mBackForwardStarted;
    /**
     * Current-page bitmap shared by all slots within one snapshotForBackforward call and cleared
     * at its end.
     */
    private Bitmap mCurrentBitmap = null;
    private static PaintFlagsDrawFilter sFastSnapshotDrawFilter;
    /**
     * Net back/forward requests made during an animation; only its sign is replayed.
     */
    private int mPendingBackforward;

    static {
        // Filter is set on the canvas only while snapshotVisible draws, then removed.
        sFastSnapshotDrawFilter = new PaintFlagsDrawFilter(SNAPSHOT_BITS, 64);
    }

    public MidPageFrameParent(Context context) {
        super(context);
        mPageScroller = new PageScroller(context, this);
        mPageScroller.setPageMaskDrawable(TESResources.getDrawable("viewflipper_mask"));
        mPageScroller.setPageAnimationCallback(this);
        mPageScroller.setVisibility(View.INVISIBLE);
        addView(mPageScroller);
        mWindowManager = MidPageController.getInstance().getWindowManager();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling on the scroller is switched on just around this forwarded call and off
        // again before returning.
        mPageScroller.setTouchHandleable(true);
        boolean res = mPageScroller.onTouchEvent(event);
        mPageScroller.setTouchHandleable(false);
        return res;
    }

    public boolean inBackforwardAnimationProgress() {
        return mPageScroller.isAnimating();
    }

    @Override
    public void onPageScrollChanged(int l, int t, int oldl, int oldt) {
        mPageScroller.onPageScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        mPageScroller.setTouchHandleable(true);
        boolean res = mPageScroller.onInterceptTouchEvent(event);
        mPageScroller.setTouchHandleable(false);
        return res;
    }

    @Override
    public void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                             int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        mPageScroller.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    public void onPageAnimationStart(int startPageBitmapIndex, int endPageBitmapIndex) {
        // Sign of the slot change, e.g. start 1 and end 2 gives 1; equal slots give 0.
        int nextIndex = 0;
        if (startPageBitmapIndex < endPageBitmapIndex) {
            nextIndex = 1;
        } else if (startPageBitmapIndex > endPageBitmapIndex) {
            nextIndex = -1;
        }
        mNextIndex = nextIndex;
        mBackForwardStarted = true;
        mBackForwardFinished = false;
    }


    @Override
    public void onPageAnimationEnd(int startPageBitmapIndex, int endPageBitmapIndex) {
        // A changed slot navigates the web view (skipping a back that history can't take) and
        // schedules the finish 2 seconds later as a fallback; an unchanged slot restores the
        // display at once.
        if (endPageBitmapIndex != startPageBitmapIndex) {
            int gotoIndex = startPageBitmapIndex < endPageBitmapIndex ? 1 : -1;
            if (gotoIndex == -1 && !canGoBack()) {
                // ignore
            } else {
                goBackOrForward(gotoIndex);
            }
            if (mOnPageBackforwardFinishedRunnable == null) {
                mOnPageBackforwardFinishedRunnable = new Runnable() {

                    @Override
                    public void run() {
                        onPageBackforwardFinished();
                    }
                };
            }
            postDelayed(mOnPageBackforwardFinishedRunnable, 2000);
        } else {
            restorePageDisplayAfterPageAnimations(false);
        }
    }

    public void onPageBackforwardFinished() {
        // Removing the delayed runnable keeps the fallback from repeating this.
        if (!mBackForwardFinished) {
            mBackForwardFinished = true;
            removeCallbacks(mOnPageBackforwardFinishedRunnable);
            restorePageDisplayAfterPageAnimations(mNextIndex == 0 ? false : true);
        }
    }

    /**
     * 1.计算得到动画需要快照缓存的图片（ 通常，步进式，最多缓存三页）。
     * 2.触发动画。
     * 3.动画完成后，发起对webview的回退处理
     * 4.聚合“往前”、“往后”的手势操作。
     **/
    @Override
    public boolean canGoBack() {
        return canGoBack(false);
    }

    /**
     * isKeyEvent doesn't change the result; both overloads ask the current web view and return
     * false when there is none.
     */
    public boolean canGoBack(boolean isKeyEvent) {
        return mWindowManager.getCurrentWebView() != null ? mWindowManager.getCurrentWebView().canGoBack() : false;
    }

    @Override
    public boolean canGoForward() {
        return mWindowManager.getCurrentWebView() != null ? mWindowManager.getCurrentWebView().canGoForward() : false;
    }

    @Override
    public void back(boolean isKeyEvent) {
        // back resets the queue first, so a back during an animation leaves exactly -1, e.g. two
        // forwards then a back give -1; forward instead adds to the count.
        mPendingBackforward = 0;
        // Cancels replays already posted, so they can't run after this request.
        removeCallbacks(mBackRunnable);
        removeCallbacks(mForwardRunnable);
        // When idle, slots {-1, 0} hold the previous and current page; if the scroller won't
        // animate, the web view goes back directly.
        if (inBackforwardAnimationProgress()) {
            mPendingBackforward -= 1;
        } else {
            // process back forward job
            if (!canGoBack(isKeyEvent)) {
                // ignore
            } else // first try pure backforward animation.
            if (!startPureBackforwardAnimation(new int[]{-1, 0},
                    -1)) {
                // fall back to navigating the webview directly
                goBackOrForward(-1);
            }
        }
    }

    @Override
    public void forward() {
        if (inBackforwardAnimationProgress()) {
            mPendingBackforward += 1;
        } else {
            // process back forward job
            if (!canGoForward()) {
                // ignore
            } else // first try pure backforward animation.
            if (!startPureBackforwardAnimation(new int[]{1, 0}, 1)) {
                // fall back to navigating the webview directly
                goBackOrForward(1);
            }
        }

    }

    /**
     * Only the sign counts: negative goes back, positive forward, 0 does nothing.
     */
    private void goBackOrForward(int i) {
        if (mWindowManager.getCurrentWebView() != null) {
            if (i < 0) {
                mWindowManager.getCurrentWebView().goBack();
            } else if (i > 0) {
                mWindowManager.getCurrentWebView().goForward();
            }
        }
    }

    private boolean startPureBackforwardAnimation(int[] pictureIndexes, int i) {
        boolean started = false;
        if (mPageScroller.startPureBackforwardAnimation(
                pictureIndexes, i)) {
            // Records direction and cancels any fallback still pending from an earlier animation.
            mNextIndex = i;
            started = true;
            removeCallbacks(mOnPageBackforwardFinishedRunnable);
        }
        return started;
    }

    /**
     * The count is cleared before posting, and only one step is replayed, e.g. +2 posts a single
     * forward.
     */
    private void restorePageDisplayAfterPageAnimations(boolean restore) {
        mBackForwardStarted = false;
        mNextIndex = 0;

        mPageScroller.onDestory(restore);

        // replay back/forward requests queued during the animation
        int preserveBackforward = mPendingBackforward;
        mPendingBackforward = 0;
        if (preserveBackforward > 0) {
            post(mForwardRunnable);
        } else if (preserveBackforward < 0) {
            post(mBackRunnable);
        }
    }

    @Override
    public void onPageDrawablesCleanUp(Drawable[] releaseables) {
        // Only ReleaseableDrawable instances are released; other drawables are skipped.
        for (Drawable dw : releaseables) {
            releaseDrawable(dw);
        }
    }

    private void releaseDrawable(Drawable dw) {
        if (dw instanceof ReleaseableDrawable) {
            ((ReleaseableDrawable) dw).release();
        }

    }

    /**
     * Returns one drawable per entry of indexes, placed by PageScroller.getPicutreSlot; all stay
     * null without a size or a current web view. Neighbours use their history item: the home URL
     * gets a home-page snapshot, a drawable item an X5HistoryDrawable on white, any other the
     * current-page snapshot.
     */
    @Override
    public Drawable[] snapshotForBackforward(int[] indexes, boolean isGesture) {
        long start = System.currentTimeMillis();
        Drawable[] pictures = new Drawable[indexes.length];
        if (getWidth() <= 0 ||
                getHeight() <= 0 ||
                mWindowManager.getCurrentWebView() == null) {
            // can not describe a rectangle page
        } else {
            boolean isCurrentSnapshotHomePage = false;
            for (int i = 0; i < indexes.length; i++) {
                // current page
                if (indexes[i] == 0) {
                    // Index 0 is the current page, filled after this loop.
                    continue;
                }
                int currentIndex = PageScroller.getPicutreSlot(indexes,
                        indexes[i]);
                Drawable pageDw = null;
                IX5WebHistoryItem history = null;
                boolean modifyPageDrawable = false;
                IX5WebViewBase webview = mWindowManager.getCurrentWebView().getWebView();
                // A back entry without back history, or a missing X5 web view, leaves the slot
                // null.
                if ((indexes[i] == -1 && canGoBack() == false) || webview == null) {
                    // no need to construct any more
                } else if (webview != null && webview.getX5WebViewExtension() != null) {
                    // get next to be covered.
                    history = getHistoryItem(indexes[i]);
                }
                if (history != null) {
                    if ("miniqb://home".equalsIgnoreCase(history.getUrl())) {
                        pageDw = snapshotHomePage();
                    } else {
                        if (history.canDrawBaseLayer()) {
                            // draw from the history record
                            pageDw = new X5HistoryDrawable(history, getWidth(), getHeight(), true);
                            modifyPageDrawable = true;
                        } else {
                            // fall back to a snapshot of the current page
                            pageDw = snapshotCurrentPage();
                        }
                    }
                }
                if (modifyPageDrawable) {
                    pageDw = new NativeBitmapWrappedDrawable(pageDw, Color.WHITE);
                }
                pictures[currentIndex] = pageDw;
            }
            // first construct page for current downside
            int currentIndex = PageScroller.getPicutreSlot(indexes, 0);
            Drawable pageDw = snapshotCurrentPage();
            pictures[currentIndex] = pageDw;
            // Empty neighbour slots get the current page only if that direction is possible and
            // isGesture is true, as isCurrentSnapshotHomePage stays false; otherwise they stay
            // null.
            for (int i = 0; i < pictures.length; i++) {
                // current page
                if (i == currentIndex || pictures[i] != null) {
                    // has been initialized
                    continue;
                }
                // may can goback further than one page or may can goforward
                // further than one page, but there must be have one (backforward)
                // can be constructed
                if ((i > currentIndex && (mWindowManager.getCurrentWebView() == null
                        || canGoForward() == false)) || (i < currentIndex && canGoBack() == false)
                        || (isGesture == false && isCurrentSnapshotHomePage == false)) {
                    // do not construct
                } else {
                    // part is construct use page picture.
                    if (pageDw == null) {
                        pageDw = snapshotCurrentPage();
                    }
                    pictures[i] = pageDw;
                }
            }
            // Next call draws a fresh current-page snapshot instead of reusing this one.
            mCurrentBitmap = null;
        }
        return pictures;
    }

    private Bitmap allocBitmapIfNeed() {
        // Pooled bitmap if one is free, else a new one at this view's size.
        return BitmapPool.obtain(getWidth(), getHeight());
    }

    private Drawable snapshotHomePage() {
        X5ReleaseableDrawable releaseableDrawable = null;
        Bitmap bmp = allocBitmapIfNeed();
        if (bmp != null) {
            // Drawn from the window manager's home view, not the current web view.
            snapshotVisibleUsingBitmap(bmp, true);
            releaseableDrawable = new X5ReleaseableDrawable(bmp);
        }
        return releaseableDrawable;
    }

    private Drawable snapshotCurrentPage() {
        X5ReleaseableDrawable releaseableDrawable = null;
        // Drawn once per call; later slots in the same call wrap the same bitmap in new drawables.
        if (mCurrentBitmap == null || mCurrentBitmap.isRecycled()) {
            if (mWindowManager.getCurrentWebView() != null) {
                Bitmap bmp = allocBitmapIfNeed();
                if (bmp != null) {
                    snapshotVisibleUsingBitmap(bmp, isCurrentPageHomepage());
                    releaseableDrawable = new X5ReleaseableDrawable(bmp);
                    mCurrentBitmap = bmp;
                }
            }
        } else {
            // reuse from last allocated
            releaseableDrawable = new X5ReleaseableDrawable(mCurrentBitmap);
        }
        return releaseableDrawable;
    }

    private boolean isCurrentPageHomepage() {
        return MidPageController.mMidPage != null ? MidPageController.mMidPage.isHomePage() : false;
    }

    /**
     * Scales both axes by bitmap width over web view width, e.g. 540 / 1080 gives 0.5; a web view
     * of zero width gives a white bitmap, and a bitmap under 1 px is left untouched.
     */
    public void snapshotVisibleUsingBitmap(Bitmap b, boolean homepage) {
        int dstWidth = b.getWidth();
        MidPageWebView currentWebView = null;
        if (homepage) {
            currentWebView = mWindowManager.getHomeView();
        } else {
            currentWebView = mWindowManager.getCurrentWebView();
        }
        if (currentWebView != null) {
            View webViewReal = currentWebView.getView();
            float scale = 1.0f;
            if (webViewReal.getWidth() <= 0) {
                Canvas cv = new Canvas(b);
                cv.drawColor(Color.WHITE);
            } else {
                if (b.getWidth() < 1 || b.getHeight() < 1) {
                    // invalid bitmap size
                } else {
                    scale = (float) dstWidth / (float) (webViewReal.getWidth());
                    Canvas canvas = new Canvas(b);
                    canvas.scale(scale, scale);
                    canvas.setDrawFilter(MidPageFrameParent.sFastSnapshotDrawFilter);
                    IX5WebViewBase webview = currentWebView.getWebView();
                    if (webview != null && webview.getX5WebViewExtension() != null) {
                        webview.getX5WebViewExtension().snapshotVisible(canvas,
                                false, false, false, false);
                    }
                    canvas.setDrawFilter(null);
                }
            }

        }
    }

    /**
     * Offset relative to the current history entry, as found in indexes; null without a current
     * web view.
     */
    private IX5WebHistoryItem getHistoryItem(int i) {
        if (mWindowManager.getCurrentWebView() == null) {
            return null;
        } else {
            return mWindowManager.getCurrentWebView().getHistoryItem(i);
        }
    }

    public static class BitmapPool {
        /**
         * Holds at most three bitmaps; obtain creates an RGB_565 bitmap when none is pooled.
         */
        private static final Pools.SimplePool<Bitmap> sPool = new Pools.SimplePool<>(3);

        public static Bitmap obtain(int mWidth, int mHeight) {
            Bitmap instance = sPool.acquire();
            return instance != null ? instance : Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.RGB_565);
        }

        public static void recycle(Bitmap b) {
            // Keeps a bitmap from being pooled twice.
            if (!sPool.isInPool(b)) {
                sPool.release(b);
            }
        }

        public static void clear() {
            sPool.clear();
        }

    }

    @Override
    public void onBackForwardFinished(int index) {
        // Ignored unless an animation started since the last restore.
        if (!mBackForwardStarted) {
            return;
        }
        onPageBackforwardFinished();
    }

}
