/*
 * Runs Task objects on thread pools held by a process-wide singleton. Foreground tasks go to a
 * fixed core pool of five threads. Background tasks need a single-thread pool that exists only
 * after startBackgroudTask. Until then they wait in a list, and that first call submits them in
 * insertion order. All public methods synchronize on the manager, so adding, starting and
 * cancelling do not interleave.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import android.annotation.SuppressLint;
import android.os.Build;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * Core and maximum sizes are equal, and with unbounded queues extra tasks wait in the queue
     * instead of adding threads.
     */
    private static final int  THREAD_CAPACITY_CORE = 5;
    private static final int  THREAD_CAPACITY_BACKGROUND = 1;
    private static final int  THREAD_CAPACITY_PICTURE = 6;

    private static TaskManager mInstance = null;
    
    private ThreadPoolExecutor mCoreTaskExecutor;
    private ThreadPoolExecutor mBackgroundTaskExecutor;
    private ArrayList<Task> mPendingBackgroundTasks;
    private ThreadPoolExecutor mPictureTaskExecutor;

    /**
     * Idle seconds before a thread exits; this applies to core threads only where
     * allowCoreThreadTimeOut was enabled.
     */
    private static final int KEEP_ALIVE_TIME = 10;

    public static synchronized TaskManager getInstance() {
        if (null == mInstance) {
            mInstance = new TaskManager();
        }

        return mInstance;
    }

    @SuppressLint("NewApi")
	public TaskManager() {
        mCoreTaskExecutor = new ThreadPoolExecutor(THREAD_CAPACITY_CORE, THREAD_CAPACITY_CORE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // allowCoreThreadTimeOut needs API level 9, so on older devices the core threads stay
        // alive once started.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
        	mCoreTaskExecutor.allowCoreThreadTimeOut(true);
        }
        // Six-thread pool with the same queue and timeout rules as the core pool.
        mPictureTaskExecutor = new ThreadPoolExecutor(THREAD_CAPACITY_PICTURE, THREAD_CAPACITY_PICTURE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
        	mPictureTaskExecutor.allowCoreThreadTimeOut(true);
        }
        mPendingBackgroundTasks = new ArrayList<Task>();
    }

    public synchronized void addTask(Task task) {
    	if (null != task){
    		if (false == task.shouldRun()) {
			}
    		
    		// Background tasks are held in the pending list until the background pool exists, then
    		// executed directly.
    		if (task.getIsBackGroudTask()) {
                if (null == mBackgroundTaskExecutor) {
                    mPendingBackgroundTasks.add(task);
                } else {
                	try {
                		mBackgroundTaskExecutor.execute(task);
					} catch (OutOfMemoryError e) {
			            if (task instanceof WUPTask) {
			                task.fireObserverEvent(Task.STATUS_FAILED);
		                }
					}
                }
            } else {
                try {
                	mCoreTaskExecutor.execute(task);
                } catch (OutOfMemoryError e) {
		            if (task instanceof WUPTask) {
		                 task.fireObserverEvent(Task.STATUS_FAILED);
		            }
		        }
            }		
    	}
    }

    public synchronized void startBackgroudTask() {
        // Only the first call builds the pool and flushes the pending list; later calls do
        // nothing.
        if (null == mBackgroundTaskExecutor) {
            mBackgroundTaskExecutor = new ThreadPoolExecutor(THREAD_CAPACITY_BACKGROUND,
                    THREAD_CAPACITY_BACKGROUND, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

            // 把之前任务提交给该线程池
            for (Task task : mPendingBackgroundTasks) {
                mBackgroundTaskExecutor.execute(task);
            }
        }
    }

    /**
     * TaskObserverBase calls this on failure; the task's own onTaskOver does the work.
     */
    public synchronized void taskOver(Task task) {
    	if (null != task) {
    		task.onTaskOver();
    	}
    }

    public synchronized void cancelTask(Task task) {
    	// Tasks already completed or failed are left untouched. For the rest, queue removal only
    	// helps before a task starts, and cancel() is still called so a running task can notice
    	// it.
    	if (null != task && task.mStatus != Task.STATUS_COMPLETED && task.mStatus != Task.STATUS_FAILED) {
    		if (task.getIsBackGroudTask()) {
                if (null != mBackgroundTaskExecutor) {
                    mBackgroundTaskExecutor.remove(task);
                } else {
                    // Before the background pool exists, the task can only be in the pending list.
                    mPendingBackgroundTasks.remove(task);
                }
            } else {
                mCoreTaskExecutor.remove(task);
            }

            task.cancel();
		}
    }
    
    public synchronized void cancelPictureTask(Task task) {
    	cancelTask(task);
    }
}
