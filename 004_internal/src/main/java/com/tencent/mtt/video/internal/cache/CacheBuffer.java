package com.tencent.mtt.video.internal.cache;

/**
 * A fixed-size byte ring buffer between a downloader (write) and the player (read). write takes
 * only what fits and returns that count; read returns 0 when empty.
 */
public class CacheBuffer {

	private final byte[] data;
	private int readPos;
	private int size;

	public CacheBuffer(int capacity) {
		this.data = new byte[capacity];
	}

	public synchronized int write(byte[] src, int offset, int length) {
		int n = Math.min(length, data.length - size);
		int writePos = (readPos + size) % data.length;
		int first = Math.min(n, data.length - writePos);
		System.arraycopy(src, offset, data, writePos, first);
		if (n > first)
			System.arraycopy(src, offset + first, data, 0, n - first);
		size += n;
		return n;
	}

	public synchronized int read(byte[] dst, int offset, int length) {
		int n = Math.min(length, size);
		int first = Math.min(n, data.length - readPos);
		System.arraycopy(data, readPos, dst, offset, first);
		if (n > first)
			System.arraycopy(data, 0, dst, offset + first, n - first);
		readPos = (readPos + n) % data.length;
		size -= n;
		return n;
	}

	/** Drops up to count bytes from the read side. */
	public synchronized void skip(int count) {
		int n = Math.max(0, Math.min(count, size));
		readPos = (readPos + n) % data.length;
		size -= n;
	}

	public synchronized void reset() {
		readPos = 0;
		size = 0;
	}

	public synchronized int available() {
		return size;
	}
}
