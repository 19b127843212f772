/*
 * Fans task events out to every registered observer, in registration order. One lazily created
 * instance is shared by the process. Download tasks call its event methods as their state changes.
 * Each call is passed on unchanged to each observer.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide fan-out of download task events to every registered observer.
 */
public class DownloadEventManager implements TaskObserver {
	static DownloadEventManager sInstance = null;
	/**
	 * Copy-on-write list: each fan-out loop walks a snapshot, so an observer added during an event
	 * is not called until the next one.
	 */
	final CopyOnWriteArrayList<TaskObserver> mObservers = new CopyOnWriteArrayList<TaskObserver>();

	/**
	 * Synchronized so two threads asking at once still share a single instance.
	 */
	public static synchronized DownloadEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadEventManager();
		}
		return sInstance;
	}

	public void addTaskObserver(TaskObserver observer) {
		if (observer != null) {
			// Null and an observer already present are ignored, so no observer gets an event
			// twice.
			mObservers.addIfAbsent(observer);
		}
	}

	@Override
	public void onTaskCreated(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskCreated(task);
		}
	}

	@Override
	public void onTaskStarted(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskStarted(task);
		}
	}

	@Override
	public void onTaskProgress(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskProgress(task);
		}
	}

	@Override
	public void onTaskFailed(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskFailed(task);
		}
	}

	@Override
	public void onTaskCompleted(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskCompleted(task);
		}
	}

	@Override
	public void onTaskExtEvent(Task task) {
		for (TaskObserver observer : mObservers) {
			observer.onTaskExtEvent(task);
		}
	}
}
