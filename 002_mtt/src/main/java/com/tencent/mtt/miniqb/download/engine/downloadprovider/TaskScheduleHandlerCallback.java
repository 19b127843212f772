/*
 * Handles each scheduling message on the download thread by reading the pending-operation task
 * list from the provider and acting on each entry. A task's status picks the manager call: added
 * tasks trigger execute, cancelled and failed ones are deleted with different flags, reload
 * requests delete and re-add, and pause and foreground requests go to the manager. Entries whose
 * status case ends in break then have their operation code checked. Code 1 renames the matching
 * worker's file, and code 2 clears the stored operation and retries the worker with a new url.
 * getInstalledPKGInfo is a standalone lookup that the handler does not use.
 */
package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTaskManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.HttpFileWriter;

import java.util.Iterator;
import java.util.List;

public class TaskScheduleHandlerCallback implements Handler.Callback {

	private DownloadTaskManager mTaskManager;
	private Context mContext = null;
	public TaskScheduleHandlerCallback(Context context, DownloadTaskManager manager){
		mTaskManager = manager;
		mContext = context;
	}
	
	/**
	 * Returns null for a null context, an empty package name, or any exception from the lookup,
	 * such as a package that is not installed.
	 */
	public static PackageInfo getInstalledPKGInfo(String pkg, Context context, int flag){
		PackageInfo psi = null;
		if (context != null && !TextUtils.isEmpty(pkg)) {
			PackageManager pm = null;
			pm = context.getPackageManager();
	
			try {
				psi = pm.getPackageInfo(pkg, flag);
			} catch (Exception e) {
				psi = null;
			}
		}
	
		return psi;
	}

	@Override
	public boolean handleMessage(Message msg) {
		List<DownloadTask> op_list = DownloadproviderHelper.getOpTaskList();
		Iterator<DownloadTask> iter = op_list.iterator();
		while (iter.hasNext()) {
			DownloadTask task = iter.next();
			// Status commands are handled here and skip the operation check below
			switch(task.getStatus()){
			case DownloadTask.DT_ADDED:
				mTaskManager.execute();
				continue;
				
			case DownloadTask.DT_SUCCESS: 
				break;
			case DownloadTask.DT_CANCELD:{
				// Cancelled and failed tasks differ only in the second deleteTask argument, false
				// here and true below.
				mTaskManager.deleteTask(task.getDownloadTaskId(), false, true);
			}
				continue;
			case DownloadTask.DT_FAILED:{
				mTaskManager.deleteTask(task.getDownloadTaskId(), true, true);
		     }
				continue;
			case DownloadTask.DT_REMOVE_FOR_RELOAD:{
				// Reload deletes with the third argument false, removes the config file, and marks
				// the task as added again.
				mTaskManager.deleteTask(task.getDownloadTaskId(), true, false);
				task.deleteCfgFile();
				task.setStatus(DownloadTask.DT_ADDED);
		     }
				continue;
			case DownloadTask.DT_AUTO_PAUSED:
				// Unlike the continue cases, this break lets the task still reach the operation
				// check below.
				if (task.isBackAutoTask())
					mTaskManager.execute();
				break;
				
			case DownloadTask.DT_PAUSE:
				mTaskManager.pauseTask(task);
				continue;
			case DownloadTask.DT_PAUSED:
				break;
			case DownloadTask.DT_BACK_AUTO_RUNNING:
				mTaskManager.foregrandBackAutoRunningTask(task.getDownloadTaskId());
				continue;
			case DownloadTask.DT_COMMAND:
				break;
			default:
				break;
		}
		// Operation 1: rename the running task's file
		if(task.mDownloadOps.mOperationCmd == 1){
			// Only the first worker whose id matches gets the operation; the command and value are
			// copied into that worker's own task before the rename.
			Iterator<DownloadTask.Worker> it_worker = mTaskManager.workerList().iterator();
			while(it_worker.hasNext()){
				DownloadTask.Worker worker = it_worker.next();
	
				if(worker.isWorkerForTask(task.getDownloadTaskId())){
					worker.getTask().mDownloadOps.init(task.mDownloadOps.mOperationCmd, task.mDownloadOps.mValue);
					HttpFileWriter.getInstance().renameTaskFileName(worker.getTask());
					break;
				}
			}
		// Operation 2: clear the stored operation and retry the running task with a new url
		}else if(task.mDownloadOps.mOperationCmd == 2){
			// The stored operation is cleared in the provider by task id before any matching
			// worker is retried.
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", task.getDownloadTaskId());
			contentValues.put("download_operations", "");
			DownloadproviderHelper.updateTask(contentValues, true);
			Iterator<DownloadTask.Worker> it_worker = mTaskManager.workerList().iterator();
			while(it_worker.hasNext()){
				DownloadTask.Worker worker = it_worker.next();
	
				if(worker.isWorkerForTask(task.getDownloadTaskId())){
                    // Retry happens only when canRetry reports true; otherwise nothing more is
                    // done for this task.
                    if(worker.getTask().canRetry())
                          worker.getTask().retryWithNewUrl();
					break;
				}
			}
		}
		}
		// Returning true tells Handler the message was handled, so its own handleMessage is not
		// called.
		return true;
	}
}
