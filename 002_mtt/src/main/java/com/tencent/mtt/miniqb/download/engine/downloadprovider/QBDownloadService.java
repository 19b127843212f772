/*
 * Runs download scheduling on one background looper thread. A lazily created singleton builds the
 * task manager, starts a HandlerThread, and gives its Handler both to the manager and to the
 * callback that processes MSG_UPDATE. update() coalesces requests by dropping any pending
 * MSG_UPDATE before queuing a new one. At construction, correctDB() queues a pass over stored
 * tasks that resets their status by network state and then triggers an update. destroy() queues
 * cancellation of all tasks on the same thread.
 */
package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTaskManager;

import java.util.Iterator;
import java.util.List;

public class QBDownloadService {
	public static final int MSG_UPDATE			= 0x01;
	public static final String SCHEDULE_THREAD_NAME   = "download_schedule_thread";

	static QBDownloadService mQBDownloadService;
	public static String TAG = "QBDownloadService";
	Handler mScheduleHandler;
	DownloadTaskManager mTaskManager;
	TaskScheduleHandlerCallback mScheduleCallback = null;
	
	/**
	 * Returns the single instance; once it exists, the context passed to later calls is ignored.
	 */
	public static QBDownloadService create(Context context){
		if(mQBDownloadService == null){
			mQBDownloadService = new QBDownloadService(context);
		}
		return mQBDownloadService;
	}
	
	private QBDownloadService(Context context){
		mTaskManager = DownloadTaskManager.newInstance(context);
		Apn.setApplicationContext(context);
		
		mScheduleCallback = new TaskScheduleHandlerCallback(context, mTaskManager);

		// The priority is an android.os.Process value, where larger numbers mean lower priority.
		HandlerThread mScheduleThread = new HandlerThread(SCHEDULE_THREAD_NAME, android.os.Process.THREAD_PRIORITY_DEFAULT);
		mScheduleThread.start();
		synchronized (this) {
			while (true) {
				if (mScheduleThread.getLooper() != null) {
					break;
				}
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
		
		// The handler must exist before correctDB runs, since correctDB does nothing while
		// mScheduleHandler is null.
		mScheduleHandler = new Handler(mScheduleThread.getLooper(), mScheduleCallback);
		mTaskManager.setScheduleHandler(mScheduleHandler);

		correctDB();
	}
	
	public static interface OnShowNoWifiNotifyInterface{
		
		public void OnShowNoWifiNotify(DownloadTask task);
	}
	
	public void onChange(){
		update();
	}
	
	public void update(){
		if (mScheduleHandler != null){
			// Removing a pending MSG_UPDATE first means several changes in a row produce only one
			// scheduling pass.
			mScheduleHandler.removeMessages(MSG_UPDATE);
			mScheduleHandler.obtainMessage(MSG_UPDATE).sendToTarget();
		}
	}
	
	public void correctDB(){
		if (mScheduleHandler != null)
		{
		  mScheduleHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The first pass restores flags and config for every stored task and re-evaluates
				// running ones through startDownloadTask.
				List<DownloadTask> list = DownloadproviderHelper.getAllDownloadListWithDeleting();
				if(list != null)
				{
					Iterator<DownloadTask> iter = list.iterator();
					while (iter.hasNext()) {
						DownloadTask task = iter.next();
						task.setExtFlagAutoInstall(true, false);
						task.restoreConfigData();
						if(task.getStatus() == DownloadTask.DT_RUNNING)
						{
							task.setExtFlagCreateFirst(true, true);
							startDownloadTask(task);
							// Dropping the running task from the list keeps the second pass from
							// handling it again.
							iter.remove();
						}
						DownloadproviderHelper.updateTask(task);
					}
				
				
    				iter = list.iterator();
    				DownloadTask task;
    				while (iter.hasNext()) {
    					task = iter.next();
    					task.setExtFlagAutoInstall(true);
    					task.restoreConfigData();
    					
    					DownloadproviderHelper.updateTask(task);
    
    					// Added, created and running tasks are re-evaluated by network state, a
    					// PAUSE request becomes AUTO_PAUSED, and an auto-paused back-auto task
    					// becomes ADDED; other statuses are left as they are.
    					switch(task.getStatus()){
    					case DownloadTask.DT_ADDED: 
    					case DownloadTask.DT_CREATED: 
    					case DownloadTask.DT_RUNNING: 
    						startDownloadTask(task);
    						break;
    						
    					case DownloadTask.DT_SUCCESS: 
    						break;
    					case DownloadTask.DT_CANCELD:
    						task.setStatus(DownloadTask.DT_CANCELD);
    						break;
    					case DownloadTask.DT_FAILED:
    						task.setStatus(DownloadTask.DT_FAILED);
    						break;
    					case DownloadTask.DT_AUTO_PAUSED:
    						if (task.isBackAutoTask())
    							task.setStatus(DownloadTask.DT_ADDED);
    						break;
    
    					case DownloadTask.DT_PAUSE:
    						task.setStatus(DownloadTask.DT_AUTO_PAUSED);
    						break;
    					case DownloadTask.DT_PAUSED:
    						break;
    					}
    				}
				}
				// The update message goes to the same handler, so it runs only after this pass has
				// finished.
				update();
			}
		});
		}
	}

	/**
	 * Only sets a status and starts nothing itself. A task not flagged to run right now that is
	 * connected, visible and on mobile data gets DT_AUTO_PAUSED, while the same task on wifi gets
	 * DT_ADDED. Offline or hidden tasks get DT_AUTO_PAUSED.
	 */
	void startDownloadTask(DownloadTask task){
		if (task.getTaskRunRightNow()){
			task.setStatus(DownloadTask.DT_ADDED);
		}
		else{
			if (Apn.isNetworkConnected() && !task.isHidden()){
				if (!Apn.isWifiMode()) {
					task.setStatus(DownloadTask.DT_AUTO_PAUSED);
				}else{
					task.setStatus(DownloadTask.DT_ADDED);
				}
			}
			else{
				task.setStatus(DownloadTask.DT_AUTO_PAUSED);
			}
		}
	}
	
	public static void destroy(){
		if (mQBDownloadService != null){
			mQBDownloadService.privateDestory();
		}
	}
	
	/**
	 * Cancellation is posted rather than run directly, so it happens on the schedule thread after
	 * messages already queued there.
	 */
	private void privateDestory(){
		if (mScheduleHandler != null)
		{
			mScheduleHandler.post(new Runnable() {				
				@Override
				public void run() {
					if (mTaskManager != null){
						mTaskManager.cancelAllTask();
					}
				}
			});
		}
	}
}
