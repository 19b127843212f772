package com.tencent.mtt.game.export.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.game.internal.gameplayer.GamePlayerManager;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Process-wide facts of the game player: the application context, the server environment, the
 * host's identity strings, and small helpers.
 */
public class GameStaticUtils {

    private static final String TAG = "GameStaticUtils";

    /** The player's settings file; "game_env" there selects the servers (0 release). */
    public static final String SETTINGS_FILE = "gameplayer_config";
    public static final String KEY_GAME_ENV = "game_env";

    private static String sGameCrashMessage = "";

    /**
     * The application context the host gave the player's manager at start-up (see
     * GamePlayerEngine); null before.
     */
    public static Context getApplicationContext() {
        return GamePlayerManager.mAppContext;
    }

    public static SharedPreferences getSettings() {
        Context context = getApplicationContext();
        return context == null ? null
                : context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    public static int dip2px(int dip) {
        Context context = getApplicationContext();
        float density = context != null ? context.getResources().getDisplayMetrics().density
                : android.content.res.Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * URL-encodes the text as UTF-8; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 0 release servers; any other value test servers, 2 also the pay sandbox. Read from the
     * player's settings.
     */
    public static int getGameEnv() {
        SharedPreferences settings = getSettings();
        return settings == null ? 0 : settings.getInt(KEY_GAME_ENV, 0);
    }

    public static String getGuidString() {
        return GUIDFactory.getInstance().getStrGuid();
    }

    /**
     * The host's user-agent description: its Q-UA2, else its Q-UA, else "".
     */
    public static String getQUAString() {
        String qua = TbsInfoUtils.getQUA2();
        if (TextUtils.isEmpty(qua)) {
            qua = TbsInfoUtils.getQUA();
        }
        return qua == null ? "" : qua;
    }

    /**
     * Remembers what the player was running, for a crash report.
     */
    public static synchronized void setGameCrashMessage(String message) {
        sGameCrashMessage = message == null ? "" : message;
        Log.d(TAG, "crash message: " + sGameCrashMessage);
    }

    public static synchronized String getGameCrashMessage() {
        return sGameCrashMessage;
    }

    /**
     * Runs the task on a background pool thread. type 1 is a network fetch (e.g. an icon); all
     * types share the pool.
     */
    public static void createAsyncTaskAndRun(Runnable task, int type) {
        if (task != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
    }
}
