/*
 * Maps a file extension to a small file-kind code. A static table is filled once when the class
 * loads, one entry per extension. getFileTypeFromExt looks the extension up there and falls back
 * to a shared unknown entry. Callers therefore always get an entry whose fileType is one of the
 * seven codes.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import java.util.HashMap;

/**
 * File kinds by extension (lower case, without the dot). Type codes: 0 unknown, 1 installable
 * package, 2 video, 3 audio, 4 image, 5 document, 6 archive.
 */
public class DLMediaFileType {
	public static final byte FILE_TYPE_UNKNOWN = 0;
	public static final byte FILE_TYPE_APK = 1;
	public static final byte FILE_TYPE_VIDEO = 2;
	public static final byte FILE_TYPE_AUDIO = 3;
	public static final byte FILE_TYPE_IMAGE = 4;
	public static final byte FILE_TYPE_DOCUMENT = 5;
	public static final byte FILE_TYPE_ARCHIVE = 6;

	public static class FileExtType {
		/**
		 * Shared result for any extension not in the table; its ext is null and its code is 0.
		 */
		public static final FileExtType FILE_EXT_UNKNOWN = new FileExtType(null, FILE_TYPE_UNKNOWN);

		public final String ext;
		public final byte fileType;

		FileExtType(String ext, byte fileType) {
			this.ext = ext;
			this.fileType = fileType;
		}
	}

	/**
	 * Keys are stored exactly as passed to add, so lookups are case-sensitive: "mp4" finds video,
	 * "MP4" gives the unknown entry.
	 */
	static final HashMap<String, FileExtType> sTypes = new HashMap<String, FileExtType>();

	static {
		add(FILE_TYPE_APK, "apk");
		add(FILE_TYPE_VIDEO, "mp4", "3gp", "3gpp", "avi", "mkv", "mov", "flv", "f4v", "rm", "rmvb", "wmv", "mpg", "mpeg",
				"m4v", "ts", "webm", "asf", "m3u8");
		add(FILE_TYPE_AUDIO, "mp3", "wav", "wma", "aac", "m4a", "ogg", "flac", "amr", "ape", "mid", "midi");
		add(FILE_TYPE_IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "ico");
		add(FILE_TYPE_DOCUMENT, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm", "rtf", "csv",
				"ini", "log", "bat", "php", "js", "lrc", "htm", "html", "xml", "json");
		add(FILE_TYPE_ARCHIVE, "zip", "rar", "7z", "tar", "gz", "bz2", "jar");
	}

	/**
	 * A later add of the same extension would replace the earlier entry, so each extension must
	 * appear under one kind only.
	 */
	static void add(byte type, String... exts) {
		for (String ext : exts) {
			sTypes.put(ext, new FileExtType(ext, type));
		}
	}

	/**
	 * Never returns null: a null extension and one missing from the table both give
	 * FILE_EXT_UNKNOWN.
	 */
	public static FileExtType getFileTypeFromExt(String ext) {
		if (ext == null) {
			return FileExtType.FILE_EXT_UNKNOWN;
		}
		FileExtType type = sTypes.get(ext);
		return type == null ? FileExtType.FILE_EXT_UNKNOWN : type;
	}
}
