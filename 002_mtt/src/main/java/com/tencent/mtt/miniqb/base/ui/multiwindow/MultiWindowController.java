/*
 * Keeps one shared controller that owns at most one multi-window panel at a time, building it in
 * show and handing teardown to the panel's own dismiss. The showing flag is set before the panel
 * appears and cleared only by the panel's completion callback, while the animating check, read
 * from the panel, turns away show and dismiss calls that overlap a running animation.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;

import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;

/**
 * 多窗管理控制器
 *
 */
public class MultiWindowController {

    private static final String TAG = "MultiWindowController";

    private static MultiWindowController mInstance = null;

    private MultiWindowView mMultiWindowView = null;

    private boolean mIsShowing = false;

    private MultiWindowController() {
        // do nothing
    }

    /**
     * Creates the single instance on first use; the second null check inside the class lock stops
     * two racing callers from each building one.
     */
    public static MultiWindowController getInstance() {
        if (mInstance == null) {
            synchronized (MultiWindowController.class) {
                if (mInstance == null) {
                    mInstance = new MultiWindowController();
                }
            }
        }
        return mInstance;
    }

    public boolean isShowing() {
        return mIsShowing;
    }


    public boolean isAnimating() {
        return mMultiWindowView != null && mMultiWindowView.isAnimating();
    }

    public void show(Context context) {

        if (!isShowing() && !isAnimating()) {
            mIsShowing = true;
            // 创建多窗视图
            mMultiWindowView = new MultiWindowView(context);
            mMultiWindowView.show();
        }
    }

    /**
     * 更新多窗口数量
     */
    public void updateMultiWndNum() {
        // 更新多窗View中多窗按钮的数量显示
        if (mMultiWindowView != null) {
            mMultiWindowView.updateMultiWndNum();
        }

        // 更新ToolBar上多窗按钮的数量显示
        if (ToolBar.getInstance() != null) {
            ToolBar.getInstance().updateMultiWndNum();
        }
    }

    /**
     * 隐藏多窗视图
     *
     * @param needAnimator true 动画隐藏，false 直接移除
     */
    public void dismiss(boolean needAnimator) {

        if (isShowing() && !isAnimating()) {
            if (mMultiWindowView != null) {

                mMultiWindowView.dismiss(needAnimator, new Runnable() {
                    @Override
                    public void run() {
                        mIsShowing = false;
                    }
                });
                // The panel reference is dropped at once, even for an animated dismiss, so
                // isAnimating reads false right away while mIsShowing stays true until the
                // callback runs; during that gap a new show is still refused by the isShowing
                // check, and a second dismiss finds no panel and does nothing.
                mMultiWindowView = null;
            }
        }
    }

    public static void releaseMemory() {
        mInstance = null;
    }

}
