package com.tencent.mtt.game.export.utils;

import android.content.Context;

import java.io.File;

/**
 * Root folders of the game player's files, each ending with "/": one in the app's internal files,
 * one in its external (sdcard) files, which is the internal one when there is no external storage.
 */
public class GamePathUtils {

    private static final String GAME_FOLDER = "game";

    public static String getRootGamePathInData(Context context) {
        if (context == null) {
            return "";
        }
        return ensureFolder(new File(context.getFilesDir(), GAME_FOLDER));
    }

    public static String getRootGamePathInSdcard(Context context) {
        if (context == null) {
            return "";
        }
        File external = null;
        try {
            external = context.getExternalFilesDir(null);
        } catch (Exception e) {
        }
        if (external == null) {
            return getRootGamePathInData(context);
        }
        return ensureFolder(new File(external, GAME_FOLDER));
    }

    private static String ensureFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + File.separator;
    }
}
