package com.tencent.mtt.video.internal.engine;

/**
 * The episode code's name for the engine's background executor.
 */
public class VideoTaskExecutor {

	public static TaskExecutor getInstance() {
		return TaskExecutor.getInstance();
	}
}
