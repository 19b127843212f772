package com.tencent.mtt.video.export;

import android.content.Context;

/**
 * The environment a player runs in (1, 2 the engine SDK, 3 the full browser's video, 5, 6), as its
 * host writes it: the context, background state, the back key, the floating window, the task's
 * place and the rotation. The player registers itself with setPlayerEnvLisenter and is told of the
 * environment's events through it.
 */
public abstract class PlayerEnv {
    protected final Context mContext;
    protected final int mEnvType;
    protected IPlayerEnvListener mListener;

    protected PlayerEnv(Context context, int envType) {
        this.mContext = context;
        this.mEnvType = envType;
    }

    public Context getContext() {
        return mContext;
    }

    public int getPlayerEnvType() {
        return mEnvType;
    }

    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        this.mListener = listener;
    }

    public abstract boolean isAppBackground();

    /** Whether full screen is the system's own (the activity's window) rather than a view over the page. */
    public abstract boolean isStandardFullScreen();

    /** True when the environment handled the back key itself. */
    public abstract boolean handleBackPress();

    /** True when the environment opened the floating window itself. */
    public abstract boolean handleEnterLiteWnd();

    public abstract boolean reqMoveTaskForeground();

    public abstract void reqMoveTaskBackground();

    public abstract void resumePlayerRotateStatus();

    /** The player is about to switch to newMode; startTime is the position it switches at. */
    public abstract void onPlayScreenModeChangeBefore(int newMode, int startTime);
}
