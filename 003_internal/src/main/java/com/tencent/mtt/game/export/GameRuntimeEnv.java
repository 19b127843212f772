package com.tencent.mtt.game.export;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Where a player view runs and what it may do to the window it runs in. Env mode 0: the player
 * owns a full-screen activity; 1: it is laid over a host activity's window (it goes full screen
 * and rotates that window while it is shown); 2: it is a plain view that never switches screens.
 */
public class GameRuntimeEnv {

    /** requstFullScreen: enter full screen. */
    public static final int FULL_SCREEN_ENTER = 2;
    /** requstFullScreen: leave full screen. */
    public static final int FULL_SCREEN_LEAVE = -1;

    /** requestOrientation: no preference. */
    public static final int ORIENTATION_NONE = -1;
    /** requestOrientation: landscape, as the player asks for a landscape game. */
    public static final int ORIENTATION_LANDSCAPE = 2;
    /** requestOrientation: portrait, as the player asks for a portrait game. */
    public static final int ORIENTATION_PORTRAIT = 3;

    private final Context mContext;
    private int mEnvMode = 0;
    private int mOrientationRequest = ORIENTATION_NONE;
    private int mFullScreenRequest = FULL_SCREEN_LEAVE;
    private boolean mWasFullScreen = false;

    public GameRuntimeEnv(Context context) {
        mContext = context;
    }

    public void setEnvMode(int envMode) {
        mEnvMode = envMode;
    }

    public int getEnvMode() {
        return mEnvMode;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 2 sets the window of the activity full screen, -1 gives the window back the state it had
     * before. Does nothing without an activity.
     */
    public void requstFullScreen(int request) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (request == FULL_SCREEN_ENTER) {
            if (mFullScreenRequest != FULL_SCREEN_ENTER) {
                mWasFullScreen = (window.getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFullScreenRequest = FULL_SCREEN_ENTER;
        } else if (request == FULL_SCREEN_LEAVE) {
            if (mFullScreenRequest == FULL_SCREEN_ENTER && !mWasFullScreen) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mFullScreenRequest = FULL_SCREEN_LEAVE;
        }
    }

    /**
     * Rotates the activity: 2 landscape, 3 or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1)
     * portrait; -1 (no preference) and other values leave it as it is.
     */
    public void requestOrientation(int request) {
        int orientation = toActivityOrientation(request);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return;
        }
        mOrientationRequest = request;
        Activity activity = getActivity();
        if (activity != null && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Applies again the orientation and full screen the player asked for last, e.g. after the
     * activity's configuration changed under it.
     */
    public void resumePlayerRotateStatus() {
        if (mOrientationRequest != ORIENTATION_NONE) {
            requestOrientation(mOrientationRequest);
        }
        if (mFullScreenRequest == FULL_SCREEN_ENTER) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private static int toActivityOrientation(int request) {
        switch (request) {
            case ORIENTATION_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    private Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    private Window getWindow() {
        Activity activity = getActivity();
        return activity != null ? activity.getWindow() : null;
    }
}
