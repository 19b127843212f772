package com.tencent.mtt.miniqb.utils;

import android.text.TextUtils;

public class FileUtils {

    /**
     * The last segment of a path: "/a/b/c.txt" gives "c.txt"; a path ending in a separator gives "".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(java.io.File.separatorChar));
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
