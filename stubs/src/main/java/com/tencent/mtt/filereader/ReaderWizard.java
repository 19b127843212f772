/*
 * Stand-in for the host's document reader plug-in (outside code): says what the reader can open.
 * This plain reader shows text files only.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ReaderWizard {

    private static final Set<String> TEXT_EXTS = new HashSet<String>(Arrays.asList(
            "txt", "log", "ini", "csv", "xml", "json", "md", "conf"));

    /** The reader runs on any Android device. */
    public static boolean isSupportCurrentPlatform(Context context) {
        return context != null;
    }

    /** Whether a file with this extension (no dot) can be shown. */
    public static boolean isSupportExt(String ext) {
        if (ext == null) {
            return false;
        }
        String bare = ext.startsWith(".") ? ext.substring(1) : ext;
        return TEXT_EXTS.contains(bare.toLowerCase(Locale.ENGLISH));
    }
}
