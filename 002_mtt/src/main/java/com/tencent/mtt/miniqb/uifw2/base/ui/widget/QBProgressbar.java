/*
 * A horizontal progress bar view that fills a fraction of its width, in percent, with a progress
 * drawable over an optional background. Callers drive it through enterStatus. Loading resets
 * progress to 0 and shows the view. Normal sets progress to 100 and posts a delayed MSG_LOAD_STOP,
 * whose handler resets progress to 0 and hides the view; loadPageStart or a new loading cancels
 * that pending hide. Night-mode tinting is a color filter on both drawables, reapplied when
 * drawables are set and on skin switch, and runtime exceptions in the draw path are discarded.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

public class QBProgressbar extends QBView {

    private static final String TAG = "QBProgressbar";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * MSG_LOAD_STOP is handled there.
     */
    private Handler mHandler = new MttCtrlProgressBarHandler();
    /**
     * When false, reFreshNightModeMask leaves whatever color filters the drawables already have
     * untouched.
     */
    public boolean mUseMaskForNightMode = true;//NightMode下是否显示Mask
    private Drawable mProgressDrawable;
    private Drawable mProgressBgDrawable;

    private Rect mRefreshRect = new Rect();

    // 设立progressbar状态定义
    public static final byte STATUS_LOADING = 0; // 载入模式
    public static final byte STATUS_NORMAL = 1; // 正常模式

    public final static int MSG_LOAD_STOP = 100;

    // 状态变量
    private byte mStatus = -1;

    /**
     * Taken from the progress drawable's intrinsic height; onDraw uses it only when a background
     * exists, to centre the bar vertically.
     */
    private int mProgressHeight = 0;//进度条的高度

    // progressbar进度值LEVEL
    private int mLevel = 0;

    public QBProgressbar(Context context) {
        super(context);
        ViewCompat.setDefaultLayotuDirection(this);
    }

    public QBProgressbar(Context context, boolean useSkin) {
        super(context, useSkin);
        ViewCompat.setDefaultLayotuDirection(this);
    }

    /**
     * Clamps to 0..100 and uses postInvalidate, so a redraw can be requested from a non-UI thread;
     * e.g. 150 becomes 100 and -5 becomes 0.
     */
    public final synchronized void setProgress(int p) {
        mLevel = p;
        adjustLevel();

        postInvalidate();
    }

    /**
     * 设置进度条和背景
     *
     * @param progressDrawable
     * @param backGround
     */
    public void setProgressDrawable(Drawable progressDrawable, Drawable backGround) {
        mProgressDrawable = progressDrawable;
        mProgressBgDrawable = backGround;

        if(mProgressDrawable!=null){
            // With a null progress drawable the previous height is kept.
            mProgressHeight = mProgressDrawable.getIntrinsicHeight();
        }

        // Applies the current day/night filter to the newly supplied drawables.
        setUseMaskForNightMode(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any runtime exception thrown while drawing is discarded, so that frame is simply skipped
        // instead of propagating.
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            // 在这里描画背景
            mRefreshRect.set(0, 0, getWidth(), getHeight());

            if (mProgressBgDrawable != null) {
                mProgressBgDrawable.setBounds(mRefreshRect);
                // 204 of 255 alpha, about 80% opacity, is set on every draw.
                mProgressBgDrawable.setAlpha(204);
                mProgressBgDrawable.draw(canvas);
            }

            if (mProgressDrawable != null) {
                // 有背景时进度条按自身高度垂直居中，否则铺满整个高度
                if (mProgressBgDrawable != null) {
                    // Example: height 10, mProgressHeight 4, width 200, level 50 gives the rect
                    // (0, 3, 100, 7).
                    mRefreshRect.set(0, (getHeight() - mProgressHeight) / 2, (int) (getWidth() * mLevel/100.0f),
                            (getHeight() - mProgressHeight) / 2 + mProgressHeight);
                } else {
                    mRefreshRect.set(0,0, (int)(getWidth() * mLevel/100.0f), getHeight());
                }

                mProgressDrawable.setBounds(mRefreshRect);
                mProgressDrawable.draw(canvas);
            }
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    private void adjustLevel() {
        if (mLevel > 100) {
            mLevel = 100;
        }
        if (mLevel < 0) {
            mLevel = 0;
        }
    }

    /**
     * Status values other than the two constants are ignored.
     */
    public void enterStatus(byte status) {
        switch (status) {
            case STATUS_LOADING:
                enterStatusLoading();
                break;

            case STATUS_NORMAL:
                enterStatusNormal();
                break;

            default:
                break;
        }
    }

    /** 进入progress的loading状态 */
    private void enterStatusLoading() {
        // Repeated loading calls while already loading do nothing, so progress is not reset
        // mid-load; removing MSG_LOAD_STOP cancels a hide still pending from an earlier normal
        // status.
        if (mStatus != STATUS_LOADING) {
            mHandler.removeMessages(MSG_LOAD_STOP);

            // 设置标记
            mStatus = STATUS_LOADING;

            setProgress(0);

            setVisibility(VISIBLE);
        }
    }

    /** 进入progress的normal状态 */
    private void enterStatusNormal() {
        // 设置标记
        mStatus = STATUS_NORMAL;

        // Unguarded, so each call shows a full bar and posts another hide that fires 10 ms later.
        setProgress(100);
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_STOP, 10);
    }

    /**
     * Cancels a pending hide and shows the bar without touching progress or mStatus.
     */
    public void loadPageStart() {
        mHandler.removeMessages(MSG_LOAD_STOP);

        setVisibility(VISIBLE);
    }

    @Override
    public void setUseMaskForNightMode(boolean isUseMask) {
        mUseMaskForNightMode = isUseMask;
        reFreshNightModeMask();
    }

    private void reFreshNightModeMask() {
        if (mUseMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                // Night mode tints with Integer.MIN_VALUE; day mode passes the Integer.MAX_VALUE
                // sentinel that setMaskColor treats as clearing the filter.
                enableMasks(Integer.MIN_VALUE);
            } else {
                disableMasks();
            }
        }

    }

    private void enableMasks(int color) {
        setMaskColor(color);
    }

    /** 关闭mask，这里关闭时，mask颜色是MAX值，开启是MIN值，只是为了区分 */
    private void disableMasks() {
        setMaskColor(Integer.MAX_VALUE);
    }

    /**
     * Integer.MAX_VALUE means clear the filter; any other value is applied to both drawables as a
     * SRC_ATOP color filter, so MAX_VALUE itself cannot be used as a tint.
     */
    public void setMaskColor(int color) {


        if (mProgressDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                mProgressDrawable.clearColorFilter();
            } else {
                mProgressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (mProgressBgDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                mProgressBgDrawable.clearColorFilter();
            } else {
                mProgressBgDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        reFreshNightModeMask();
    }

    private class MttCtrlProgressBarHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_STOP: {
                    // 清除
                    if (QBProgressbar.this != null) {
                        QBProgressbar.this.setProgress(0);
                    }
                    // Handler has no setVisibility, so this calls the enclosing view's method.
                    setVisibility(GONE);
                }
                break;
                default:
                    break;
            }
        }
    }
}
