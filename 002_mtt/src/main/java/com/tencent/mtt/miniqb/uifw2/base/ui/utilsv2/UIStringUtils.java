package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;

/**
 * String helpers of the UI framework.
 */
public class UIStringUtils {

    /** Draws one line of text with its top at y. */
    public static void drawText(Canvas canvas, Paint paint, float x, float y, String text) {
        UIFrameworkUtil.drawText(canvas, paint, x, y, text);
    }

    /**
     * The text after the last dot of a file name or URL ("pdf" for "a/report.pdf"); null when
     * there is none or the dot belongs to a folder name.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        String fileExt = null;
        int i = fileName.lastIndexOf('.');
        if (i > -1 && i < fileName.length() - 1) {
            fileExt = fileName.substring(i + 1);
            if (fileExt.indexOf(File.separatorChar) > -1) {
                fileExt = null;
            }
        }
        return fileExt;
    }
}
