/*
 * Gives the fetched bytes of a picture task under an image name; getImageData returns exactly what
 * getData returns.
 */
package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;

public class ImageDownloadTask extends DownloadTask {

	public ImageDownloadTask(String url, TaskObserver observer) {
		super(url, observer);
	}

	public byte[] getImageData() {
		return getData();
	}
}
