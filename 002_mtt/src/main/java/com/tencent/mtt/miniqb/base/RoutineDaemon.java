package com.tencent.mtt.miniqb.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One background thread for small routine jobs (file writes and the like), run in the order they
 * are posted.
 */
public class RoutineDaemon {
    private static RoutineDaemon sInstance = null;
    private final HandlerThread mThread;
    private final Handler mHandler;

    private RoutineDaemon() {
        mThread = new HandlerThread("MiniQBRoutineDaemon", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static synchronized RoutineDaemon getInstance() {
        if (sInstance == null) {
            sInstance = new RoutineDaemon();
        }
        return sInstance;
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }
}
