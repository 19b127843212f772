package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the queued tasks, at most MAX_RUNNING_TASKS at once, and carries out pause and delete on
 * them. Its methods run on the schedule thread of QBDownloadService. The object that runs a task is
 * kept for the task's lifetime, so the object a caller added is the one the events carry.
 */
public class DownloadTaskManager {
	static final int MAX_RUNNING_TASKS = 3;

	final Context mContext;
	Handler mScheduleHandler;
	final CopyOnWriteArrayList<DownloadTask.Worker> mWorkers = new CopyOnWriteArrayList<DownloadTask.Worker>();
	final ConcurrentHashMap<Integer, DownloadTask> mTaskObjects = new ConcurrentHashMap<Integer, DownloadTask>();

	DownloadTaskManager(Context context) {
		mContext = context;
	}

	public static DownloadTaskManager newInstance(Context context) {
		DownloadTaskManager manager = new DownloadTaskManager(context);
		DownloadTask.sDownloadTaskManager = manager;
		return manager;
	}

	public void setScheduleHandler(Handler handler) {
		mScheduleHandler = handler;
	}

	public List<DownloadTask.Worker> workerList() {
		return mWorkers;
	}

	/**
	 * The object handed to the store when the task was added; it runs the task.
	 */
	public synchronized void registerTask(DownloadTask task) {
		if (task != null && task.getDownloadTaskId() != -1) {
			mTaskObjects.put(task.getDownloadTaskId(), task);
		}
	}

	DownloadTask.Worker findWorker(int id) {
		for (DownloadTask.Worker worker : mWorkers) {
			if (worker.isWorkerForTask(id)) {
				return worker;
			}
		}
		return null;
	}

	int runningCount() {
		int count = 0;
		for (DownloadTask.Worker worker : mWorkers) {
			if (worker.getTask().isForground()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Starts the waiting tasks in the order they were added while fewer than MAX_RUNNING_TASKS run;
	 * a back-auto task paused by the service runs in the background.
	 */
	public synchronized void execute() {
		List<DownloadTask> ops = DownloadproviderHelper.getOpTaskList();
		for (DownloadTask stored : ops) {
			byte status = stored.getStatus();
			boolean background = status == DownloadTask.DT_AUTO_PAUSED && stored.isBackAutoTask();
			if (status != DownloadTask.DT_ADDED && !background) {
				continue;
			}
			if (findWorker(stored.getDownloadTaskId()) != null) {
				continue;
			}
			if (!background && runningCount() >= MAX_RUNNING_TASKS) {
				continue;
			}
			startTask(stored, !background);
		}
	}

	void startTask(DownloadTask stored, boolean forground) {
		DownloadTask task = mTaskObjects.get(stored.getDownloadTaskId());
		if (task == null) {
			task = stored;
			mTaskObjects.put(task.getDownloadTaskId(), task);
		} else if (task != stored) {
			task.copyFrom(stored);
		}
		task.mForground = forground;
		DownloadTask.Worker worker = new DownloadTask.Worker(task);
		mWorkers.add(worker);
		task.mIsLive = true;
		task.setStatus(DownloadTask.DT_CREATED);
		DownloadEventManager.getInstance().onTaskCreated(task);
		task.doRun();
	}

	/**
	 * A task ended by itself (done or failed): its slot goes to the next waiting task.
	 */
	void onTaskStopped(DownloadTask task) {
		DownloadTask.Worker worker = findWorker(task.getDownloadTaskId());
		if (worker != null) {
			mWorkers.remove(worker);
		}
		postExecute();
	}

	void postExecute() {
		if (mScheduleHandler != null) {
			mScheduleHandler.post(new Runnable() {
				@Override
				public void run() {
					execute();
				}
			});
		}
	}

	/**
	 * Pauses the task: a running one stops its downloaders and keeps what arrived.
	 */
	public void pauseTask(DownloadTask task) {
		DownloadTask.Worker worker = findWorker(task.getDownloadTaskId());
		if (worker != null) {
			mWorkers.remove(worker);
			worker.getTask().stopDownload(DownloadTask.DT_PAUSED);
			execute();
		} else {
			task.setStatus(DownloadTask.DT_PAUSED);
			task.fireExtEvent();
		}
	}

	/**
	 * Called by a downloader that lost the network: the pause runs on the schedule thread.
	 */
	public void pauseTaskFromDownloader(final DownloadTask task) {
		if (mScheduleHandler == null) {
			return;
		}
		mScheduleHandler.post(new Runnable() {
			@Override
			public void run() {
				pauseTask(task);
			}
		});
	}

	/**
	 * Stops the task if it runs; deleteFile removes its file and .cfg file; removeRow removes it
	 * from the store, otherwise its row is kept with no data received.
	 */
	public void deleteTask(int id, boolean deleteFile, boolean removeRow) {
		DownloadTask.Worker worker = findWorker(id);
		if (worker != null) {
			mWorkers.remove(worker);
			worker.getTask().stopDownload((byte) -1);
		}
		DownloadTask stored = DownloadproviderHelper.getDownloadTask(id);
		if (stored == null) {
			mTaskObjects.remove(id);
			return;
		}
		if (deleteFile) {
			File file = new File(stored.getFileFolderPath(), stored.getFileName());
			if (file.exists()) {
				file.delete();
			}
			stored.deleteCfgFile();
		}
		if (removeRow) {
			DownloadTask removed = mTaskObjects.remove(id);
			DownloadTask target = removed != null ? removed : stored;
			QBDownloadProvider.DownloadDBHelper.getInstance().deleteTask(stored);
			QBDownloadProvider.DownloadSpeedDataSource.clearSpeedData(id);
			target.mStatus = DownloadTask.DT_CANCELD;
			target.fireExtEvent();
		} else {
			DownloadTask live = mTaskObjects.get(id);
			if (live != null) {
				live.resetData();
			}
			stored.resetData();
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("downloadsize", 0L);
			cv.put("downloadedsize", 0L);
			cv.put("etag", (String) null);
			cv.put("extend_3", (String) null);
			cv.put("second_extend_1", 0);
			cv.put("ext_flag", stored.mExtFlag);
			stored.putSectionValues(cv);
			DownloadproviderHelper.updateTask(cv, false);
		}
		if (worker != null) {
			execute();
		}
	}

	/**
	 * A task running in the background becomes a foreground task.
	 */
	public void foregrandBackAutoRunningTask(int id) {
		DownloadTask.Worker worker = findWorker(id);
		DownloadTask stored = DownloadproviderHelper.getDownloadTask(id);
		if (worker != null) {
			worker.getTask().setForground(true);
			worker.getTask().mStatus = DownloadTask.DT_RUNNING;
			if (stored != null) {
				stored.setStatus(DownloadTask.DT_RUNNING);
			}
		} else if (stored != null) {
			stored.setStatus(DownloadTask.DT_ADDED);
		}
	}

	public void cancelAllTask() {
		for (DownloadTask.Worker worker : mWorkers) {
			mWorkers.remove(worker);
			worker.getTask().stopDownload(DownloadTask.DT_PAUSED);
		}
	}
}
