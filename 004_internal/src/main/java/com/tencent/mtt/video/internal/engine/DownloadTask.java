package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.miniqb.base.ui.widget.PictureTask;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;

/**
 * Fetches the bytes at a URL (ad icons and pictures) with the base module's picture task.
 */
public class DownloadTask extends PictureTask {

	public DownloadTask(String url, TaskObserver observer) {
		super(url, observer);
	}

	public byte[] getData() {
		return getResponseData();
	}
}
