/*
 * Stand-in for NoHttp's Logger (the NoHttp library is not served by any registry here): writes
 * through android.util.Log.
 */
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {

    private static final String TAG = "NoHttp";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
