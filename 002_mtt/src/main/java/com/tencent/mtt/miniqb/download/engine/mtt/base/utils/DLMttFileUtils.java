package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.QSize;

import java.io.File;

/**
 * The download folder and the type icons kept beside downloaded files (".NAME.png.icon").
 */
public class DLMttFileUtils {
	static final int ICON_SIZE_DP = 48;

	static File getDownloadTypeIconFile(String fileName, String dir) {
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dir)) {
			return null;
		}
		return new File(dir, "." + fileName + ".png.icon");
	}

	public static void deleteDownloadTypeIconFile(String fileName, String dir) {
		File file = getDownloadTypeIconFile(fileName, dir);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static Bitmap getDownloadTypeIcon(String fileName, String dir) {
		File file = getDownloadTypeIconFile(fileName, dir);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static void saveDownloadFileTypeIcon(String fileName, String dir, Bitmap bitmap) {
		File file = getDownloadTypeIconFile(fileName, dir);
		if (file == null || bitmap == null) {
			return;
		}
		FileUtils.saveImage(file, bitmap);
	}

	/**
	 * The size type icons are kept at: 48 dp square.
	 */
	public static QSize getDownloadFileTypeIconSize(Context context) {
		float density = 1f;
		if (context != null && context.getResources() != null) {
			density = context.getResources().getDisplayMetrics().density;
		}
		int size = (int) (ICON_SIZE_DP * density + 0.5f);
		return new QSize(size, size);
	}

	/**
	 * The folder downloads go to: the Download folder of the external storage when it can be
	 * written, otherwise one in the app's own files. Created when missing.
	 */
	public static File getQQBrowserDownloadDir(Context context) {
		File dir = null;
		File sdcard = FileUtils.getSDcardDir();
		if (sdcard != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(sdcard, Environment.DIRECTORY_DOWNLOADS);
			if (!dir.exists() && !dir.mkdirs()) {
				dir = null;
			}
			if (dir != null && !dir.canWrite()) {
				dir = null;
			}
		}
		if (dir == null && context != null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}
}
