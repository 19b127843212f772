package com.cyrofen.ruifu.utils;

import android.content.Context;

/**
 * 功能描述：清除应用数据
 * Clears the app's cache folder and the given folders before an update is installed. The
 * SharedPreferences are kept, so the saved login survives the update.
 */
public class DataCleanUtl {

    public static void cleanApplicationData(Context context, String... filepath) {
        FileUtil.getInstance().delAllFile(context.getCacheDir().getAbsolutePath());
        for (String path : filepath) {
            FileUtil.getInstance().delAllFile(path);
        }
    }
}
