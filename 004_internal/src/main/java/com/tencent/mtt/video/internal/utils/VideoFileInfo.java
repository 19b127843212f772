package com.tencent.mtt.video.internal.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.Locale;

public class VideoFileInfo {

	/** 1 for a local file of a container the platform can read (mp4, 3gp, m4v, mkv, webm, ts), 0 otherwise. */
	public static int getFileType(String path) {
		if (TextUtils.isEmpty(path))
			return 0;
		String lower = path.toLowerCase(Locale.US);
		String[] exts = { ".mp4", ".3gp", ".m4v", ".mkv", ".webm", ".ts" };
		for (String ext : exts)
			if (lower.endsWith(ext))
				return 1;
		return 0;
	}

	/** The file's duration in ms as its container says, 0 when it can't be read. */
	public static long getDuration(String path) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
			}
		}
	}
}
