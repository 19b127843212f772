/*
 * Maps downloaded files and URLs to icon resource names, MIME types and file-type categories, and
 * builds ACTION_VIEW intents that hand a local file to another app. getFileIcon reads the static
 * extension table filled once at class load and only read afterwards. openFile, hasOpenApp and
 * getQBOpenFileIntent all build the same data-and-type pair, taking the MIME type from
 * gerMIMEType. getFileType and isApkType go through getFileExt and DLMediaFileType to classify a
 * path.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DLFileUtils {

    /**
     * Keys are lowercase extensions plus the fallback key "other"; values are icon resource names.
     * Lookups are case-sensitive, so "PNG" gets the default icon.
     */
    private static HashMap<String, String> mFileIconMap = new HashMap<>();

    static {
        mFileIconMap.put("apk", "x5_midpage_download_icon_apk");
        mFileIconMap.put("png", "x5_midpage_download_icon_pic");
        mFileIconMap.put("jpg", "x5_midpage_download_icon_pic");
        mFileIconMap.put("bmp", "x5_midpage_download_icon_pic");
        mFileIconMap.put("jpeg", "x5_midpage_download_icon_pic");
        mFileIconMap.put("gif", "x5_midpage_download_icon_pic");
        mFileIconMap.put("mp4", "x5_midpage_download_icon_mov");
        mFileIconMap.put("rm", "x5_midpage_download_icon_mov");
        mFileIconMap.put("rmvb", "x5_midpage_download_icon_mov");
        mFileIconMap.put("f4v", "x5_midpage_download_icon_mov");
        mFileIconMap.put("flv", "x5_midpage_download_icon_mov");
        mFileIconMap.put("avi", "x5_midpage_download_icon_mov");
        mFileIconMap.put("3gp", "x5_midpage_download_icon_mov");
        mFileIconMap.put("3gpp", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mov", "x5_midpage_download_icon_mov");
        mFileIconMap.put("asf", "x5_midpage_download_icon_mov");
        mFileIconMap.put("wmv", "x5_midpage_download_icon_mov");
        mFileIconMap.put("webm", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mkv", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mpg", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mpeg", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mpeg1", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mpeg2", "x5_midpage_download_icon_mov");
        mFileIconMap.put("m3u8", "x5_midpage_download_icon_mov");
        mFileIconMap.put("ts", "x5_midpage_download_icon_mov");
        mFileIconMap.put("ogv", "x5_midpage_download_icon_mov");
        mFileIconMap.put("vdat", "x5_midpage_download_icon_mov");
        mFileIconMap.put("xvid", "x5_midpage_download_icon_mov");
        mFileIconMap.put("dvd", "x5_midpage_download_icon_mov");
        mFileIconMap.put("vcd", "x5_midpage_download_icon_mov");
        mFileIconMap.put("vob", "x5_midpage_download_icon_mov");
        mFileIconMap.put("divx", "x5_midpage_download_icon_mov");
        mFileIconMap.put("m4v", "x5_midpage_download_icon_mov");
        mFileIconMap.put("m2v", "x5_midpage_download_icon_mov");
        mFileIconMap.put("mp3", "x5_midpage_download_icon_music");
        mFileIconMap.put("wma", "x5_midpage_download_icon_music");
        mFileIconMap.put("ogg", "x5_midpage_download_icon_music");
        mFileIconMap.put("zip", "x5_midpage_download_icon_zip");
        mFileIconMap.put("rar", "x5_midpage_download_icon_zip");
        mFileIconMap.put("doc", "x5_midpage_download_icon_word");
        mFileIconMap.put("docx", "x5_midpage_download_icon_word");
        mFileIconMap.put("ppt", "x5_midpage_download_icon_ppt");
        mFileIconMap.put("pptx", "x5_midpage_download_icon_ppt");
        mFileIconMap.put("bt", "x5_midpage_download_icon_bt");
        mFileIconMap.put("txt", "x5_midpage_download_icon_txt");
        mFileIconMap.put("exl", "x5_midpage_download_icon_excel");
        mFileIconMap.put("xlsx", "x5_midpage_download_icon_excel");
        mFileIconMap.put("xls", "x5_midpage_download_icon_excel");
        mFileIconMap.put("pdf", "x5_midpage_download_icon_pdf");
        mFileIconMap.put("chm", "x5_midpage_download_icon_chm");
        mFileIconMap.put("html", "x5_midpage_download_icon_html");
        mFileIconMap.put("epub", "x5_midpage_download_icon_epub");
        mFileIconMap.put("other", "x5_midpage_download_icon_default");
    }

    /**
     * Tries the platform URL parser first, then the text after the last dot, and falls back to the
     * "other" entry at each failure. For example, "report.pdf" gives "pdf" and the pdf icon, while
     * "archive.7z" finds no entry and gets the default icon.
     */
    public static String getFileIcon(String urlCategory){
        String fileName = null;

        if(TextUtils.isEmpty(urlCategory))
        {
            fileName = mFileIconMap.get("other");
            return fileName;
        }

        // The platform helper can return an empty string for names it cannot parse, which is why
        // the manual split follows.
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlCategory);
        if(TextUtils.isEmpty(extension))
        {
            int lastIndex = urlCategory.lastIndexOf(".");
            // Requires a dot that is not the last character, so "name." yields no extension and
            // the default icon.
            if(lastIndex >= 0 && lastIndex+1 < urlCategory.length())
                 extension = urlCategory.substring(urlCategory.lastIndexOf(".")+1,urlCategory.length());
        }

        if(TextUtils.isEmpty(extension))
        {
            fileName = mFileIconMap.get("other");
            return fileName;
        }

        // An extension missing from the table returns null here, which the emptiness check turns
        // into the default icon.
        fileName = mFileIconMap.get(extension);
        if(TextUtils.isEmpty(fileName))
        {
            fileName = mFileIconMap.get("other");
            return fileName;
        }
        return fileName;
    }

    /**
     * Returns true only when startActivity did not throw. Any exception, such as no activity
     * handling the intent, is swallowed and gives false.
     */
    public static boolean openFile(File file, Context context) {
        boolean isOPen = false;

        Intent mIntent = new Intent();
        try {
            // Needed because the caller may pass a non-Activity context, and starting an activity
            // from one requires a new task.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(android.content.Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.fromFile(file), gerMIMEType(file));
            context.startActivity(mIntent);
            isOPen = true;
        } catch (Exception e) {
            isOPen = false;
        }
        return isOPen;
    }

    /**
     * Asks the package manager whether any activity resolves the same view intent, without
     * launching anything. It returns false when the query returns null or an empty list.
     */
    public static boolean hasOpenApp(Context context, File file) {
        boolean result = false;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), gerMIMEType(file));
        PackageManager pkMag = context.getPackageManager();
        List<ResolveInfo> infos = pkMag.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the intent without starting it; the fixed package restriction means only that one app
     * can resolve it.
     */
    public static Intent getQBOpenFileIntent(Context context, File file) {
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setPackage("com.tencent.mtt");
        mIntent.setDataAndType(Uri.fromFile(file), gerMIMEType(file));
        return mIntent;
    }

    public static String gerMIMEType(File file) {
        String type = null;

        String fName = file.getAbsolutePath();
        int dotIndex = fName.lastIndexOf('.');
        String end = null;
        if (dotIndex >= 0 && dotIndex < fName.length() - 1) {
            end = fName.substring(dotIndex + 1);
        }

        if (end != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            type = mimeTypeMap.getMimeTypeFromExtension(end);
        }

        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }

        return type;
    }

    public static boolean isApkType(String path)
    {
        return getFileType(path) == 1;
    }
    public static byte getFileType(String url)
    {
        return getFileExtType(url).fileType;
    }

    /**
     * Lowercases the extension before the lookup, unlike getFileIcon. A null extension maps to
     * FILE_EXT_UNKNOWN.
     */
    public static DLMediaFileType.FileExtType getFileExtType(String url)
    {
        String ext = getFileExt(url);
        if(ext != null) {
            return DLMediaFileType.getFileTypeFromExt(ext.toLowerCase());
        }else{
            return DLMediaFileType.FileExtType.FILE_EXT_UNKNOWN;
        }
    }

    /**
     * Returns null for a null or empty url, for no dot, for a trailing dot, or when the text after
     * the last dot contains a path separator.
     */
    public static String getFileExt(String url)
    {
        if(url == null || url.length() == 0)
            return null;

        String fileExt = null;

        // 46 is the character code of '.'.
        int i = url.lastIndexOf(46);

        if(i > -1 && i < url.length() - 1)
        {
            fileExt = url.substring(i + 1);

            // Rejects a dot that belongs to a directory name. For example, "/a.b/c" gives "b/c"
            // and therefore null. Text after the extension is kept, so "x.apk?v=1" yields
            // "apk?v=1".
            if(fileExt.indexOf(File.separatorChar) > -1)
                fileExt = null;
        }

        return fileExt;
    }

}
