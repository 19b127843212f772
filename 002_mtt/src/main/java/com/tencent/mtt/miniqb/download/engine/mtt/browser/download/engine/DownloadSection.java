package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

/**
 * One byte range of a task's file: [start, end], end -1 meaning open to the end of the file.
 * mDownloadLen counts the bytes received for it, mWriteLen the bytes the writer has put on disk.
 */
public class DownloadSection {
	public int mCurrentIndex;
	long mStartPos;
	long mEndPos;
	long mCurrentEndPos;
	volatile long mDownloadLen;
	volatile long mWriteLen;
	int mReconnectTimes = 0;
	final DownloadTask mTask;
	final DownloadDataBuffer mDataBuffer;

	DownloadSection(DownloadTask task, int index, long startPos, long endPos, long writeLen) {
		mTask = task;
		mCurrentIndex = index;
		mStartPos = startPos;
		mEndPos = endPos;
		mCurrentEndPos = endPos;
		mDownloadLen = writeLen;
		mWriteLen = writeLen;
		mDataBuffer = new DownloadDataBuffer(this);
	}

	public DownloadDataBuffer dataBuffer() {
		return mDataBuffer;
	}

	public long getSectionNextDownloadPos() {
		return mStartPos + mDownloadLen;
	}

	public long getCurrentSectionEndPos() {
		return mCurrentEndPos;
	}

	public long getSectionEndPos() {
		return mEndPos;
	}

	public long getSectionDownloadLen() {
		return mDownloadLen;
	}

	public synchronized void addSectionDownloadLen(int len) {
		mDownloadLen += len;
	}

	public synchronized void setSectionDownloadLen(long len) {
		mDownloadLen = len;
		if (mWriteLen > len) {
			mWriteLen = len;
		}
	}

	public synchronized void changeCurrentSectionEndPos(long endPos) {
		mCurrentEndPos = endPos;
	}

	/**
	 * Sets the planned and the current end together (used when the task splits its file).
	 */
	synchronized void setSectionEndPos(long endPos) {
		mEndPos = endPos;
		mCurrentEndPos = endPos;
	}

	public boolean isDownloadFinish() {
		return mCurrentEndPos != -1 && getSectionNextDownloadPos() > mCurrentEndPos;
	}

	/**
	 * Called by the writer after n bytes went to the file at filePos.
	 */
	synchronized void onDataWritten(long filePos, int n) {
		long written = filePos + n - mStartPos;
		if (mCurrentEndPos != -1 && written > mCurrentEndPos - mStartPos + 1) {
			written = mCurrentEndPos - mStartPos + 1;
		}
		if (written > mWriteLen) {
			mWriteLen = written;
		}
	}

	/**
	 * Bytes of this section that may still be written at filePos, or n when the section is open.
	 */
	int writableLen(long filePos, int n) {
		if (mCurrentEndPos == -1) {
			return n;
		}
		long left = mCurrentEndPos - filePos + 1;
		if (left <= 0) {
			return 0;
		}
		return left < n ? (int) left : n;
	}
}
