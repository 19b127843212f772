package com.tencent.mtt.miniqb.basemodule.utils;

import android.util.Log;

import java.util.HashMap;

/**
 * Timing log: startTiming marks a key, printCostTime logs the milliseconds since that mark.
 */
public class LogUtils {

    private static final HashMap<String, Long> sStartTimes = new HashMap<String, Long>();

    public static void startTiming(String key) {
        synchronized (sStartTimes) {
            sStartTimes.put(key, System.currentTimeMillis());
        }
    }

    /**
     * Logs msg with the time since startTiming(key) under tag at debug level; a key that was not
     * started is logged without a time.
     */
    public static void printCostTime(String tag, String msg, String key) {
        Long start;
        synchronized (sStartTimes) {
            start = sStartTimes.remove(key);
        }
        if (start == null) {
            Log.d(tag, msg);
        } else {
            Log.d(tag, msg + " cost " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
