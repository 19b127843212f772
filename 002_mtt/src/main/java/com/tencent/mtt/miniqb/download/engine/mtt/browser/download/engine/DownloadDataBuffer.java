package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import java.util.LinkedList;

/**
 * Producer side of the file writer: downloaders take buffers from a shared, bounded pool, fill
 * them and append them here; HttpFileWriter writes them to the file and gives them back.
 */
public class DownloadDataBuffer {
	static final int MAX_BUFFER_COUNT = 256;
	static final long OBTAIN_WAIT_MS = 20;

	static final LinkedList<Buffer> sFreeBuffers = new LinkedList<Buffer>();
	static int sCreatedCount = 0;

	final DownloadSection mSection;

	public static class Buffer {
		public static final int BUFFERLEN = 16 * 1024;
		public byte[] data = new byte[BUFFERLEN];
		public int len = 0;
		public int mBufferSectionIndex = 0;
		int mTaskId = -1;
		int mDownloaderId = -1;
		long mFilePos = 0;

		public void initBuffer(int taskId, int downloaderId, long filePos) {
			mTaskId = taskId;
			mDownloaderId = downloaderId;
			mFilePos = filePos;
		}
	}

	DownloadDataBuffer(DownloadSection section) {
		mSection = section;
	}

	/**
	 * Returns a free buffer, or null when all MAX_BUFFER_COUNT buffers are waiting to be written
	 * (after a short wait for the writer to give one back).
	 */
	public static Buffer obtainBuffer() {
		synchronized (sFreeBuffers) {
			Buffer buffer = takeBuffer();
			if (buffer == null) {
				try {
					sFreeBuffers.wait(OBTAIN_WAIT_MS);
				} catch (InterruptedException e) {
				}
				buffer = takeBuffer();
			}
			return buffer;
		}
	}

	private static Buffer takeBuffer() {
		Buffer buffer = null;
		if (!sFreeBuffers.isEmpty()) {
			buffer = sFreeBuffers.removeFirst();
		} else if (sCreatedCount < MAX_BUFFER_COUNT) {
			sCreatedCount++;
			buffer = new Buffer();
		}
		if (buffer != null) {
			buffer.len = 0;
			buffer.mBufferSectionIndex = 0;
			buffer.mTaskId = -1;
			buffer.mDownloaderId = -1;
			buffer.mFilePos = 0;
		}
		return buffer;
	}

	public static void recyleBuffer(Buffer buffer) {
		if (buffer == null) {
			return;
		}
		buffer.len = 0;
		synchronized (sFreeBuffers) {
			sFreeBuffers.addLast(buffer);
			sFreeBuffers.notifyAll();
		}
	}

	public void appendItem(Buffer buffer) {
		HttpFileWriter.getInstance().write(mSection, buffer);
	}
}
