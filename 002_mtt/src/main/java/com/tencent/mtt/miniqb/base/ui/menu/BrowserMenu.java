/*
 * Shows and hides one slide-up menu panel in a float layer over the host activity, behind which a
 * black background fades in. A lazily built singleton owns the panel view and the float manager.
 * show() adds the panel to the layer on first use, moves it below its own content height and sets
 * the background alpha to 0. It then animates the panel up to translation 0 while the alpha rises
 * to 102. hide() runs the reverse and makes the layer invisible when the slide ends, and a static
 * flag records which of the two was called last.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.FloatViewManager;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

public class BrowserMenu {
    /**
     * Both durations are in milliseconds and are used for the panel slide and for the background
     * fade, so the two stay in step.
     */
    public static final int HIDE_ANIM_DURATION = 256;
    public static final int SHOW_ANIM_DURATION = 256;
    private static final String TAG = "BrowserMenu";
    /**
     * Built by getInstance(), which leaves it null while there is no host activity.
     */
    private static BrowserMenu mInstance = null;
    /**
     * Alpha on the 0–255 scale, so the shown background is 102/255, which is 40% opaque black.
     */
    private static final int BG_MAX_ALPHA = 102;

    private FloatViewManager mFloatViewManager;

    private Context mContext;

    protected BrowserMenuView mContentView;

    /**
     * When set, the next show re-applies layout params to the panel that was already added,
     * because its content height may have changed.
     */
    private boolean mScreenRotated;

    private int mBgAlpha;

    private static boolean sIsShowing = false;//菜单是否正在显示

    /**
     * Keys for getAnimRunnable; each key maps to one cached runnable.
     */
    final byte RUNNABLE_TYPE_SHOW_START = 1;
    final byte RUNNABLE_TYPE_SHOW_END = 2;
    final byte RUNNABLE_TYPE_HIDE_END = 3;

    /**
     * The panel is added to the menu layer only once, on the first show; later shows reuse it.
     */
    private boolean mFirst = true;

    private boolean mDayOrNight = true;  // 日夜间模式
    private boolean mAutoImage = true;  // 自动图片模式

    private BrowserMenu(Context context) {
        mContext = context;
        init();
    }

    /**
     * Drops the singleton so the next getInstance() builds a new menu, which starts in day mode;
     * the widgets' skin goes back to day with it. The static showing flag is not reset here.
     */
    public static void releaseMemory() {
        mInstance = null;
        QBUIAppEngine.sIsDayMode = true;
    }

    /**
     * The invalidate only schedules a redraw, so the redraw happens after the static skin flag
     * below is updated.
     */
    public void switchNightMode(boolean dayOrNight) {
        mContentView.invalidate();
        mDayOrNight = dayOrNight;
        QBUIAppEngine.sIsDayMode = dayOrNight;
    }

    public void switchAutoImage(boolean auto) {
        mAutoImage = auto;
    }
    
    public boolean getDayOrNight() {
    	return mDayOrNight;
    }

    public boolean getAutoImage() {
    	return mAutoImage;
    }

    private void init() {
        mContentView = new BrowserMenuView(mContext);
        mContentView.setFocusableInTouchMode(false);
        mContentView.setFocusable(false);

        // The panel view uses the activity context, while the float layer is given the application
        // context.
        mFloatViewManager = new FloatViewManager(mContext.getApplicationContext());
        mFloatViewManager.setMenuLayerBackgroundColor(0xff000000);
        setBgAlpha(mBgAlpha);
    }

    public static BrowserMenu getInstance() {
        // With no host activity this returns null and does not cache it, so a later call tries
        // again.
        if (mInstance == null) {
            Activity context = BaseUiManager.getInstance().getHostActivity();
            if (context != null)
                mInstance = new BrowserMenu(context);
        }
        return mInstance;
    }

    public static boolean isShowing() {
        return sIsShowing;
    }

    public static void setIsShowing(boolean isShowing) {
        BrowserMenu.sIsShowing = isShowing;
    }

    private void addBrowserMenuRootView() {
        if (mContentView != null) {
            if (mFirst) {
                mContentView.prepareContent();
                mFloatViewManager.addViewToMenuLayer(mContentView, getContentViewParams());
                mFloatViewManager.updateMenuViewRootLayoutParams();
                mFirst = false;
            } else {
                if (mScreenRotated) {
                    mScreenRotated = false;
                    mFloatViewManager.updateMenuView(mContentView, getContentViewParams());
                    mFloatViewManager.updateMenuViewRootLayoutParams();
                }
            }
            // Puts the panel off-screen by its content height and the background at alpha 0, so
            // every show starts from the same hidden state.
            setInitialTranslation(true);
            // Kept invisible until the show-start action runs, so the panel cannot be seen before
            // it starts to slide.
            mFloatViewManager.setMenuRootViewVisibity(View.INVISIBLE);
        }
    }

    private void setInitialTranslation(boolean forceTranslation) {
        int contentHeight = mContentView.getContentHeight(1);

        if (forceTranslation) {
        	ViewCompat.setTranslationY(mContentView, contentHeight);
        }

        if (forceTranslation || (mBgAlpha == BG_MAX_ALPHA)) {
            setBgAlpha(0);
        }
    }

    private FrameLayout.LayoutParams getContentViewParams() {
        FrameLayout.LayoutParams contentViewLayoutParams = null;
        if (mContentView != null) {
            // Full width, with height from getContentHeight(1), pinned to the bottom-right so that
            // a positive Y translation pushes it below the screen edge.
            contentViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentView.getContentHeight(1));
            contentViewLayoutParams.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
        }
        return contentViewLayoutParams;
    }

    public void show() {
        if (mContentView != null) {
            setIsShowing(true);
            addBrowserMenuRootView();
            mContentView.updateStatus();
            // Duration, interpolator and start/end actions are set first, and the next call starts
            // the slide from contentHeight to 0.
            QBViewPropertyAnimator.animate(mContentView)
                    .setDuration(SHOW_ANIM_DURATION)
                    .setInterpolator(new CurvedInterpolator(1))
                    .withStartAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_START))
                    .withEndAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_END));

            QBViewPropertyAnimator.animate(mContentView).translationY(0).start();
            
            // The fade ends at 102 and starts from the alpha of 0 that addBrowserMenuRootView has
            // just set.
            QBObjectAnimator anim = QBObjectAnimator.ofObject(this, "bgAlpha",
                    new QBIntEvaluator(), BG_MAX_ALPHA);
            anim.setDuration(SHOW_ANIM_DURATION);
            anim.start();
        }
    }

    public void hide() {
    	if (mContentView != null) {
            // The flag drops at once, before the animation ends, so isShowing() is false while the
            // panel is still sliding out.
            setIsShowing(false);
            
    	    QBViewPropertyAnimator.animate(mContentView).setDuration(HIDE_ANIM_DURATION).setInterpolator(
                new CurvedInterpolator(1)).withEndAction(
                getAnimRunnable(RUNNABLE_TYPE_HIDE_END));
            // Slides down by the view's current height rather than by its content height.
            QBViewPropertyAnimator.animate(mContentView).translationY(mContentView.getHeight()).start();
            
            QBObjectAnimator anim = QBObjectAnimator.ofObject(this, "bgAlpha",
                    new QBIntEvaluator(), 0);
            anim.setDuration(HIDE_ANIM_DURATION);
            anim.start();
        }
    }

    Runnable mShowEndRunnable = null;
    Runnable mShowStartRunnable = null;
    Runnable mHideEndRunnable = null;

    /**
     * Runnables are created on first request and then cached, so repeated shows and hides reuse
     * the same instances; an unknown type returns null.
     */
    Runnable getAnimRunnable(byte runnableType) {
        Runnable runnable = null;
        switch (runnableType) {
            case RUNNABLE_TYPE_SHOW_START:
                if (mShowStartRunnable == null) {
                    mShowStartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reveals the layer that addBrowserMenuRootView made invisible and
                            // refreshes the items as the slide begins.
                            mFloatViewManager.setMenuRootViewVisibity(View.VISIBLE);
                            mContentView.updateStatus();
                        }
                    };
                }
                runnable = mShowStartRunnable;
                break;
            case RUNNABLE_TYPE_SHOW_END:
                if (mShowEndRunnable == null) {
                    mShowEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mContentView.setEnabled(true);
                        }
                    };
                }
                runnable = mShowEndRunnable;
                break;
            case RUNNABLE_TYPE_HIDE_END:
                if (mHideEndRunnable == null) {
                    mHideEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The layer stays attached after hiding and is only made invisible,
                            // which lets the next show skip re-adding it.
                            mFloatViewManager.setMenuRootViewVisibity(View.INVISIBLE);
                        }
                    };
                }
                runnable = mHideEndRunnable;
                break;
            default:
                break;
        }
        return runnable;
    }

    public void setBgAlpha(int alpha) {
        // The layer is updated before the field, so getBgAlpha() reports the value that was last
        // applied.
        mFloatViewManager.setMenuLayerBackgroundAlpha(alpha);
        mBgAlpha = alpha;
    }

    public int getBgAlpha() {
        return mBgAlpha;
    }

    public void onMenuGrayBtnPressed(String installNowKey, String downloadListKey) {
        // Forwards with a null intent; the three-argument form has an empty body, so a press has
        // no effect.
        onMenuGrayBtnPressed(installNowKey, downloadListKey, null);
    }

    public void onMenuGrayBtnPressed(String installNowKey, String downloadListKey,
            Intent installNowIntent) {
    }
}
