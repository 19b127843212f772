/*
 * Writes the download fields as a Java Properties text file and reads them back. Saving creates a
 * missing parent folder and reports any write failure as false. Loading fills absent keys with the
 * fields' initial values and gives null for anything it can't read.
 */
package com.tencent.mtt.video.internal.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * What a file cache task keeps about its download in config.dat beside the cached data.
 */
public class CacheConfig {

	public String url;
	/**
	 * -1 stands for an unknown length, as in the load default.
	 */
	public long contentLength = -1;
	public int retryCount;
	public int pieceCount;
	public long downloadedSize;
	public int bufferPos;
	public long costTime;

	public boolean saveToFile(File file) {
		Properties p = new Properties();
		// A null url is stored as an empty string, so it loads back as "" rather than null.
		p.setProperty("url", url == null ? "" : url);
		p.setProperty("contentLength", String.valueOf(contentLength));
		p.setProperty("retryCount", String.valueOf(retryCount));
		p.setProperty("pieceCount", String.valueOf(pieceCount));
		p.setProperty("downloadedSize", String.valueOf(downloadedSize));
		p.setProperty("bufferPos", String.valueOf(bufferPos));
		p.setProperty("costTime", String.valueOf(costTime));
		FileOutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			// A failed mkdirs shows up here as an IOException from the stream, which makes the
			// result false.
			out = new FileOutputStream(file);
			p.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Errors on close are ignored; the result was already decided.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}

	/** The config saved in file, or null when there is none or it can't be read. */
	public static CacheConfig loadFromFile(File file) {
		if (file == null || !file.exists())
			return null;
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			p.load(in);
			CacheConfig c = new CacheConfig();
			c.url = p.getProperty("url");
			c.contentLength = Long.parseLong(p.getProperty("contentLength", "-1"));
			c.retryCount = Integer.parseInt(p.getProperty("retryCount", "0"));
			c.pieceCount = Integer.parseInt(p.getProperty("pieceCount", "0"));
			c.downloadedSize = Long.parseLong(p.getProperty("downloadedSize", "0"));
			c.bufferPos = Integer.parseInt(p.getProperty("bufferPos", "0"));
			c.costTime = Long.parseLong(p.getProperty("costTime", "0"));
			return c;
		} catch (IOException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
}
