/*
 * Holds the state of one HTTP download: its URL, file name, total size, content type, status,
 * range support, stopped flag and active downloader. Every method is synchronized on the session.
 * setDownloader starts the downloader as soon as it is stored. cancel stops and clears the
 * downloader and then sets the stopped flag, while stopDownload only stops and clears it.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;

public class DownloadSession
{
  public boolean acceptsRanges;
  public String contentType;
  public IHttpDownloader downloader;
  public String fileName;
  public boolean stopped;
  public int status;
  public long totalSize;
  public String url;

  public synchronized void cancel()
  {
    stopDownload();
    this.stopped = true;
  }

  public synchronized void clearDownloader()
  {
    this.downloader = null;
  }

  public synchronized String getFileName()
  {
    return this.fileName;
  }

  public synchronized int getStatus()
  {
    return this.status;
  }

  public synchronized String getUrl()
  {
    return this.url;
  }

  public synchronized boolean isStopped()
  {
    return this.stopped;
  }

  public synchronized void setDownloader(IHttpDownloader downloader)
  {
    this.downloader = downloader;
    // The downloader passed in must not be null, since it is started at once.
    this.downloader.startDownload();
  }

  public synchronized void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  public synchronized void setStatus(int status)
  {
    this.status = status;
  }

  public synchronized void setStopped(boolean stopped)
  {
    this.stopped = stopped;
  }

  public synchronized void setTotalSize(long totalSize)
  {
    this.totalSize = totalSize;
  }

  public synchronized void setUrl(String url)
  {
    this.url = url;
  }

  public synchronized void stopDownload()
  {
    if (this.downloader != null)
    {
      this.downloader.stop();
      this.downloader = null;
    }
  }
}
