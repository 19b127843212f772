package com.tencent.mtt.video.browser.export.db;

import android.text.TextUtils;

/**
 * Reads a drama id of the local video data. A drama id is "<source site>_<video id>", e.g.
 * "14_20931" for video 20931 of source 14 (a download-only source); an id without "_" is a bare
 * video id of an unknown source (0).
 */
public class VideoDbUtils {

    /** The source site of the drama, 0 when the id names none. */
    public static int getSrcFromDramaId(String dramaId) {
        if (TextUtils.isEmpty(dramaId)) {
            return 0;
        }
        int sep = dramaId.indexOf('_');
        if (sep <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(dramaId.substring(0, sep).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The video id of the drama, 0 when the id holds no number. */
    public static long getVideoId(String dramaId) {
        if (TextUtils.isEmpty(dramaId)) {
            return 0L;
        }
        String id = dramaId.substring(dramaId.indexOf('_') + 1).trim();
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
