/*
 * Queues Runnables on the main thread's message queue, at once or after a delay, through one
 * Handler bound to the main Looper and created when the class initializes.
 */
package com.tencent.mtt.game.internal.gameplayer.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 把一个Runnable推到主线程的消息队列中去
     *
     * @param runnable 要执行的Runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 把一个Runnable推到主线程的消息队列中去
     *
     * @param runnable 要执行的Runnable
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // The delay counts from the moment of posting.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
