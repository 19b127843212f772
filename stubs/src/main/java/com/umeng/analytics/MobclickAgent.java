/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service): sends nothing, only writes
 * each event to android.util.Log while debug mode is on.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean sDebug;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        log("scenario " + type);
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String id) {
        log("sign in " + id);
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
