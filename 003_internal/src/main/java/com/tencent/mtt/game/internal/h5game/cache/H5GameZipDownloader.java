/*
 * download opens a GET connection and streams the body into a temporary file beside the target. It
 * reports start and whole-percent progress to a copy of the listeners. If the byte count matches
 * and the rename succeeds, it reports the finish. Every failure, including any exception, returns
 * false, and the finally block closes the streams and the connection and deletes the temporary
 * file.
 */
package com.tencent.mtt.game.internal.h5game.cache;

import com.tencent.mtt.browser.download.engine.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载游戏资源包：按 DownloadInfo 把 url 下载到 fileFolderPath/fileName，在调用线程上同步进行，
 * 开始、进度(百分比，有长度时)和完成告诉监听者。先写到 .tmp 文件，成功后改名；失败时删掉。
 */
public class H5GameZipDownloader
{
	private static final int CONNECT_TIMEOUT = 20000;

	private static final int READ_TIMEOUT = 20000;

	public static boolean download(DownloadInfo info, List<GameCacheFetchListener> listeners)
	{
		// Listeners are iterated over a copy, so changes to the caller's list during the download
		// do not affect this loop.
		List<GameCacheFetchListener> ls = new ArrayList<GameCacheFetchListener>(listeners);
		File target = new File(info.fileFolderPath, info.fileName);
		File temp = new File(info.fileFolderPath, info.fileName + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try
		{
			conn = (HttpURLConnection) new URL(info.url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// A non-200 reply fails before any listener is called.
				return false;
			}
			// An unknown length (−1) turns off both the progress callbacks and the length check.
			long total = conn.getContentLength();
			for (GameCacheFetchListener l : ls)
			{
				l.onStartDownload();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastProgress = -1;
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
				done += n;
				if (total > 0)
				{
					// For example, 4096 of 8192 bytes gives 50. A percentage is reported only when
					// it changes.
					int progress = (int) (done * 100 / total);
					if (progress != lastProgress)
					{
						lastProgress = progress;
						for (GameCacheFetchListener l : ls)
						{
							l.onDownloadProgress(progress);
						}
					}
				}
			}
			out.close();
			out = null;
			// A body shorter than the announced length counts as a failure.
			if (total > 0 && done != total)
			{
				return false;
			}
			// An existing target is deleted first, because renameTo may not overwrite it.
			if (target.exists())
			{
				target.delete();
			}
			success = temp.renameTo(target);
			if (success)
			{
				for (GameCacheFetchListener l : ls)
				{
					l.onDownloadFinished();
				}
			}
			return success;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (Exception e)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
			if (!success)
			{
				temp.delete();
			}
		}
	}
}
