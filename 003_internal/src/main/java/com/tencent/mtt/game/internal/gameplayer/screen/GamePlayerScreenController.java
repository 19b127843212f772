/*
 * Moves one game player view between screen modes 0, 1 (full) and 2 (minimized), keeping the host
 * environment's full-screen flag and orientation in step. swichScreenMode is the entry point. From
 * the current mode and the target it picks the environment calls, the mount or unmount and the
 * visibility change, then records the target and tells the listener the old and new modes.
 * Mounting onto the activity's decor view and unmounting happen only in environment mode 1, and
 * environment mode 2 ignores switches entirely. The requested orientation is kept in
 * mRotateRequest so it can be replayed each time full mode is entered.
 */
package com.tencent.mtt.game.internal.gameplayer.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.IGamePlayerScreenChangeListener;

public class GamePlayerScreenController {

    /**
     * Current screen mode. Only swichScreenMode changes it, while isFullScreen and
     * setRotateRequest read it.
     */
    public int   mScreenMode    = 0;
    /**
     * Last requested orientation, stored even when it is not applied, so that entering full mode
     * can replay it.
     */
    public int   mRotateRequest = GameRuntimeEnv.ORIENTATION_NONE;
    public GameRuntimeEnv mGameEnv      = null;
    public IGamePlayerScreenChangeListener      mListener     = null;

    public View mGamePlayerView = null;

    public GamePlayerScreenController(View view,GameRuntimeEnv env,
            IGamePlayerScreenChangeListener listener) {
        mGameEnv = env;
        mListener = listener;
        mGamePlayerView = view;
    }

    public void doMaximizeView() {
        mGamePlayerView.setVisibility(View.VISIBLE);
    }

    public void doMinimizeView() {
        mGamePlayerView.setVisibility(View.GONE);
    }

    /**
     * In environment mode 1, reparents the view onto the decor view at match-parent size, but only
     * when a decor view exists and is not already the parent. The view is removed from its old
     * parent first because Android's addView throws if the child already has one. bringToFront
     * then places it above the decor view's other children.
     */
    public void doMountView() {
        if (mGameEnv.getEnvMode() == 1) {
            ViewGroup decorView = getDecorView();
            if (decorView != null) {
                ViewParent parentView = mGamePlayerView.getParent();
                if (parentView != decorView) {
                    // remove from parent.
                    if (parentView != null && parentView instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) parentView;
                        parent.removeView(mGamePlayerView);
                    }
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    decorView.addView(mGamePlayerView, lp);
                    mGamePlayerView.bringToFront();
                }
            }
        }
        
    }

    public void doUnmountView() {
        if (mGameEnv.getEnvMode() == 1) {
            ViewParent parentView = mGamePlayerView.getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) parentView;
                parent.removeView(mGamePlayerView);
            }
        }
        
    }

    /**
     * Returns null when the environment's context is not an Activity; doMountView then leaves the
     * view where it is.
     */
    public ViewGroup getDecorView() {
        if (mGameEnv.getContext() instanceof Activity) {
            View v = ((Activity) mGameEnv.getContext()).getWindow()
                    .getDecorView();
            if (v instanceof ViewGroup) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    /**
     * Environment mode 0 always counts as full screen. Environment mode 1 counts only while in
     * screen mode 1, and every other case is false.
     */
    public boolean isFullScreen() {
        if (mGameEnv.getEnvMode() == 0) {
            return true;
        } else if (mGameEnv.getEnvMode() == 1
                && mScreenMode == 1) {
            return true;
        }
        return false;
    }

    public void resumeRotate(int forceOriention) {
        if (mGameEnv.getEnvMode() == 1) {
            mGameEnv.resumePlayerRotateStatus();
        }
    }

    /**
     * @param rotateRequest
     *            the rotateRequest to set
     */
    public void setRotateRequest(int rotateRequest) {
        // A new orientation is applied only when it differs from the stored one and the player is
        // full screen, by the same test as isFullScreen; otherwise it is only recorded. Example:
        // environment mode 1, screen mode 0, landscape requested gives stored but not applied,
        // then applied by swichScreenMode(1).
        if (this.mRotateRequest != rotateRequest) {
            if (mGameEnv.getEnvMode() == 0) {
                // runtime full screen,force required.
                mGameEnv.requestOrientation(rotateRequest);
            } else if (mGameEnv.getEnvMode() == 1
                    && mScreenMode == 1) {
                mGameEnv.requestOrientation(rotateRequest);
            }
        }
        this.mRotateRequest = rotateRequest;
    }

    public void swichScreenMode(int target) {
        if (mGameEnv.getEnvMode() == 2) {
            // screen modes are not switched in this env mode.
            return;
        }
        // Target values other than 0, 1 and 2 match no branch, yet are still recorded as the mode
        // below.
        if (mScreenMode == 0) {
            if (target == 0) {
                // same mode, do nothing.
            } else if (target == 1) {
                // full mode
                mGameEnv.requstFullScreen(GameRuntimeEnv.FULL_SCREEN_ENTER);
                mGameEnv.requestOrientation(mRotateRequest);
                doMountView();
            } else if (target == 2) {
                doMinimizeView();
            }
        } else if (mScreenMode == 1) {
            // now we are full mode.
            if (target == 0) {
                // Leaving full mode clears full screen and forces portrait before the view is
                // detached or hidden.
                mGameEnv.requstFullScreen(GameRuntimeEnv.FULL_SCREEN_LEAVE);
                mGameEnv.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                doUnmountView();
            } else if (target == 1) {
                // same mode, do nothing.
            } else if (target == 2) {
                mGameEnv.requstFullScreen(GameRuntimeEnv.FULL_SCREEN_LEAVE);
                mGameEnv.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                doMinimizeView();
            }
        } else if (mScreenMode == 2) {
            // now we are minimized.
            if (target == 0) {
                // Back from minimized to mode 0, the view is shown again and, in environment mode
                // 1, detached from its parent.
                doMaximizeView();
                doUnmountView();
            } else if (target == 1) {
                // Minimized to full replays the stored orientation and makes the view visible
                // wherever it is currently attached, with no doMountView call.
                mGameEnv.requstFullScreen(GameRuntimeEnv.FULL_SCREEN_ENTER);
                mGameEnv.requestOrientation(mRotateRequest);
                doMaximizeView();
            }
        }
        // The listener is notified on every call outside environment mode 2, even when the target
        // equals the current mode, so mListener must be non-null.
        int preScreenMode = mScreenMode;
        mScreenMode = target;
        mListener.onScreenChanged(preScreenMode, mScreenMode);
    }

}
