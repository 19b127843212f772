/*
 * Callbacks that a resource-package task sends to its listeners. H5GameZipDownloader calls
 * onStartDownload, onDownloadProgress and onDownloadFinished, in that order, on its calling
 * thread.
 */
package com.tencent.mtt.game.internal.h5game.cache;

/**
 * 游戏资源包任务的进度：资源信息是否取到、缓存可用(版本)、下载、解压、任务结束(版本)、出错(错误码)
 */
public interface GameCacheFetchListener
{
	public void onResourceInfoFetched(boolean success);

	public void onGameCacheReady(int version);

	public void onStartDownload();

	public void onDownloadProgress(int progress);

	public void onDownloadFinished();

	public void onStartUnzip();

	public void onUnzipProgress(int progress);

	public void onUnzipFinished();

	public void onTaskFinished(int version);

	public void onError(int reason);
}
