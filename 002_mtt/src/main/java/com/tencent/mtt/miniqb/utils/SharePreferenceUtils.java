/*
 * Persists three counters and one flag in a private SharedPreferences file, with a getter and a
 * setter for each key. Each call looks up the file again by name, and each setter writes one key
 * with commit, so a later getter in the same process sees the new value. Setters replace the
 * stored number rather than adding to it. A caller that counts clicks must read the value, add one
 * and write the result back.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    /**
     * All keys live in this one file. Renaming it makes every getter return its default again.
     */
    private static final String SHARED_PREFERENCES_NAME = "tbs_mid_page_setting";
    // 下载后推送中间页点击关闭次数
    private static final String KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM = "key_download_pushtips_close_num";
    // 弹出应用宝中间页页菜单次数
    private static final String KEY_MENU_CLICK_NUM = "key_menu_click_num";
    private static final String KEY_UPDATE_CLICK_NUM = "key_update_click_num";
    // 是否需要显示wifi环境下的QB更新
    private static final String KEY_UPDATE_QB_WIFI_CONTROL_STATUS = "key_update_qb_wifi_control_status";

    /**
     * Returns 0 when nothing has been stored yet. The other two counters behave the same way.
     */
    public static int getDownloadPushTipsCloseNum(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM, 0);
    }

    public static void putDownloadPushTipsCloseNum(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread. Its boolean success result is ignored
        // here and in the other setters.
        sharedPreferences.edit().putInt(KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM, value).commit();
    }

    public static int getMenuClickNum(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MENU_CLICK_NUM, 0);
    }

    public static void putMenuClickNum(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_MENU_CLICK_NUM, value).commit();
    }

    public static int getUpdateClickNum(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_UPDATE_CLICK_NUM, 0);
    }

    public static void putUpdateClickNum(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_UPDATE_CLICK_NUM, value).commit();
    }

    /**
     * Defaults to true, so the flag reads true until a false value is put.
     */
    public static boolean getUpdateQbWifiControlStatus(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_UPDATE_QB_WIFI_CONTROL_STATUS, true);
    }

    public static void putUpdateQbWifiControlStatus(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_UPDATE_QB_WIFI_CONTROL_STATUS, value).commit();
    }

}
