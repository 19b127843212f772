/*
 * Stand-in for the JPush push SDK's client API (an outside push service; no push server here).
 * It keeps what the app hands to the push service in static fields: whether push is stopped, the
 * alias and the tags. setAliasAndTags answers with code 0 on the main thread. Tests read the
 * state through isPushStopped, getAlias and getTags.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.a_2;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static final String TAG = "JPush";

    private static boolean sDebug;
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        a_2.d = context.getApplicationContext();
        log("init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    /**
     * A null alias or null tags leave the stored value as it is; "" clears the alias. The
     * callback gets the alias and tags now in force.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, final TagAliasCallback callback) {
        if (alias != null) {
            sAlias = alias;
        }
        if (tags != null) {
            sTags = new LinkedHashSet<>(tags);
        }
        final String resultAlias = sAlias;
        final Set<String> resultTags = getTags();
        log("alias " + resultAlias + " tags " + resultTags);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, resultAlias, resultTags);
                }
            });
        }
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(sTags));
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
