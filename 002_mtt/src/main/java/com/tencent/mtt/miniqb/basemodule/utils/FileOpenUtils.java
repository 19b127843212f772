/*
 * Classifies files as video, audio, reader document, plain text, image or archive from a MIME
 * type, a file name or an extension, by matching against the fixed lowercase tables below. The
 * checks keep no state and only read the static arrays. Name-based checks get the extension from
 * FileUtils.getFileExt and compare whole extensions ignoring case, while the image checks test
 * whether the lowercased name ends with a listed suffix. Where a MIME check exists it runs first
 * and a match returns true at once; the reader checks chain from the three-argument
 * isReaderFileType down to isReaderFileExt and isTxtOpenableFile.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.text.TextUtils;

import java.util.Locale;

public class FileOpenUtils {

    private static final String[] sSupportedVideoTypeList = { "mp4", "mkv", "avi", "asf", "f4v", "flv", "mpeg", "mpg", "mov",
            "m3u8", "rm", "rmvb", "ts", "webm", "wmv", "3gp", "3gpp", "ogv", "vdat", "m4v", "m2v" };

    private static final String[] sSupportedMusicTypeList = { "mp3", "m4a", "wav", "flac", "amr", "mpga", "aac", "wma", "ogg",
            "mid", "midi", "ra", "ape" };

    private static final String[] sSupportedReaderTypeList = { "txt", "epub", "pdf", "doc", "docx", "ppt", "pptx", "xlsx", "xls",
            "chm" };

    /**
     * Extensions readable as plain text, checked by isTxtOpenableFile, which the reader checks try
     * after sSupportedReaderTypeList fails.
     */
    private static final String[] sSupportedTextTypeList = { "ini", "log", "bat", "php", "js", "lrc" };

    private static final String[] sSupportedImageTypeList = { "png", "jpg", "jpeg", "bmp", "gif", "x-icon", "webp", "tiff", "tif" };

    /**
     * Narrower than sSupportedImageTypeList; isOnlineImage compares name suffixes against this
     * table and whole MIME strings against the next one.
     */
    private static final String[] sSupportedOnlineImageTypeList = { "png", "jpg", "jpeg", "bmp", "gif", "webp" };

    private static final String[] sSupportedOnlineImageMineTypeList = { "image/png", "image/jpg", "image/jpeg", "image/bmp",
            "image/gif", "image/webp" };

    /**
     * True for plain text, PDF and the legacy and OpenXML Word, Excel and PowerPoint MIME types,
     * compared ignoring case; null, empty, zip and any other type give false, so a zip MIME makes
     * the three-argument isReaderFileType fall back to the extension.
     */
    public static boolean isReaderSpecialType(String type) {
        boolean ret = false;
        if (!TextUtils.isEmpty(type)) { // 需要特殊处理的类型
            if (type.equalsIgnoreCase("text/plain")) { // 纯文本文件
                ret = true;
            } else if (type.equalsIgnoreCase("application/pdf")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/zip")) {
                ret = false;
            } else if (type.equalsIgnoreCase("application/msword")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.ms-excel")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Expects a non-null extension, which isVideo guarantees; matches whole extensions only, so
     * "mp4" matches but "mp" does not.
     */
    private static boolean isSupportVideoTypeSW(String extension) {
        for (String item : sSupportedVideoTypeList) {
            if (extension.equalsIgnoreCase(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty file name gives false even when the MIME type is video. Otherwise a MIME starting
     * with video/ or the HLS playlist type wins, e.g. ("a.bin", "VIDEO/MP4") is true after
     * lowercasing; failing that, the extension of the lowercased name is looked up in the video
     * table.
     */
    public static boolean isVideo(String fileName, String mime) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            if (mime != null && (mime.toLowerCase().startsWith("video/")
                    || mime.toLowerCase().startsWith("application/vnd.apple.mpegurl"))) {
                result = true;
            } else {
                String name = fileName.toLowerCase();
                String extension = FileUtils.getFileExt(name);
                if (!TextUtils.isEmpty(extension) && isSupportVideoTypeSW(extension)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Unlike isImage, the MIME type is tested even when fileName is empty.
     */
    public static boolean isOnlineImage(String fileName, String mimeType) {
        boolean result = false;

        boolean isImageMimeType = false;
        // The prefix test is case-sensitive but the table lookup is not, so "image/PNG" passes
        // while "IMAGE/png" falls through to the name check.
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
            for (String type : sSupportedOnlineImageMineTypeList) {
                if (type.equalsIgnoreCase(mimeType)) {
                    isImageMimeType = true;
                    break;
                }
            }
        }

        if (isImageMimeType) {
            return true;
        }

        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.toLowerCase();

            boolean isImageExtension = false;
            for (String item : sSupportedOnlineImageTypeList) {
                // Suffix match with no dot required: "photo.PNG" and "logopng" both match after
                // lowercasing, while "a.svg" does not.
                if (fileName.endsWith(item)) {
                    isImageExtension = true;
                    break;
                }
            }

            result = isImageExtension;
        }

        return result;
    }

    public static boolean isReaderMusicType(String filepath) {
        String extension = com.tencent.mtt.miniqb.basemodule.utils.FileUtils.getFileExt(filepath);
        return isReaderMusicExt(extension);
    }

    public static boolean isReaderMusicExt(String extension) {
        boolean isMusicFile = false;

        if (!TextUtils.isEmpty(extension)) {
            String lowCaseExt = extension.toLowerCase();
            for (String item : sSupportedMusicTypeList) {
                if (lowCaseExt.equals(item)) {
                    isMusicFile = true;
                    break;
                }
            }
        }

        return isMusicFile;
    }

    /**
     * A recognised reader MIME type decides alone; otherwise the answer comes from the extension,
     * or from filepath when extension is empty.
     */
    public static boolean isReaderFileType(String filepath, String extension, String mimeType) {
        if (!TextUtils.isEmpty(mimeType) && isReaderSpecialType(mimeType)) { // 需要特殊处理的类型
            return true;
        }

        return isReaderFileType(filepath, extension);
    }

    public static boolean isReaderFileType(String filepath) {
        String extension = com.tencent.mtt.miniqb.basemodule.utils.FileUtils.getFileExt(filepath);

        return isReaderFileExt(extension) || isTxtOpenableFile(extension);
    }

    /**
     * A supplied extension is used instead of the path, so ("a.txt", "mp3") is false because only
     * "mp3" is checked.
     */
    public static boolean isReaderFileType(String filepath, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            return isReaderFileExt(extension) || isTxtOpenableFile(extension);
        }

        return isReaderFileType(filepath);
    }

    public static boolean isReaderFileExt(String extension) {
        boolean isReaderFile = false;

        if (!TextUtils.isEmpty(extension)) {
            String lowCaseExt = extension.toLowerCase(Locale.ENGLISH);
            for (String item : sSupportedReaderTypeList) {
                if (lowCaseExt.equals(item)) {
                    isReaderFile = true;
                    break;
                }
            }
        }

        return isReaderFile;
    }

    public static boolean isTxtOpenableFile(String fileExt) {
        if (TextUtils.isEmpty(fileExt)) {
            return false;
        }

        fileExt = fileExt.toLowerCase(Locale.ENGLISH);
        for (String item : FileOpenUtils.sSupportedTextTypeList) {
            if (fileExt.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty file name gives false even for an image MIME type; any type starting with image/ is
     * accepted, which is broader than the online table.
     */
    public static boolean isImage(String fileName, String mimeType) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            if (mimeType != null && mimeType.startsWith("image/")) {
                return true;
            }

            fileName = fileName.toLowerCase(Locale.ENGLISH);

            for (int i = 0; i < sSupportedImageTypeList.length; i++) {
                if (fileName.endsWith(sSupportedImageTypeList[i])) {
                    return true;
                }
            }
        }

        return result;
    }

    public static boolean isCompressedFileType(String filepath) {
        String extension = com.tencent.mtt.miniqb.basemodule.utils.FileUtils.getFileExt(filepath);
        return isCompressedFileTypeExt(extension);
    }

    /**
     * Only the single extension string is compared, so a name ending in tar.gz counts only if the
     * extension passed in is gz or tar.
     */
    public static boolean isCompressedFileTypeExt(String extension) {
        return !TextUtils.isEmpty(extension) && (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar")
                || extension.equalsIgnoreCase("7z") || extension.equalsIgnoreCase("tar") || extension.equalsIgnoreCase("gz")
                || extension.equalsIgnoreCase("bz2"));
    }

}
