/*
 * Downloader callbacks queue blocks and change the ranges under the task's lock, and fillBuffer,
 * seek and the life-cycle calls take the same lock. Each callback first checks that it comes from
 * the current downloader, so callbacks from one that has since been stopped or replaced are
 * ignored. Queued blocks reach the file in three cases: when 256 KiB are waiting, when the player
 * reads, and on stop or completion. After moveToFinalFile, reads go to the final file.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.internal.engine.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A file-backed cache of one HTTP resource. Downloaded bytes are queued as blocks and flushed into
 * data.dat (in the task's hidden cache directory) at their offsets; the cached parts are kept as
 * ranges. The player reads from the file; a seek outside what is cached or coming starts a new
 * range there. When the download reaches the end, CacheCompletionRunnable flushes what is left
 * and, once every byte is cached, moves the file to its final place.
 */
public class MediaCacheTask extends BaseCacheTask implements IHttpDownloader.IHttpDownloaderListener {

	/**
	 * 262,144 queued bytes make onDownloadProgress write the queue out; below that the blocks wait
	 * for a read, a stop or completion.
	 */
	static final int FLUSH_THRESHOLD = 256 * 1024;

	/** A cached span [start, end) of the resource. lastRange is the span the download ends in. */
	public static class Range {
		public long start;
		public long end;
		public boolean downloading;
		public Range lastRange;

		Range(long start) {
			this.start = start;
			this.end = start;
			this.lastRange = this;
		}
	}

	static class Block {
		final long offset;
		final byte[] data;

		Block(long offset, byte[] data) {
			this.offset = offset;
			this.data = data;
		}
	}

	/**
	 * The range the running download fills; seek replaces it, and addCached moves it to the range
	 * it was merged into.
	 */
	public Range currentRange;
	private final ArrayList<Range> ranges = new ArrayList<Range>();
	private final LinkedList<Block> pending = new LinkedList<Block>();
	private int pendingBytes;
	/**
	 * writePos is the file offset of the next byte the downloader delivers; readPos is the next
	 * byte fillBuffer returns.
	 */
	private long writePos;
	private long readPos;
	private RandomAccessFile file;
	private IHttpDownloader downloader;
	private String cookie;

