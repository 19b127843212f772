package com.cyrofen.ruifu.utils;

import android.content.Context;

import java.io.File;

/**
 * 功能描述：文件工具（缓存大小、删除文件）
 * getFolderSize keeps the measured size; getCachesize formats it.
 */
public class FileUtil {
    private static FileUtil mFileUtil;
    private long mCacheSize;

    private FileUtil() {
    }

    public static synchronized FileUtil getInstance() {
        if (mFileUtil == null) {
            mFileUtil = new FileUtil();
        }
        return mFileUtil;
    }

    /**
     * Measures the bytes of all files under file and keeps the result for getCachesize.
     */
    public long getFolderSize(File file) {
        mCacheSize = sizeOf(file);
        return mCacheSize;
    }

    private long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * The size kept by getFolderSize, e.g. "0KB", "12.5KB", "1.2MB".
     */
    public String getCachesize() {
        double kb = mCacheSize / 1024.0;
        if (kb < 1024) {
            return format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format(mb) + "MB";
        }
        return format(mb / 1024) + "GB";
    }

    /**
     * One decimal at most, without a trailing ".0": 0 -> "0", 1.25 -> "1.3".
     */
    private String format(double size) {
        long tenths = Math.round(size * 10);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
    }

    /**
     * 清除应用缓存目录
     */
    public void clearCache(Context context) {
        delAllFile(context.getCacheDir().getAbsolutePath());
        mCacheSize = 0;
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public void delFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }
}
