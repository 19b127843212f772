/*
 * post and handleMessage share mHandler and mLooper under mLock. post creates the thread when
 * there is none and pushes back a delayed quit message. handleMessage tears the thread down when
 * that message comes due.
 */
package com.tencent.mtt.game.export.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A worker thread started on the first post that quits after two minutes without one; a later
 * post starts it again. Tasks run one after another in the order posted.
 */
public class GameHanderThreadBase implements Handler.Callback {

    private static final int MSG_QUIT = 1;
    private static final long IDLE_TIME = 120000L;

    private final Object mLock = new Object();
    private Handler mHandler = null;
    private Looper mLooper = null;

    public GameHanderThreadBase() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected String getThreadName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_QUIT) {
            synchronized (mLock) {
                // A post that ran while this quit message was being delivered has queued a new
                // one, so the thread keeps running until that later one comes due.
                if (mHandler != null && mHandler.hasMessages(MSG_QUIT)) {
                    return true;
                }
                if (mLooper != null) {
                    mLooper.quit();
                }
                // Clearing the handler makes the next post build a fresh thread.
                mLooper = null;
                mHandler = null;
            }
            return true;
        }
        // Posted Runnables bypass this callback, so only unknown messages reach here and are left
        // to the Handler.
        return false;
    }

    public boolean post(Runnable task) {
        if (task == null) {
            return false;
        }
        synchronized (mLock) {
            if (mHandler == null) {
                HandlerThread thread = new HandlerThread(getThreadName());
                // getLooper waits until the new thread has its looper ready.
                thread.start();
                mLooper = thread.getLooper();
                mHandler = new Handler(mLooper, this);
            }
            // Removing and re-sending restarts the idle countdown: posts at 0s and 60s put the
            // quit off until 180s.
            mHandler.removeMessages(MSG_QUIT);
            mHandler.sendEmptyMessageDelayed(MSG_QUIT, IDLE_TIME);
            return mHandler.post(task);
        }
    }
}
