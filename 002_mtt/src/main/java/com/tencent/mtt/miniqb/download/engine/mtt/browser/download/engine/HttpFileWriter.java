package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One writer thread for all tasks: takes the buffers the downloaders append, writes each at its
 * file position and hands the buffer back to the pool. Renames and closes run on the same thread,
 * in order with the writes queued before them.
 */
public class HttpFileWriter implements Runnable {
	static HttpFileWriter sInstance = null;

	final LinkedBlockingQueue<Object> mQueue = new LinkedBlockingQueue<Object>();
	/** Open files by task id; only touched on the writer thread. */
	final HashMap<Integer, RandomAccessFile> mFiles = new HashMap<Integer, RandomAccessFile>();
	/** Buffers queued and not yet written, by task id. */
	final HashMap<Integer, Integer> mPending = new HashMap<Integer, Integer>();
	/** Tasks whose later buffers are dropped (paused or deleted). */
	final HashSet<Integer> mClosedTasks = new HashSet<Integer>();

	static class WriteItem {
		DownloadSection mSection;
		DownloadDataBuffer.Buffer mBuffer;
	}

	public static synchronized HttpFileWriter getInstance() {
		if (sInstance == null) {
			sInstance = new HttpFileWriter();
			Thread thread = new Thread(sInstance, "download_file_writer");
			thread.setDaemon(true);
			thread.start();
		}
		return sInstance;
	}

	void write(DownloadSection section, DownloadDataBuffer.Buffer buffer) {
		int taskId = section.mTask.getDownloadTaskId();
		synchronized (mPending) {
			if (mClosedTasks.contains(taskId)) {
				DownloadDataBuffer.recyleBuffer(buffer);
				return;
			}
			Integer count = mPending.get(taskId);
			mPending.put(taskId, count == null ? 1 : count + 1);
		}
		WriteItem item = new WriteItem();
		item.mSection = section;
		item.mBuffer = buffer;
		mQueue.add(item);
	}

	/**
	 * Lets the task's buffers through again (a task that starts or restarts).
	 */
	void openTask(int taskId) {
		synchronized (mPending) {
			mClosedTasks.remove(taskId);
		}
	}

	/**
	 * Waits until every buffer queued for the task so far is on disk.
	 */
	void flushTask(int taskId) {
		synchronized (mPending) {
			while (true) {
				Integer count = mPending.get(taskId);
				if (count == null || count <= 0) {
					break;
				}
				try {
					mPending.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Writes what is queued for the task, then closes its file; buffers appended later are dropped.
	 */
	void closeTask(final int taskId) {
		flushTask(taskId);
		synchronized (mPending) {
			mClosedTasks.add(taskId);
		}
		runOnWriter(new Runnable() {
			@Override
			public void run() {
				closeFile(taskId);
			}
		}, true);
	}

	/**
	 * Renames the task's file to the name held by its rename operation (mDownloadOps command 1),
	 * then stores the name and clears the operation.
	 */
	public void renameTaskFileName(final DownloadTask task) {
		if (task == null || task.mDownloadOps.mOperationCmd != 1 || TextUtils.isEmpty(task.mDownloadOps.mValue)) {
			return;
		}
		runOnWriter(new Runnable() {
			@Override
			public void run() {
				closeFile(task.getDownloadTaskId());
				String newName = task.mDownloadOps.mValue;
				if (TextUtils.isEmpty(newName)) {
					return;
				}
				task.rename(newName);
				task.mDownloadOps.clear();
				ContentValues values = new ContentValues();
				values.put("id", task.getDownloadTaskId());
				values.put("filename", newName);
				values.put("download_operations", "");
				DownloadproviderHelper.updateTask(values, false);
				task.fireExtEvent();
			}
		}, false);
	}

	void runOnWriter(Runnable job, boolean wait) {
		if (!wait) {
			mQueue.add(job);
			return;
		}
		final Object done = new Object();
		final boolean[] finished = new boolean[]{false};
		final Runnable inner = job;
		mQueue.add(new Runnable() {
			@Override
			public void run() {
				try {
					inner.run();
				} finally {
					synchronized (done) {
						finished[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			while (!finished[0]) {
				try {
					done.wait(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			Object item;
			try {
				item = mQueue.take();
			} catch (InterruptedException e) {
				continue;
			}
			if (item instanceof Runnable) {
				try {
					((Runnable) item).run();
				} catch (Throwable t) {
				}
			} else if (item instanceof WriteItem) {
				writeItem((WriteItem) item);
			}
		}
	}

	private void writeItem(WriteItem item) {
		DownloadSection section = item.mSection;
		DownloadDataBuffer.Buffer buffer = item.mBuffer;
		int taskId = section.mTask.getDownloadTaskId();
		try {
			boolean closed;
			synchronized (mPending) {
				closed = mClosedTasks.contains(taskId);
			}
			int n = section.writableLen(buffer.mFilePos, buffer.len);
			if (!closed && n > 0) {
				RandomAccessFile file = openFile(section.mTask);
				if (file != null) {
					file.seek(buffer.mFilePos);
					file.write(buffer.data, 0, n);
					section.onDataWritten(buffer.mFilePos, n);
				}
			}
		} catch (IOException e) {
			closeFile(taskId);
			section.mTask.mWriteFailed = true;
		} finally {
			DownloadDataBuffer.recyleBuffer(buffer);
			synchronized (mPending) {
				Integer count = mPending.get(taskId);
				if (count != null) {
					if (count <= 1) {
						mPending.remove(taskId);
					} else {
						mPending.put(taskId, count - 1);
					}
				}
				mPending.notifyAll();
			}
		}
	}

	private RandomAccessFile openFile(DownloadTask task) throws IOException {
		RandomAccessFile file = mFiles.get(task.getDownloadTaskId());
		if (file == null) {
			File dir = new File(task.getFileFolderPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new RandomAccessFile(new File(dir, task.getFileName()), "rw");
			mFiles.put(task.getDownloadTaskId(), file);
		}
		return file;
	}

	private void closeFile(int taskId) {
		RandomAccessFile file = mFiles.remove(taskId);
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
}
