package com.tencent.mtt.miniqb.base.ui.network;

import android.content.Context;

import java.io.File;

public class WupUtils {
    private static final String SERVER_LIST_FILE = "wup_server_list.dat";

    /**
     * The file in the app's private files folder where NetworkDataManager keeps the WUP server
     * lists; null without a context.
     */
    public static File getServerFile(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getFilesDir();
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, SERVER_LIST_FILE);
    }
}
