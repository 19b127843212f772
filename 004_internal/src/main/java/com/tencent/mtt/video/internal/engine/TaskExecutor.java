package com.tencent.mtt.video.internal.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the engine's short background jobs (cache removal, preload, prefetch, episode queries) on a
 * small pool of daemon threads.
 */
public class TaskExecutor implements Executor {

	private static TaskExecutor sInstance;

	private final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "video-task-" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized TaskExecutor getInstance() {
		if (sInstance == null)
			sInstance = new TaskExecutor();
		return sInstance;
	}

	@Override
	public void execute(Runnable task) {
		if (task != null)
			pool.execute(task);
	}
}
