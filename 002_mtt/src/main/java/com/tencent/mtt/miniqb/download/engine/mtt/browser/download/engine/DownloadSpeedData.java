/*
 * Holds one speed sample: a data size and the time it was received.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

public class DownloadSpeedData {
	public long mDataSize;
	public long mReceiveTime;

	public DownloadSpeedData(long dataSize, long receiveTime) {
		mDataSize = dataSize;
		mReceiveTime = receiveTime;
	}
}
