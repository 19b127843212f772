package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.util.Log;
import android.view.Choreographer;

/**
 * Counts the frames drawn between startRecordingFps and stopRecordingFps and logs the frame rate
 * under its tag. Frames are counted through the Choreographer of the thread that starts it, which
 * must have a Looper (the UI thread).
 */
public class AnimationsFpsDebugger implements Choreographer.FrameCallback {
    private static final String TAG = "AnimationsFps";

    private final String mTag;
    private long mStartTime;
    private int mFrames;
    private boolean mRecording;

    public AnimationsFpsDebugger(String tag) {
        mTag = tag;
    }

    public void startRecordingFps() {
        mStartTime = System.currentTimeMillis();
        mFrames = 0;
        mRecording = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRecording) {
            return;
        }
        mFrames++;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Stops counting and returns the frame rate over the time from the start to endTime (ms);
     * 0 when no time passed.
     */
    public float stopRecordingFps(long endTime) {
        if (!mRecording) {
            return 0f;
        }
        mRecording = false;
        Choreographer.getInstance().removeFrameCallback(this);
        long duration = endTime - mStartTime;
        float fps = duration > 0 ? mFrames * 1000f / duration : 0f;
        Log.d(TAG, mTag + ": " + mFrames + " frames in " + duration + " ms, fps " + fps);
        return fps;
    }
}
