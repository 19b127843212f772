/*
 * Singleton that owns one background HandlerThread; post and postDelayed queue runnables onto its
 * looper, so they run one at a time, in order, off the caller's thread.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class WifiSSIDDetecor {

    private final static String TAG = "WifiSSIDDetecor";
    
    private static WifiSSIDDetecor mInstance = null;
	
    private Handler mHandler = null;
	
    private Looper mLooper = null;
	
    private WifiSSIDDetecor() {
        HandlerThread thread = new HandlerThread("WifiSSIDDetecor",Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the Handler is
        // usable once the constructor returns.
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper);
    }
	
    public final boolean post(Runnable r) {
        return mHandler.post(r);
    }
	
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }
	
    public synchronized static WifiSSIDDetecor getInstance() {
        if (null == mInstance) {
            mInstance = new WifiSSIDDetecor();
        }
        return mInstance;
    }
}
