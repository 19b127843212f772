/*
 * Streams an HTTP resource through an in-memory CacheBuffer instead of a file cache. An
 * IHttpDownloader, with this task as its listener, writes incoming bytes into the buffer through
 * onDownloadProgress, and callers drain it through fillBuffer. startOffset is the absolute offset
 * where the current window begins, downloadedBytes counts bytes written since then and
 * bufferedBytes counts bytes read since then. start, seek, pause, resume and stop create or drop
 * the downloader, and seek reuses buffered bytes when the target lies between the read and write
 * positions.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;

public class HttpCacheTask extends BaseCacheTask
  implements IHttpDownloader.IHttpDownloaderListener
{
  private CacheBuffer buffer;
  private long bufferedBytes = 0L;
  private String cookie;
  private IHttpDownloader downloader;
  private long downloadedBytes = 0L;
  private long lastReportedBytes = 0L;
  private long startOffset;

  public HttpCacheTask(IQQBrowserContext context, String url)
  {
    // The default buffer size is 2097152 (2 × 1024 × 1024).
    this(context, url, 2097152);
  }

  public HttpCacheTask(IQQBrowserContext context, String url, int bufferSize)
  {
    super(context, url);
    this.useFileCache = false;
    this.buffer = new CacheBuffer(bufferSize);
  }

  public void setCookie(String cookie)
  {
    this.cookie = cookie;
  }

  @Override
  public boolean isDownloading()
  {
    return (this.downloader != null) && (this.downloader.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED);
  }

  @Override
  public synchronized int fillBuffer(byte[] data, int offset, int length)
  {
    int read = this.buffer.read(data, offset, length);
    if (read > 0)
      this.bufferedBytes += read;
    // A read of 0 means no data yet, unless the task has finished: then it becomes -1 after
    // completion or -2 after failure.
    if ((read == 0) && (getState() == IWonderCacheTask.TaskState.State_Completed))
      read = -1;
    else if ((read == 0) && (getState() == IWonderCacheTask.TaskState.State_Failed))
      read = -2;
    return read;
  }

  @Override
  public int getBufferedPercent()
  {
    return 0;
  }

  @Override
  public long getDownloadedSize()
  {
    return this.downloadedBytes;
  }

  @Override
  public long getRemainingSize()
  {
    return 0L;
  }

  @Override
  public int getVideoType()
  {
    return -1;
  }

  @Override
  public boolean isComplete()
  {
    return getState() == IWonderCacheTask.TaskState.State_Completed;
  }

  @Override
  public synchronized void onConnected(IHttpDownloader downloader, long connectTime)
  {
    this.lastestConnectTime = connectTime;
    // A connectTime of -2 only records the time and leaves the offsets and response info
    // unchanged.
    if (connectTime != -2L)
    {
      // Each connection counts from startOffset, so startOffset moves to the requested position and
      // downloadedBytes restarts at zero.
      this.startOffset += this.downloadedBytes;
      // Example: with startOffset 1000 and bufferedBytes 300, start() set downloadedBytes to 300
      // and requested from 1300; here startOffset becomes 1300 and both counters 0, so the read
      // position stays 1300.
      this.bufferedBytes -= this.downloadedBytes;
      this.downloadedBytes = 0L;
      this.httpStatus = downloader.getHttpCode();
      this.contentLength = downloader.getConentLength();
      // Resume support is inferred only from the presence of an Accept-Ranges header.
      this.supportResume = downloader.getHttpHeader("Accept-Ranges") != null;
      this.jumpUrl = downloader.getJumpUrl();
      this.lastestConnectTime = connectTime;
      notifyInfo();
    }
  }

  @Override
  public synchronized void onDownloadCompleted(IHttpDownloader downloader)
  {
    setState(IWonderCacheTask.TaskState.State_Completed);
    notifyCompletion(this.downloadedBytes, this.contentLength, false);
  }

  @Override
  public synchronized int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int length, long totalSize)
  {
    int written;
    if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
    {
      // Data from a stopped downloader is not written; -1 is returned instead.
      written = -1;
    }
    else
    {
      written = this.buffer.write(data, offset, length);
      this.downloadedBytes += written;
      int percent = 0;
      if (this.contentLength > 0L)
        percent = (int)(this.downloadedBytes * 100L / this.contentLength);
      // Progress is reported only after more than 409600 bytes since the last report, with percent
      // passed twice and 0 when contentLength is unknown.
      if (this.downloadedBytes - this.lastReportedBytes > 409600L)
      {
        notifyProgress(percent, this.downloadedBytes, percent);
        this.lastReportedBytes = this.downloadedBytes;
      }
    }
    return written;
  }

  @Override
  public void onError(IHttpDownloader downloader, int errorCode, String message)
  {
    synchronized (this)
    {
      // Errors from a stopped downloader are dropped; notifyError runs outside the lock.
      if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
        return;
      setState(IWonderCacheTask.TaskState.State_Failed);
    }
    notifyError(errorCode, message);
  }

  @Override
  public void pause(boolean byUser)
  {
    super.pause(byUser);
    if (this.downloader != null)
    {
      this.downloader.stop();
      this.downloader = null;
    }
  }

  @Override
  public void resetState(boolean restart)
  {
    // Only a failed task is reset; any other state is left untouched.
    if (getState() == IWonderCacheTask.TaskState.State_Failed)
    {
      setState(IWonderCacheTask.TaskState.State_Downloading);
      if (restart)
        start();
    }
  }

  @Override
  public synchronized void resume(boolean byUser)
  {
    // Resume acts only from the two pause states, restarting the download at the current read
    // position.
    if ((getState() == IWonderCacheTask.TaskState.State_Pause) || (getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED))
    {
      super.resume(byUser);
      start();
    }
  }

  @Override
  public synchronized long seek(int origin, long position, int flags)
  {
    // position is used as an absolute offset, and origin and flags are not read. Example:
    // startOffset 1000, bufferedBytes 200 and downloadedBytes 500 give a reusable window of [1200,
    // 1500). Seeking to 1400 skips 200 buffered bytes and sets bufferedBytes to 400. Seeking to
    // 1100 or 1500 drops the downloader and restarts at that position.
    if ((this.downloader == null) || (this.startOffset + this.bufferedBytes > position) || (this.startOffset + this.downloadedBytes <= position))
    {
      if (this.downloader != null)
      {
        this.downloader.stop();
        this.downloader = null;
      }
      this.startOffset = position;
      this.downloadedBytes = 0L;
      this.bufferedBytes = 0L;
      start();
    }
    else
    {
      // The target is already in the buffer: skip ahead instead of reconnecting
      int skip = (int)(position - this.startOffset - this.bufferedBytes);
      this.buffer.skip(skip);
      this.bufferedBytes = (position - this.startOffset);
    }
    return position;
  }

  @Override
  public synchronized boolean start()
  {
    setState(IWonderCacheTask.TaskState.State_Downloading);
    // Old buffered data is dropped; the new request starts at the read position, startOffset + bufferedBytes.
    this.buffer.reset();
    this.downloadedBytes = this.bufferedBytes;
    if (this.downloader != null)
    {
      this.downloader.stop();
      this.downloader = null;
    }
    // The request starts at startOffset + downloadedBytes, which after the reset above equals the
    // read position.
    IHttpDownloader newDownloader = this.context.createDownloader(this.url, this.jumpUrl, this.startOffset + this.downloadedBytes, -1L);
    newDownloader.setHttpHeaders(this.httpHeaders);
    // UA, cookie and private browsing are applied only when a masterOwner is set.
    if (this.masterOwner != null)
    {
      newDownloader.setUa(this.masterOwner.getUA());
      newDownloader.setCookie(this.cookie);
      newDownloader.setPrivateBrowsing(this.masterOwner.getPrivateBrowsing(this.url));
    }
    this.downloader = newDownloader;
    this.downloader.setListener(this);
    this.downloader.startDownload();
    return true;
  }

  @Override
  public void stop()
  {
    // The state is set to stopped before the downloader is dropped.
    setState(IWonderCacheTask.TaskState.State_Stop);
    if (this.downloader != null)
    {
      this.downloader.stop();
      this.downloader = null;
    }
  }
}