	public MediaCacheTask(IQQBrowserContext context, String url, String finalCacheFile, String cacheDir) {
		super(context, url, finalCacheFile, cacheDir);
		currentRange = new Range(0);
		ranges.add(currentRange);
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	private boolean moved;

	File getDataFile() {
		return moved ? new File(finalCacheFile) : new File(cacheFilePath, "data.dat");
	}

	synchronized RandomAccessFile openFile() throws IOException {
		// The file is opened once and shared; closeFile drops the handle so the next call reopens
		// it, at the new path after a move.
		if (file == null)
			file = new RandomAccessFile(getDataFile(), "rw");
		return file;
	}

	synchronized void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			file = null;
		}
	}

	/** Writes the oldest queued block to the file; false when none was queued. */
	public boolean flushNextBlock() throws IOException {
		synchronized (this) {
			Block b = pending.poll();
			if (b == null)
				return false;
			pendingBytes -= b.data.length;
			RandomAccessFile f = openFile();
			f.seek(b.offset);
			f.write(b.data);
			// The range grows only after the bytes are written, so findRange never sends
			// fillBuffer to bytes not yet in the file.
			addCached(b.offset, b.offset + b.data.length);
			return true;
		}
	}

	/**
	 * Example: given [0,100) and [200,300), adding [100,200) first widens [0,100) to [0,200),
	 * since touching ends count. The second loop then folds [200,300) into it, leaving [0,300).
	 */
	void addCached(long start, long end) {
		Range into = null;
		for (Range r : ranges) {
			if (start <= r.end && end >= r.start) {
				r.start = Math.min(r.start, start);
				r.end = Math.max(r.end, end);
				into = r;
				break;
			}
		}
		if (into == null) {
			into = new Range(start);
			into.end = end;
			ranges.add(into);
		}
		// Ranges that now touch are joined.
		for (int i = ranges.size() - 1; i >= 0; i--) {
			Range r = ranges.get(i);
			if (r != into && r.start <= into.end && r.end >= into.start) {
				into.start = Math.min(into.start, r.start);
				into.end = Math.max(into.end, r.end);
				ranges.remove(i);
				// The download keeps a current range when the one it filled is merged away.
				if (currentRange == r)
					currentRange = into;
			}
		}
		if (contentLength > 0 && into.end >= contentLength)
			for (Range r : ranges)
				r.lastRange = into;
	}

	/**
	 * Ends are exclusive, so at a range's end no range is found and fillBuffer waits for more.
	 */
	Range findRange(long pos) {
		for (Range r : ranges)
			if (pos >= r.start && pos < r.end)
				return r;
		return null;
	}

	public synchronized long getCachedSize() {
		long size = 0;
		for (Range r : ranges)
			size += r.end - r.start;
		return size;
	}

	@Override
	public synchronized long getDownloadedSize() {
		return getCachedSize() + pendingBytes;
	}

	/** Closes the data file and renames it to the final cache file. */
	public synchronized boolean moveToFinalFile() {
		// The open handle is closed first because the file is renamed. If the rename fails, moved
		// stays false and data.dat is used as before.
		closeFile();
		File dest = new File(finalCacheFile);
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		moved = getDataFile().renameTo(dest);
		return moved;
	}

	@Override
	public boolean isDownloading() {
		return downloader != null && downloader.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED;
	}

	@Override
	public synchronized boolean isComplete() {
		return contentLength > 0 && getCachedSize() >= contentLength;
	}

	@Override
	public synchronized int fillBuffer(byte[] data, int offset, int length) {
		try {
			// The queue is drained first so delivered bytes become readable. The result is -1 at
			// the end, -2 on failure or a file error, 0 while waiting, and otherwise the count
			// read.
			while (flushNextBlock()) {
			}
			if (contentLength > 0 && readPos >= contentLength)
				return -1;
			Range r = findRange(readPos);
			if (r == null) {
				if (getState() == IWonderCacheTask.TaskState.State_Failed)
					return -2;
				return 0;
			}
			// The read stops at the range's end: with [0,1000), readPos 900 and length 4096 it
			// asks for 100 bytes.
			int n = (int) Math.min(length, r.end - readPos);
			RandomAccessFile f = openFile();
			f.seek(readPos);
			n = f.read(data, offset, n);
			if (n > 0)
				readPos += n;
			return n;
		} catch (IOException e) {
			return -2;
		}
	}

	@Override
	public synchronized long seek(int needJson, long position, int returnLen) {
		readPos = position;
		Range r = findRange(position);
		// next is where downloading must go on: the end of the cached range holding position, or
		// else position itself.
		long next = r != null ? r.end : position;
		// The running download serves the seek if it will get there soon (within 1 MiB).
		boolean served = downloader != null && next >= currentRange.start && next <= writePos + 1024 * 1024;
		// Example: with writePos at 5 MiB in a range from 2 MiB, a seek to an uncached 5.5 MiB is
		// served, while one to 8 MiB starts a new range there. At or past a known end nothing
		// restarts.
		if (!served && (contentLength <= 0 || next < contentLength)) {
			stopDownloader();
			currentRange = new Range(next);
			ranges.add(currentRange);
			writePos = next;
			// A paused task only keeps the new range and writePos; resume opens the downloader
			// there.
			if (getState() == IWonderCacheTask.TaskState.State_Downloading)
				openDownloader();
		}
		return position;
	}

	@Override
	public long getReadPos() {
		return readPos;
	}

	@Override
	public int getBufferedPercent() {
		if (contentLength <= 0)
			return 0;
		return (int) (getCachedSize() * 100 / contentLength);
	}

	@Override
	public long getRemainingSize() {
		return contentLength <= 0 ? -1 : contentLength - getDownloadedSize();
	}

	@Override
	public int getVideoType() {
		return 1;
	}

	@Override
	public int getProgress() {
		return getBufferedPercent();
	}

	@Override
	public synchronized boolean start() {
		if (!super.start())
			return false;
		if (isComplete()) {
			setState(IWonderCacheTask.TaskState.State_Completed);
			return true;
		}
		openDownloader();
		return true;
	}

	void openDownloader() {
		// Only one downloader runs. The new one asks for the resource from writePos with the
		// jumpUrl and, when there is a master owner, its user agent and private browsing setting.
		stopDownloader();
		currentRange.downloading = true;
		IHttpDownloader d = context.createDownloader(url, jumpUrl, writePos, -1L);
		d.setHttpHeaders(httpHeaders);
		if (masterOwner != null) {
			d.setUa(masterOwner.getUA());
			d.setPrivateBrowsing(masterOwner.getPrivateBrowsing(url));
		}
		d.setCookie(cookie);
		d.setListener(this);
		// Stored before startDownload so callbacks that arrive at once pass the d == downloader
		// check.
		downloader = d;
		d.startDownload();
	}

	void stopDownloader() {
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
		currentRange.downloading = false;
	}

	@Override
	public synchronized void pause(boolean networkChanged) {
		super.pause(networkChanged);
		stopDownloader();
		saveConfig();
	}

	@Override
	public synchronized void resume(boolean networkChanged) {
		super.resume(networkChanged);
		if (getState() == IWonderCacheTask.TaskState.State_Downloading && downloader == null && !isComplete())
			openDownloader();
	}

	@Override
	public void resetState(boolean restart) {
		if (getState() == IWonderCacheTask.TaskState.State_Failed) {
			setState(IWonderCacheTask.TaskState.State_Downloading);
			if (restart)
				start();
		}
	}

	@Override
	public synchronized void stop() {
		setState(IWonderCacheTask.TaskState.State_Stop);
		stopDownloader();
		try {
			// Queued blocks are written so nothing delivered is lost; a write error is ignored
			// here.
			while (flushNextBlock()) {
			}
		} catch (IOException e) {
		}
		saveConfig();
		closeFile();
	}

	@Override
	public synchronized void onConnected(IHttpDownloader d, long connectTime) {
		if (d != downloader)
			return;
		lastestConnectTime = connectTime;
		if (connectTime == -2L)
			return;
		httpStatus = d.getHttpCode();
		if (contentLength <= 0) {
			long len = d.getConentLength();
			// The reported length counts from where this request began: resumed at 3,000,000 with
			// 2,000,000 reported gives 5,000,000.
			contentLength = len > 0 ? writePos + len : -1;
		}
		// Resume support is assumed whenever the response has an Accept-Ranges header, whatever
		// its value.
		supportResume = d.getHttpHeader("Accept-Ranges") != null;
		jumpUrl = d.getJumpUrl();
		notifyInfo();
	}

	@Override
	public int onDownloadProgress(IHttpDownloader d, byte[] data, int offset, int length, long totalSize) {
		boolean flush;
		synchronized (this) {
			// Returns -1 to a downloader that isn't current or is stopped, and the length taken
			// otherwise.
			if (d != downloader || d.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
				return -1;
			byte[] copy = new byte[length];
			System.arraycopy(data, offset, copy, 0, length);
			pending.add(new Block(writePos, copy));
			pendingBytes += length;
			writePos += length;
			flush = pendingBytes >= FLUSH_THRESHOLD;
		}
		// The flush runs outside the outer lock and each block takes the lock in turn, so reads
		// can run between blocks. Progress is reported about every 256 KiB.
		if (flush) {
			try {
				while (flushNextBlock()) {
				}
			} catch (IOException e) {
				setState(IWonderCacheTask.TaskState.State_Failed);
				notifyError(5, "");
				return -1;
			}
			int progress = getProgress();
			notifyProgress(progress, getDownloadedSize(), progress);
		}
		return length;
	}

	@Override
	public void onDownloadCompleted(IHttpDownloader d) {
		synchronized (this) {
			if (d != downloader)
				return;
			downloader = null;
			currentRange.downloading = false;
			if (contentLength <= 0)
				contentLength = writePos;
			if (!isCompleteAfterPending())
				return;
			setState(IWonderCacheTask.TaskState.State_Completed);
		}
		saveConfig();
		// Without a final file the owners are told at once; otherwise CacheCompletionRunnable does
		// the rest on TaskExecutor.
		if (finalCacheFile == null || finalCacheFile.length() == 0)
			notifyCompletion(contentLength, contentLength, false);
		else
			TaskExecutor.getInstance().execute(new CacheCompletionRunnable(this));
	}

	synchronized boolean isCompleteAfterPending() {
		try {
			while (flushNextBlock()) {
			}
		} catch (IOException e) {
			setState(IWonderCacheTask.TaskState.State_Failed);
			notifyError(5, "");
			return false;
		}
		if (currentRange.lastRange != currentRange) {
			// The download ran to the end: the range it filled is the last one.
			for (Range r : ranges)
				r.lastRange = currentRange;
		}
		return isComplete();
	}

	@Override
	public void onError(IHttpDownloader d, int errorCode, String message) {
		synchronized (this) {
			if (d != downloader || d.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
				return;
			downloader = null;
			currentRange.downloading = false;
			setState(IWonderCacheTask.TaskState.State_Failed);
		}
		notifyError(errorCode, message);
	}
}
