/*
 * Acts as the single entry point for download tasks. Callers create, pause, resume, restart,
 * rename and delete tasks here, and each call becomes a status change or record update through
 * DownloadproviderHelper. The instance registers with DownloadEventManager, so every engine event
 * passes through its TaskObserver methods. Those methods do local follow-up work (statistics,
 * SD-card copy, APK inspection and opening, media scan) and then forward the event to
 * BusinessDownloadEventManager, which routes it to observers keyed by task URL. As a
 * BroadcastReceiver it pauses or resumes tasks when connectivity changes, and it exports visible
 * tasks to another provider when a fixed browser package is installed. Several steps run on
 * short-lived background threads; mNetChangeLock and mUploadLock serialise network reactions and
 * statistic uploads.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.DistReqHeader;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.http.MttRequest;
import com.tencent.mtt.miniqb.basemodule.http.Requester;
import com.tencent.mtt.miniqb.basemodule.http.RequesterFactory;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSBlockDialog;
import com.tencent.mtt.miniqb.basemodule.utils.ByteUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.MttLoader;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.basemodule.utils.SignatureUtil;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadEventManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazily created singleton that is both the receiver for package and connectivity broadcasts and
 * the engine-level TaskObserver. Its constructor runs init(), so the first getInstance() call
 * registers both the broadcasts and the engine observer.
 */
public class DownloadManager extends BroadcastReceiver implements TaskObserver{
	public static final String MTT_UPLOAD_DOWNLOAD = "MTT_UPLOAD_DOWNLOAD_MINIQB";
	public static final String DOWNLOAD_URL = "http://download.example/d/directdown.jsp?channel_id=23150";
	public static final String DEFALUT_QB_OPENURL = "qb://home";
	/**
	 * Length of the "package:" prefix on the data string of a package-added intent; getPkgName
	 * cuts these 8 characters to get the bare package name.
	 */
	static final int PREFIX_LENGTH = 8;
	
	private static final String TAG = "DownloadManager";
	static DownloadManager 	sInstance = null;
	
	/**
	 * Return codes of pauseAllOngoingTask; the connectivity handler shows a toast only when the
	 * result is not SHOW_TIPS_TYPE_NO.
	 */
	static int SHOW_TIPS_TYPE_COMMON = 1; 
	static int SHOW_TIPS_TYPE_NO = 2;
	static int SHOW_TIPS_TYPE_APPOINT = 3;
	/**
	 * Optional view refreshed after a network-driven pause; it may stay null, so every use is
	 * null-checked.
	 */
	private DownloadView  mDownloadView;
	
	/**
	 * Held by each connectivity-change worker thread so that rapid network switches pause or
	 * resume tasks one at a time, not interleaved.
	 */
	private final Object mNetChangeLock = new Object();
	/**
	 * Serialises uploadToBeacon, which is called from both the completion thread and the
	 * failure-detection thread.
	 */
	private final Object mUploadLock = new Object();
	
	int STATUS_QBINSTALLED = -1;
	int STATUS_NOSDCARD = -2;
	int STATUS_ISDOWNLOADING = -3;
	int STATUS_QBDOWNLOADED = -4;
	int STATUS_WILLDOWNLOAD = 1;
	
	private static String QB_DOWBLOAD_PROVIDER_AUTHORITIES = "com.tencent.downloadprovider.QBDownloadProvider";
	private static String QB_DOWNLOAD_TABLE_NAME = "download";
	
	/**
	 * Private so that the only way in is getInstance(); init() here performs all receiver and
	 * observer registration once per instance.
	 */
	private DownloadManager() {
		init();
	}
	
	/**
	 * Creation and lookup share the class lock, so concurrent first calls still produce exactly
	 * one instance.
	 */
	public static DownloadManager getInstance(){
		synchronized (DownloadManager.class) {
			if(sInstance == null){
				sInstance = new DownloadManager();
			}
			return sInstance;
		}
	}
	/**
	 * Lets callers check for the singleton without creating it, and so without triggering init()'s
	 * registrations.
	 */
	public static boolean hasInstance(){
		synchronized (DownloadManager.class) {
			if(sInstance == null){
				return false;
			}
			return true;
		}		
	}
	/**
	 * Stores the view refreshed by the connectivity handler; pass null to stop the refreshes.
	 */
	public void setDownloadView(DownloadView cb) {
		mDownloadView = cb;
	}
	
	/**
	 * 
	 * @param selfRequest  只返回 isHidden() 与之相等的未完成任务
	 * @return
	 */
	public List<DownloadTask> notCompletedTaskList(boolean selfRequest){
		// Copies matching tasks into a new list, so the helper's list is never modified; a null
		// list from the helper yields an empty result instead of null.
		List<DownloadTask> res = new LinkedList<>();
		List<DownloadTask> allList = DownloadproviderHelper.getNotCompletedTaskList();;
		if(allList != null){
			for(DownloadTask task : allList){
				if(task.isHidden() == selfRequest)
				res.add(task);
			}
		}
		return res;
	}
	/**
	 * 
	 * @param selfRequest 只保留 isHidden() 与之相等的任务
	 * @return
	 */
	public static List<DownloadTask> getAllTaskList(boolean selfRequest){
		// Unlike notCompletedTaskList, this filters the helper's list in place and returns it, so
		// the result is null when the helper returns null.
		List<DownloadTask> allList = DownloadproviderHelper.getAllDownloadList();
		if(allList != null){
			Iterator<DownloadTask> iterator = allList.iterator();
			while(iterator.hasNext()){
				DownloadTask t = iterator.next();
				if(t.isHidden()!= selfRequest){
					iterator.remove();
				}
			}		
		}
		return allList;
	}
	
	/**
	 * Registers this object as engine observer first, so engine events reach the forwarding
	 * methods below before any broadcast can trigger work.
	 */
	public synchronized void init(){
		DownloadEventManager.getInstance().addTaskObserver(this);
		
		// Package-added broadcasts carry a "package:" data URI, so the filter needs the "package"
		// scheme to match them; connectivity broadcasts have no data, so they get a separate
		// filter.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");		
		
		IntentFilter netChangeFilter = new IntentFilter();
		netChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");		
		
		// Registration failures are swallowed; the manager then simply does not react to installs
		// or network changes.
		try {
			MidPageController.sContext.registerReceiver(this, filter);
			MidPageController.sContext.registerReceiver(this, netChangeFilter);
		} catch (Throwable throwable) {

		}			
		// Creates the download service with the same shared context; it runs after registration
		// and regardless of whether registration succeeded.
		QBDownloadService.create(MidPageController.sContext);
	}
	
	/**
	 * Delegates to the provider's SD-card database sync; the records it reads are the ones
	 * onTaskCompleted inserts when data sharing is enabled.
	 */
	public void loadDataFromSDCard(){
		QBDownloadProvider.DownloadDBHelper.getInstance().synSDCardDB();
	}
	
	/**
	 * Observers registered here receive events only for tasks whose URL equals taskUrl exactly;
	 * see the dispatch in BusinessDownloadEventTaskObserver.
	 */
	public void addTaskListener(String taskUrl, TaskObserver observer){		
		BusinessDownloadEventManager.getInstance().addTaskObserver(taskUrl, observer);
	}
	
	/**
	 * Removes observer from every URL bucket it appears in, including the default bucket, and
	 * drops any bucket that becomes empty.
	 */
	public void removeTaskListener(String taskUrl, TaskObserver observer){
		BusinessDownloadEventManager.getInstance().removeTaskObserver(observer);
	}	

	/**
	 * Registers under the default key; such observers receive an event only when no observer list
	 * is registered for that task's exact URL.
	 */
	public void addTaskObserver(TaskObserver observer) {
		BusinessDownloadEventManager.getInstance().addTaskObserver(observer);;
	}
	public void removeTaskObserver(TaskObserver observer) {
		BusinessDownloadEventManager.getInstance().removeTaskObserver(observer);
	}
	/**
	 * 获取等待队列的磁盘空间
	 * @return
	 */
	public long getPendingDiskSpace() {
		// Sums the declared total size of unfinished tasks in status 0 with a known positive size.
		// Example: sizes 100 and 200 in status 0 plus a 500-byte task in another status gives 300.
		long diskSpace = 0;
		List<DownloadTask> ongoingList = DownloadproviderHelper.getNotCompletedTaskList();
		if (ongoingList != null) {
			for (DownloadTask dt : ongoingList) {
				if (dt != null && dt.getStatus() == 0 && dt.getTotalSize() > 0) {
					diskSpace += dt.getTotalSize();
				}
			}
		}
		return diskSpace;
	}
	
	/**
	 * Requires a non-null info with at least one of url or mWebUrl. Otherwise it toasts and
	 * returns null without touching the provider.
	 */
	public DownloadTask startDownloadTask(final DownloadInfo downloadInfo) {
		DownloadTask task;
		// mWebUrl only passes this check; the task itself is built from url alone in
		// getTaskFromInfo.
		if (downloadInfo == null || (TextUtils.isEmpty(downloadInfo.url) && TextUtils.isEmpty(downloadInfo.mWebUrl))) {
			MttToaster.show("下载地址为空", Toast.LENGTH_SHORT);
			task = null;
		} else {
				// The icon URL is applied again after creation, and the icon fetch uses the file
				// name and folder that addTaskWithCheck may have changed.
				task = startRealDownlodTask(downloadInfo);
				if (task != null && !TextUtils.isEmpty(downloadInfo.mIconUrl)) {
					task.setIconUrl(downloadInfo.mIconUrl);
					APKIconTaskHelper.startGetIcon(task.getIconUrl(), task.getFileName(), task.getFileFolderPath());
				}
				// The caller's observer is told about whatever came back, which may be null if
				// addTask rejected the task.
				if (downloadInfo.observer != null) {
					downloadInfo.observer.onTaskCreated(task);
				}
		}

		return task;
	}
	
	/**
	 * Builds the task, clears out a stale completed record for the same URL, applies per-request
	 * flags and registers it. Without the deletion, isTaskAlreadyAdded would find the completed
	 * record and reuse its id, and no new download would be added.
	 */
	DownloadTask startRealDownlodTask(DownloadInfo downloadInfo){
		DownloadTask task = getTaskFromInfo(downloadInfo);
		DownloadTask downloadedTask = DownloadproviderHelper.getDownloadedTask(downloadInfo.url);
		if (downloadedTask != null) {
			// A completed record is removed (with its file) when its file has gone or when the
			// caller asked for a fresh download; otherwise it stays and is reused.
			if (!downloadedTask.isFileExist() || downloadInfo.deleteTaskIfCompleted) {
				deleteTask(downloadedTask.getDownloadTaskId(), true);
			}
		}

		String skinName = downloadInfo.skinName;
		if (!TextUtils.isEmpty(skinName)) {
			task.setAnnotation(skinName, true);
		}
		// The false second argument on these setters appears to skip an immediate write; the task
		// is persisted later by DownloadproviderHelper.addTask.
		task.setExtFlagShowToast(downloadInfo.hasToast, false);
		task.setExtFlagAutoInstall(downloadInfo.autoInstall, false);
		task.setExtFlagFileSizeReal(downloadInfo.isFileSizeReal, false);
		// Returns the task after name-conflict handling, or null if addTask rejects it.
		return addTaskWithCheck(task);		
	}

	/**
	 * 设置所有未完成任务是否为前台任务
	 * @param isHighPrority 传给每个任务的 setForground
	 */
	public void setTasksPrority(boolean isHighPrority) {
		// Applies to every unfinished task, hidden or visible, as reported by the helper at call
		// time.
		List<DownloadTask> ongoingList = DownloadproviderHelper.getNotCompletedTaskList();
		if (ongoingList != null) {
			for (DownloadTask dt : ongoingList) {
				dt.setForground(isHighPrority);
			}
		}
	}
	/**
	 * Per-task cleanup here only removes each task's type-icon file; the actual record and file
	 * deletion, and the returned results, come from the helper's batch delete.
	 */
	public ContentProviderResult[] deleteTaskBatch(ArrayList<Integer> ids, boolean deleteFile, ArrayList<File> toDelete, ArrayList<String> editedFiles){
		ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
		for(Integer id :ids){
			DownloadTask dt = DownloadproviderHelper.getDownloadTask(id.intValue());
			if (dt != null) {
				String filePath = dt.getFileFolderPath();
				String fileName = dt.getFileName();
				DLMttFileUtils.deleteDownloadTypeIconFile(fileName, filePath);
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.taskId = dt.getDownloadTaskId();
				downloadInfo.statusCache = 7;
				downloadInfo.alreadyCompleted = dt.getStatus() == 3;
				downloadInfo.flag = dt.getFlag();
				downloadInfo.annotation = dt.getAnnotation();
				downloadInfo.fileFolderPath = dt.getFileFolderPath();
				downloadInfo.fileName = dt.getFileName();
				downloadInfo.url = dt.getTaskUrl();
				downloadInfo.createTime = dt.getCreateTime();
				taskList.add(dt);
			}
		}
		return DownloadproviderHelper.deleteTaskBatch(ids, deleteFile, toDelete, editedFiles);
	}
	
	/**
	 * -1 is the id of a task that was never added, so it is ignored.
	 */
	public void resumeTask(int taskId) {
		// The no-Wi-Fi pause flag is cleared even when the status does not change, so a later
		// Wi-Fi switch will not resume this task again.
		if (taskId != -1) {
			DownloadTask dt = DownloadproviderHelper.getDownloadTask(taskId);
			if (dt != null) {
				dt.setPausedByNoWifi(false, false);
				// Only statuses 4, 5 and 6 are moved back to DT_ADDED; tasks in any other status
				// keep their status.
				if (dt.getStatus() == 6
						|| dt.getStatus() == 5
						|| dt.getStatus() == 4) {
					dt.setStatus(DownloadTask.DT_ADDED);
					// The mobile-data warning is shown only for visible tasks, so background
					// (hidden) tasks resume silently.
					if (!dt.isHidden() && Apn.is3GOr2GMode()) {
						MttToaster.show("正在使用移动数据网络流量进行下载",Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	/**
	 * Despite the name this pauses (DT_PAUSE) rather than removes; it returns the task, or null if
	 * the id is unknown.
	 */
	public DownloadTask cancelTask(int taskId) {
		DownloadTask dt = DownloadproviderHelper.getDownloadTask(taskId);
		if (dt != null) {
			dt.setStatus(DownloadTask.DT_PAUSE);
		}
		return dt;
	}

	/**
	 * Re-download is requested by the DT_REMOVE_FOR_RELOAD status; the engine acts on the status
	 * change. The mobile-data toast matches resumeTask.
	 */
	public DownloadTask restartTask(int taskId) {
		DownloadTask dt = DownloadproviderHelper.getDownloadTask(taskId);
		if (dt != null) {
			dt.setStatus(DownloadTask.DT_REMOVE_FOR_RELOAD);
			if (!dt.isHidden() && Apn.is3GOr2GMode()) {
				MttToaster.show("正在使用移动数据网络流量进行下载",Toast.LENGTH_LONG);
			}
		}
		return dt;
	}

	/**
	 * Uses DT_FAILED when the file should go and DT_CANCELD when it should stay; the type icon for
	 * the file name is removed in both cases. An unknown id does nothing.
	 */
	public void deleteTask(int taskId, boolean deleteFile) {
		DownloadTask dt = DownloadproviderHelper.getDownloadTask(taskId);
		if (dt != null) {
			if (deleteFile) {
				dt.setStatus(DownloadTask.DT_FAILED);
			} else {
				dt.setStatus(DownloadTask.DT_CANCELD);
			}
			if (dt != null) {
				String filePath = dt.getFileFolderPath();
				String fileName = dt.getFileName();
				DLMttFileUtils.deleteDownloadTypeIconFile(fileName, filePath);
			}
		} 
	}
	/**
	 * Returns null when the task, its folder or its name is missing, so callers must null-check
	 * before using the File.
	 */
	public static File getDownloadFileByTask(DownloadTask task) {
		File file = null;
		if (task != null) {
			String filePath = task.getFileFolderPath();
			String fileName = task.getFileName();
			if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
				file = new File(filePath, fileName);
			}
		}
		return file;
	}

	/**
	 * Only fresh tasks (id -1) are accepted; a task that already has an id returns null.
	 */
	public DownloadTask addTask(DownloadTask task, boolean isRetry) {
		if (task == null || task.getDownloadTaskId() != -1) {
			task = null;
		} else if (!isTaskAlreadyAdded(task)) {
			// Retries keep their original creation time; only first adds are stamped with the
			// current time.
			if (!isRetry) {
				long createTime = System.currentTimeMillis();
				task.setCreateTime(createTime, false);
			}
			DownloadproviderHelper.addTask( task);
		} 
		return task;
	}
	
	/*
	 * 通过taskUrl判断是否已有未完成或已完成的任务，有则沿用其任务ID
	 */
	boolean isTaskAlreadyAdded(DownloadTask task) {
		// Matches by URL, preferring an unfinished task over a completed one. POST tasks and tasks
		// with an empty URL never match, and any exception during lookup counts as no match.
		boolean isSuccess = false;

		if (task.isPostTask()){
		} else {
			String url = task.getTaskUrl();
			try {
				if (TextUtils.isEmpty(url)){

				} else {
					DownloadTask notCompletedTask = DownloadproviderHelper.getNotCompletedDownloadTask(url);
					if (notCompletedTask != null) {
						task.setDownloadTaskId(notCompletedTask.getDownloadTaskId());
						isSuccess = true;
					} else {
						DownloadTask completedTask = DownloadproviderHelper.getDownloadedTask(url);
						if (completedTask != null){
							task.setDownloadTaskId(completedTask.getDownloadTaskId());
							isSuccess = true;
						}
					}
				}
			} catch (Exception e) {
			} 
		}
		return isSuccess;
	}	
	
	DownloadTask getTaskFromInfo(DownloadInfo downloadInfo) {
		DownloadTask task;
		if (downloadInfo == null) {
			task = null;
		} else {
			// Id -1 marks the task as not yet stored, which addTask requires; the downloaded-size
			// argument starts at 0.
			task = new DownloadTask(MidPageController.sContext, -1, downloadInfo.url, downloadInfo.fileName, downloadInfo.fileFolderPath, 0L,
					downloadInfo.fileSize, true, downloadInfo.referer,  downloadInfo.flag, false);
			task.mFlagChanged = true;
			if (!TextUtils.isEmpty(downloadInfo.mDownloadPkgName)) {
				task.setPackageName(downloadInfo.mDownloadPkgName, false);
			}
			task.setRetryUrls(downloadInfo.retryUrls);
			
		    // Annotation, extension annotation, saved-flow size and APK type are copied even when
		    // empty; the optional fields below are set only when non-empty.
		    task.setAnnotation(downloadInfo.annotation, false);
		    task.setAnnotationExt(downloadInfo.annotationExt, false);
		    task.setSaveFlowSize(downloadInfo.saveFlowSize, false);
			task.setDownloadApkType(downloadInfo.mApkType);
				
			if (!TextUtils.isEmpty(downloadInfo.mIconUrl)) {
				task.setIconUrl(downloadInfo.mIconUrl);
			}
			if (!TextUtils.isEmpty(downloadInfo.mCookie)) {
				task.setCookie(downloadInfo.mCookie, false);
			}
			if (!TextUtils.isEmpty(downloadInfo.mChannel)) {
				task.setChannel(downloadInfo.mChannel, false);
			}
			if (!TextUtils.isEmpty(downloadInfo.mChannelPkgName)) {
				task.setChannelPkgName(downloadInfo.mChannelPkgName, false);
			}
		}
		return task;
	}
	
	/**
	 * Returns the task only when its status is 3, the status deleteTaskBatch treats as already
	 * completed; any other status, or no task, gives null.
	 */
	public DownloadTask getDownloadedFileInfo(String url) {
		DownloadTask dt = DownloadproviderHelper.getDownloadTask(url);
		boolean isSuccess = false;
		if (dt != null && dt.getStatus() == 3) {
			isSuccess = true;
		} 
		if (!isSuccess) {
			dt = null;
		}
		return dt;
	}
	

	/**
	 * Tries unfinished tasks first, then completed ones. It returns false when no task has the URL
	 * or when the new name matches the old one, either ignoring case or by
	 * FileUtils.isSameFileName.
	 */
	public boolean renameTaskFileName(String taskUrl,
			String newName) {
		boolean isSuccess = false;
		// check exist
		DownloadTask dt = DownloadproviderHelper.getNotCompletedDownloadTask(taskUrl);
		if (dt != null) {// nonCompletedTasks
			String oldFileName = dt.getFileName();
			// The requested name is passed through renameFileIfExist for the task's folder, so the
			// stored name may differ from newName.
			if (oldFileName != null && !oldFileName.equalsIgnoreCase(newName) && !FileUtils.isSameFileName(oldFileName, newName)) {
				String path = dt.getFileFolderPath();
				newName = FileUtils.renameFileIfExist(path, newName);
				// For an unfinished download the rename is only recorded as a pending operation
				// (type 1) and persisted in download_operations, not applied to the file now.
				dt.mDownloadOps.init(1, newName);			
				ContentValues values = new ContentValues();
				values.put("id", Integer.valueOf(dt.getDownloadTaskId()));
				values.put("download_operations", dt.mDownloadOps.objectToDatabase());
				DownloadproviderHelper.updateTask(values, true);
				isSuccess = true;
			}
		} else {
			dt = DownloadproviderHelper.getDownloadedTask(taskUrl);

			if (dt != null) {// completedTasks
				String oldFileName = dt.getFileName();
				if (oldFileName != null && !oldFileName.equalsIgnoreCase(newName) && !FileUtils.isSameFileName(oldFileName, newName)) {
					String path = dt.getFileFolderPath();
					newName = FileUtils.renameFileIfExist(path, newName);
					// The type icon is looked up by the old file name, so it must be read before
					// dt.rename changes the name; it is then re-saved under the new name.
					Bitmap bitmap = DLMttFileUtils.getDownloadTypeIcon(dt.getFileName(), dt.getFileFolderPath());
					dt.rename(newName);
					dt.mDownloadOps.clear();
					if (bitmap != null) {
						DLMttFileUtils.saveDownloadFileTypeIcon(newName, dt.getFileFolderPath(), bitmap);
					}
					// For completed tasks the filename column is written directly and
					// download_operations is emptied, matching the in-memory clear above.
					ContentValues values = new ContentValues();
					values.put("id", Integer.valueOf(dt.getDownloadTaskId()));					
					values.put("filename", newName);					
					values.put("download_operations", "");					
					DownloadproviderHelper.updateTask(values, true);
					isSuccess = true;
				}
			} else {
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * The name is resolved against files already in the target folder before registration. The
	 * persist flag on setFileName is true only for a task that already has an id.
	 */
	public DownloadTask addTaskWithCheck(DownloadTask task) {
		String fileNameActual = FileUtils.renameFileIfExist(task.getFileFolderPath(), task.getFileName());
		if (task.getDownloadTaskId() != -1) {
			task.setFileName(fileNameActual, true);
		} else {
			task.setFileName(fileNameActual, false);
		}
		task = addTask(task, false);
		return task;
	}
	
	/**
	 * True only when a completed record exists and its file is still on disk.
	 */
	public boolean isCompletedTask(String url){
		DownloadTask dt = DownloadproviderHelper.getDownloadedTask(url);
		if(dt != null && dt.isDownloadFileExist())
			return true;
		return false;
	}

	/**
	 * Unlike the other queries, this one assumes getOngoingTaskList never returns null.
	 */
	public boolean hasOnGoingList() {
		boolean res = false;
		List<DownloadTask> ongoingList = DownloadproviderHelper.getOngoingTaskList();
		// A task counts when it is visible or is a start-on-Wi-Fi task, so hidden Wi-Fi-scheduled
		// downloads still report activity.
		if (!ongoingList.isEmpty()) {
			for (DownloadTask dt : ongoingList) {
				if (!dt.isHidden()) {
					res = true;
					break;
				}
				if (dt.isStartOnWifiTask()) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Returns on the first visible completed task; hidden ones are ignored.
	 */
	public boolean hasDownloadedTask(){
		List<DownloadTask> allList = DownloadproviderHelper.getDownloadedList();
		if(allList != null){
			for(DownloadTask task : allList){
				if(!task.isHidden())
				return true;
			}
		}
		return false;
	}
	/**
	 * Filters the helper's list in place by isHidden() == selfRequest and returns it; it may be
	 * null.
	 */
	public List<DownloadTask> getDownloadedTaskList(boolean selfRequest){
		List<DownloadTask> allList = DownloadproviderHelper.getDownloadedList();
		if(allList != null){
			Iterator<DownloadTask> iterator = allList.iterator();
			while(iterator.hasNext()){
				DownloadTask t = iterator.next();
				if(t.isHidden() != selfRequest){
					iterator.remove();
				}
			}		
		}
		return allList;
	}
	/**
	 * Exact, case-sensitive URL match against unfinished tasks; an empty URL is always false.
	 */
	public boolean isOnGoing(String url){
		if(TextUtils.isEmpty(url))
			return false;
		
		List<DownloadTask> allList = DownloadproviderHelper.getNotCompletedTaskList();
		if(allList != null){
			for(DownloadTask task : allList){
				if(task != null){
					if(url.equals(task.getTaskUrl()))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same scan as isOnGoing but returns the first matching unfinished task, or null.
	 */
	public DownloadTask getOnGoingTask(String url){
		DownloadTask res = null;
		if(TextUtils.isEmpty(url))
			return res;
		
		List<DownloadTask> allList = DownloadproviderHelper.getNotCompletedTaskList();
		if(allList != null){
			for(DownloadTask task : allList){
				if(task != null){
					if(url.equals(task.getTaskUrl()))
					{
						res = task;
						break;
					}
				}
			}
		}
		return res;
	}
	/**
	 * 获取下载中的非隐藏任务列表大小
	 * @param id 任务标志位掩码
	 * @return
	 */
	public int getNotCompletedTaskListSize(boolean isSelfRequest,int id){
		// Counts unfinished, non-hidden, non-predownload tasks whose flag shares at least one bit
		// with the mask id. Example: flag 0x5 and id 0x4 give 0x4 > 0, so the task counts; id 0x2
		// gives 0, so it does not.
		int res = 0;
		List<DownloadTask> allList = notCompletedTaskList(isSelfRequest);
		if(allList != null){
			for(DownloadTask task : allList){
				if(task != null && !task.isHidden() && !task.isPreDownload()){
					if((task.getFlag() & id) > 0)
						res ++;
				}
			}
		}
		return res;
	}
	/**
	 * First unfinished task whose file name equals name exactly; completed tasks are not searched.
	 */
	public DownloadTask getTaskByFileName(String name){
		DownloadTask res = null;
		if(TextUtils.isEmpty(name))
			return res;
		
		List<DownloadTask> allList = DownloadproviderHelper.getNotCompletedTaskList();
		if(allList != null){
			for(DownloadTask task : allList){
				if(task != null){
					if(name.equals(task.getFileName()))
					{
						res = task;
						break;
					}
				}
			}
		}
		return res;
	}
	/**
	 * True for a task in any state, completed or not.
	 */
	public boolean hasTask(String url){
		if(TextUtils.isEmpty(url))
			return false;
		return DownloadproviderHelper.getDownloadTask(url) != null;
	}
	/**
	 * Looks only among completed tasks, keyed by the skin name stored as annotation in
	 * startRealDownlodTask.
	 */
	public boolean hasTaskCompleted(String skinName) {
		if(TextUtils.isEmpty(skinName))
			return false;
		
		return DownloadproviderHelper.getDownloadedSkinTask(skinName) != null;
	}
	
	/**
	 * Only tasks flagged as paused by no Wi-Fi are resumed; tasks the user paused without that
	 * flag stay paused.
	 */
	void resumePausedTaskByNoWifi() {
		List<DownloadTask> ongoingList = DownloadproviderHelper.getNotCompletedTaskList();
		if (ongoingList != null) {
			for (DownloadTask dt : ongoingList) {
				// Hidden tasks qualify only if they are start-on-Wi-Fi or back-auto tasks.
				if (dt != null && (!dt.isHidden() || dt.isStartOnWifiTask() || dt.isBackAutoTask())) {
					if (dt.getIsPausdedByNoWifi()) {
						// The flag is cleared with persistence first, then resumeTask moves
						// statuses 4, 5 and 6 back to DT_ADDED.
						dt.setPausedByNoWifi(false, true);
						resumeTask(dt.getDownloadTaskId());
					}
				}
			}
		}
	}
	
	/**
	 * Collects tasks to pause and works out which tip to show: COMMON if any paused task is not an
	 * appointment task, APPOINT if all are, NO if none qualified. Example: an appointment task
	 * then a normal one gives COMMON; appointment tasks alone give APPOINT.
	 */
	public int pauseAllOngoingTask(){
		List<DownloadTask> ongoingList = new ArrayList<DownloadTask>();
		List<DownloadTask> allList = DownloadproviderHelper.getNotCompletedTaskList();
		int res = SHOW_TIPS_TYPE_NO;
		if (allList != null) {
			// Status 5 and 6 tasks are skipped, as are tasks whose 0x20 flag bit is set.
			for (DownloadTask dt : allList) {
				// 带 0x20 标志位的任务不在此处暂停
				if(dt != null && dt.getStatus() != 6
						&& dt.getStatus() != 5
						&& (dt.getFlag() & 0x20)!= 32){
					ongoingList.add(dt);
					if(!dt.isAppointmentTask())
						res = SHOW_TIPS_TYPE_COMMON;
					else{
						// APPOINT never overrides COMMON, so the result does not depend on list
						// order.
						if(res != SHOW_TIPS_TYPE_COMMON)
							res = SHOW_TIPS_TYPE_APPOINT;
					}
				}else{
					// Start-on-Wi-Fi tasks are paused even when excluded above, but they never
					// change the tip type.
					if (dt != null && dt.isStartOnWifiTask()) {
						ongoingList.add(dt);
					}					
				}
			}
		}
		
		// Each task is marked paused-by-no-Wi-Fi before being paused; that mark is what lets
		// resumePausedTaskByNoWifi pick it up on the next Wi-Fi switch.
		for (DownloadTask dt : ongoingList) {
			dt.setPausedByNoWifi(true, true);
			cancelTask(dt.getDownloadTaskId());
		}
		
		return res;
	}
	/**
	 * Returns the installer package name for the package in the intent, or null when the lookup
	 * fails or yields an empty string.
	 */
	public static String getInstallerExtra(Intent intent){
		String res = null;
		PackageManager myapp = MidPageController.sContext.getPackageManager();
		String pkgName = getPkgName(intent);
		try {
			// Reflection calls PackageManager.getInstallerPackageName; any exception, including an
			// unknown package, leaves res null.
			Object object = ReflectionUtils.invokeInstance(myapp, "getInstallerPackageName", new Class[] { String.class },
					pkgName);
			if (object != null)
				res = (String)object;
		} catch (Exception e) {

		}		
		if(TextUtils.isEmpty(res)){
			res = null;
		}
		return res;
	}
	/**
	 * Any failure, such as an intent with no data string or one shorter than the prefix, returns
	 * null.
	 */
	public static String getPkgName(Intent intent){
		String res = null;
		try {
			res = intent.getDataString().substring(PREFIX_LENGTH);
		} catch (Exception e) {

		}
		return res;
	}
	
	/**
	 * Marks the APK task for the installed package as installed, persisting the flag, and fires an
	 * ext event so observers see the change.
	 */
	void updateInstalledTaskAndDeleteApk(Intent intent){
		String pkgName = getPkgName(intent);
		
		if(!TextUtils.isEmpty(pkgName)){
			DownloadTask existTask = DownloadproviderHelper.getApkDownloadTask(pkgName);
			if(existTask != null){
				existTask.setInstalled(true, true);
				existTask.fireExtEvent();
			}
		}
	}
	
	/**
	 * Runs only when MttLoader reports that download data can be sent. Visible tasks are paused
	 * unless in status 3 or 5, then inserted as one batch into the external provider.
	 */
	public void addDownloadTaskToQB(Context context) {
		if (MttLoader.isSupportingDownloadDataSend(context)) {
			TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB69);
			List<DownloadTask> allList = DownloadManager.getAllTaskList(false);
			Iterator<DownloadTask> iterator = allList.iterator();
			while(iterator.hasNext()){
				DownloadTask downloadTask = iterator.next();
				// The status is changed on the task objects before they are converted, so the
				// exported rows carry the paused status.
				if(downloadTask.getStatus() != 3 && downloadTask.getStatus() != 5 ){
					downloadTask.setStatus(DownloadTask.DT_PAUSE);
				}
			}
			// An IllegalArgumentException from the batch is swallowed, leaving local tasks paused
			// but not exported.
			try{
				addTaskBatch(context, allList);
			}catch(IllegalArgumentException e){	
			}
		}
	}
	/**
	 * Builds one insert per task, all into the same URI ending in the fixed segment "tbs". It
	 * returns the provider's results, or null on RemoteException or OperationApplicationException.
	 */
	private static ContentProviderResult[] addTaskBatch(Context context, List<DownloadTask> toAdd){
		final String TASK_RANDOM_KEY = "tbs";

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Iterator<DownloadTask> iterator = toAdd.iterator();
		while(iterator.hasNext()){
			DownloadTask dt = iterator.next();
			ContentValues values = com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools.downloadTast2ContentValues(dt);
			String random = TASK_RANDOM_KEY;
			final Uri uri = Uri.withAppendedPath(Uri.parse("content://" + QB_DOWBLOAD_PROVIDER_AUTHORITIES + "/"
					+ QB_DOWNLOAD_TABLE_NAME), random);
			operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());	
		}
		ContentProviderResult[] results = null;
		try {				
			results = context.getContentResolver().applyBatch(QB_DOWBLOAD_PROVIDER_AUTHORITIES, operations);					
		} catch (RemoteException | OperationApplicationException e) {
			results = null;
		}		
		return results;
	}
	
	/**
	 * Runs on the main thread. Package installs are handled inline, while connectivity work moves
	 * to a new thread because pausing tasks touches the provider.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// 应用安装
				String pkgName = intent.getDataString();// package:**
				// Only this exact package string triggers the export, and only when MttLoader also
				// confirms the browser is installed.
				if ("package:com.tencent.mtt".equals(pkgName)) {
					boolean isInbrowser = MttLoader.isBrowserInstalled(MidPageController.sContext);
					if (isInbrowser ) {
						addDownloadTaskToQB(MidPageController.sContext);
					}
				}
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {// 网络切换
				try {
					// A new thread per broadcast; the OutOfMemoryError catch covers failure to
					// create the thread, in which case this change is ignored.
					new Thread() {
						@Override
						public void run() {
							// Checks are ordered: no network, then 2G/3G, then Wi-Fi. Both
							// non-Wi-Fi cases pause tasks, and only Wi-Fi resumes those paused by
							// this handler.
							synchronized (mNetChangeLock) {
								if (!Apn.isNetworkAvailable()) {
									int res = pauseAllOngoingTask();
									if (res != SHOW_TIPS_TYPE_NO) {
										MttToaster.show("当前网络不可用，已经帮您暂停下载中的任务",Toast.LENGTH_SHORT);
										if(mDownloadView != null)
											mDownloadView.doUpdateDownload();
									}

								} else if (Apn.is3GOr2GMode()) {
									int res = pauseAllOngoingTask();
									if (res != SHOW_TIPS_TYPE_NO) {
										MttToaster.show("当前处于移动数据网络，已帮您暂停下载",Toast.LENGTH_SHORT);
										if(mDownloadView != null)
											mDownloadView.doUpdateDownload();
									}

								} else if(Apn.isWifiMode()){
									resumePausedTaskByNoWifi();
								}
							}
						}
					}.start();
				} catch (OutOfMemoryError e) {
				}
			}
		}
	}
	/**
	 * Engine events are forwarded to the URL-keyed dispatcher, so UI observers never register with
	 * the engine directly.
	 */
	@Override
	public void onTaskCreated(Task task) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskCreated(task);
	}

	@Override
	public void onTaskStarted(Task task) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskStarted(task);
	}

	@Override
	public void onTaskProgress(Task task) {
		// Progress is forwarded only while the provider reports status 1 or 2; updates arriving
		// after a pause or finish are dropped.
		byte status = DownloadproviderHelper.getDownloadTaskStatus(((DownloadTask) task).getDownloadTaskId());
		if (status == 2 || status == 1) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskProgress(task);
		}
	}

	/**
	 * Handles each finished download in this order: statistic, optional SD-card copy, async
	 * upload, APK inspection and opening, media scan, and finally forwarding to observers.
	 */
	@Override
	public void onTaskCompleted(Task task) {
		TBSStatManager.getInstance().userBehaviorStatistics("AWTQB09"); 
		final DownloadTask dt = (DownloadTask) task;
		// The "id" column is removed before insertion into the SD-card database.
		if(PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()){
			ContentValues values = com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools.downloadTast2ContentValues(dt);
			values.remove("id");
			QBDownloadProvider.DownloadDBHelper.getInstance().insertToSDCardDB("download", values);
		}
    	//MTT_UPLOAD_DOWNLOAD
        new Thread() {
			@Override
			public void run() {
                // Runs off the calling thread, with true passed as the isWifiOpen argument.
                uploadToBeacon(dt, dt.getErrorCode(), true, false,  false);
			}
		}.start();		

		// For APKs, install state and icon are resolved on another thread, while the package name
		// is read from the archive here and set on the task without persisting.
		if (DLFileUtils.isApkType(dt.getFileName())) {
			getInstallStateAndLogoIcon(dt);
			//check thirdapp
			ArrayList<String> checkRes = new ArrayList<String>();

			try {
				String filePath = dt.getFileFolderPath() + "/" + dt.getFileName();
				if (!TextUtils.isEmpty(filePath)) {
					PackageInfo thirdPackageInfo = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(filePath,
							PackageManager.GET_ACTIVITIES);
					if (thirdPackageInfo != null) {
						String packageName = (TextUtils.isEmpty(thirdPackageInfo.packageName) ? "nullPkgName" : thirdPackageInfo.packageName);
						String taskUrl = (TextUtils.isEmpty(dt.getTaskUrl()) ? "nullUrl" : dt.getTaskUrl());
						checkRes.add(packageName);
						checkRes.add(taskUrl);
						dt.setPackageName(packageName, false);
					}
				}
			} catch (Exception e) {
			}
		}
		

		// The downloaded APK is opened with the shared context right after completion.
		if (DLFileUtils.isApkType(dt.getFileName())) {
			TBSStatManager.getInstance().userBehaviorStatistics("AWTQB10"); 
			DLFileUtils.openFile(new File(dt.getFileFolderPath() + File.separator + dt.getFileName()), MidPageController.sContext);
		}
		// 通知媒体库扫描下载完成的文件
		Uri uri = Uri.parse("file://" + dt.getFileFolderPath() + "/" + dt.getFileName());
		MidPageController.sContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		// Observers are notified last, after package name and install-state work has started.
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskCompleted(task);
	}

	/**
	 * Only failures with status 5 are handled; other statuses are neither probed nor forwarded.
	 */
	@Override
	public void onTaskFailed(Task task) {
		if (task.mStatus == 5) {
			DownloadTask dt = (DownloadTask) task;
			
			// A copy of the task is handed to the detection thread, so its upload reads the values
			// present at failure time.
			DownloadTask dtUpload = new DownloadTask(dt);			
			startDetectThread(dtUpload);
			BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskFailed(task);
		}
	}
	
	
	/**
	 * Probes connectivity with a HEAD request on a new thread, then uploads the failure statistic
	 * with true for a 200 response and false otherwise.
	 */
	void startDetectThread(DownloadTask dt) {
		
		final DownloadTask dtf = dt;
		
    	try{
    		new Thread(){
				@Override
				public void run() {
					int nStatusCode = 0;
	        		Requester httpRequester = null;
	        		// If no requester is available, nothing is uploaded for this failure.
	        		httpRequester = RequesterFactory.getRequester(0x01, 0);
	        		if(httpRequester != null){
	        			// 30 second read timeout. Any exception or error leaves the code at 0,
	        			// which reports false, and the requester is closed in every case.
	        			httpRequester.setReadTimeout(30*1000);
	        			MttRequest mtReq = new MttRequest();
	        			mtReq.setUrl("http://info.example");
	        			mtReq.setMethod(MttRequest.METHOD_HEAD);
	        			try {
							nStatusCode = httpRequester.execute(mtReq).getStatusCode();
	        			} catch (Exception err) {	        				
	        			} catch (Error err){
	        				
	        			} finally{
	        				if(httpRequester != null)
	        					httpRequester.close();
	        			}	        		
	        		
	        			boolean res = nStatusCode == 200 ? true : false;
	    				uploadToBeacon(dtf, dtf.getErrorCode(), res, false, false);
	        		}
				}    			
    		}.start();
    	}catch (OutOfMemoryError e) {
		}
	}
	
	/**
	 * Ext events, such as the installed flag set in updateInstalledTaskAndDeleteApk, are forwarded
	 * unchanged.
	 */
	@Override
	public void onTaskExtEvent(Task task) {		
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskExtEvent(task);
	}
	
	/**
	 * Runs on a new thread. It parses the archive, sets version name and install state, extracts
	 * and saves the app icon, then reports an MD5 of the file's tail segment through a WUP
	 * request.
	 */
	public void getInstallStateAndLogoIcon(DownloadTask task) {
			new Thread() {
					@Override
					public void run() {
					Bitmap bitmap = null;
					String filePath = task.getFileFolderPath() + "/" + task.getFileName();					
					PackageInfo packageInfo = null;
					
	                try {
	                	packageInfo = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(filePath,
		                    		PackageManager.GET_ACTIVITIES);
	                } catch (Error e) {                	
					}
	                if(packageInfo != null){
						task.setVersionName(packageInfo.versionName, false);		                	
	                }
	                // Called even when parsing failed; checkInstallState then returns without
	                // changes.
	                checkInstallState(packageInfo, MidPageController.sContext, task);					
					if (packageInfo != null) {
					try {
						// PackageManager loads an uninstalled archive's icon from these directory
						// fields, so they are pointed at the downloaded file before
						// getApplicationIcon.
						packageInfo.applicationInfo.sourceDir = filePath;
						packageInfo.applicationInfo.publicSourceDir = filePath;
						Drawable icon = MidPageController.sContext.getPackageManager().getApplicationIcon(
							packageInfo.applicationInfo);
						// Only BitmapDrawable icons are saved; other drawable types leave bitmap
						// null and no icon is written.
						if (icon instanceof BitmapDrawable) {
							BitmapDrawable d = (BitmapDrawable) icon;
							bitmap = d.getBitmap();
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
					if (bitmap != null) {
						APKIconTaskHelper.saveAPKIcon(bitmap, task.getFileName(), task.getFileFolderPath());
					}
					}
					
					//获取文件末尾一段字节的MD5值并上报
					if(packageInfo != null){
						File file = new File(filePath);
						if (file.exists()) {
							// The reported segment is the last mSegmentSize bytes of the file,
							// read from offset length - size.
							int size = ApkPkgNameDetector.getInstance().mSegmentSize;
							DistReqHeader header = new DistReqHeader();
							byte[] lastFourKBytes = FileUtils.read(filePath, file.length() - size, size);
	                        byte[] digestOfMessage = Md5Utils.getMD5(lastFourKBytes);
	                        String lastFourKMd5 = ByteUtils.byteToHexString(digestOfMessage);
							ApkInfoReportReq req = new ApkInfoReportReq();
							req.header = header;
							req.packageName = packageInfo.packageName;
							req.versionCode = packageInfo.versionCode;
							req.segmentSize = size;
							req.segmentMd5 = lastFourKMd5;
							WUPRequest wupReq = new WUPRequest("appdistribution", "reportApkInfo");
							wupReq.setEncodeName("UTF-8");
							wupReq.put("req", req);
							wupReq.setNeedEncrypt(true);
							boolean result = WUPTaskProxy.send(wupReq);
						}
					}
					}
				}.start();

	}
	/**
	 * Sets the installed flag to true only when the package is installed, the version codes match
	 * (when the downloaded code is positive), and SignatureUtil.checkSignature does not return 0.
	 * A null package info leaves the task unchanged.
	 */
	void checkInstallState(PackageInfo downloadedInfo, Context mContext, DownloadTask task) {
		if (downloadedInfo != null) {
			task.setPackageName(downloadedInfo.packageName, false);
		} else {
			return;
		}	
		int downloadedVersionCode = downloadedInfo.versionCode;
		boolean existedPackage = true;
		PackageManager pkgManager = mContext.getPackageManager();
		PackageInfo existingPackageInfo = null;
		try {
			// A missing package makes getPackageInfo throw, which marks it as not installed.
			existingPackageInfo = pkgManager.getPackageInfo(downloadedInfo.packageName, 0);
		} catch (Exception e) {
			existedPackage = false;
		}
		// A downloaded versionCode of 0 or less skips the version comparison. Example: downloaded
		// 5 and installed 4 gives not installed.
		if (existedPackage && downloadedVersionCode > 0) {
			if (downloadedVersionCode != existingPackageInfo.versionCode) {
				existedPackage = false;
			}
		}
		if (existedPackage) {
			int checkRes =SignatureUtil.checkSignature(downloadedInfo, mContext);
			if (checkRes == 0) {
				existedPackage = false;
			}
		}
		task.setInstalled(existedPackage, true);			
	}
	
	/**
	 * Builds one statistic map for the task and sends it under MTT_UPLOAD_DOWNLOAD; tasks for
	 * which isXunleiTask() is true are skipped.
	 */
	void uploadToBeacon(DownloadTask mDts, int reason, 
			boolean isWifiOpen, boolean isProgressGrowth, boolean isCancel) {
		if(mDts.isXunleiTask())
			return;
		String key = DownloadManager.MTT_UPLOAD_DOWNLOAD;
		
		synchronized (mUploadLock) {
			HashMap<String, String> maps = new HashMap<String, String>();
			
			// download_final_flag is 0 for status 5, 1 for status 3 (completed) and 2 for any
			// other status.
			if (mDts.getStatus() == 5) {
				maps.put("download_final_flag", "0");
			} else if (mDts.getStatus() == 3) {
				maps.put("download_final_flag", "1");
			} else {
				maps.put("download_final_flag", "2");
			}
			maps.put("download_url", mDts.getTaskUrl());
			maps.put("apn_type", Integer.toString(Apn.getUploadApn()));

			// For APK files the package name comes from parsing the archive when possible,
			// otherwise from the task.
			if(mDts.isApkFile()){//apk包使用下载器解析
				PackageInfo info = null;
				info = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(mDts.getFileFolderPath()+File.separator+mDts.getFileName(), 
	                		PackageManager.GET_ACTIVITIES);
				if(info != null){
					maps.put("package_name", info.packageName);
				}else{
					maps.put("package_name", mDts.getPackageName());
				}
			}
			else
				maps.put("package_name", mDts.getPackageName());
			// real_use_url falls back to the task URL when the downloader's data URL is empty.
			maps.put("real_use_url",	TextUtils.isEmpty(mDts.getDownloaderDownloadDataUrl())?mDts.getTaskUrl():mDts.getDownloaderDownloadDataUrl());
			maps.put("channel_type", "" + mDts.getDownloadApkType());
			maps.put("file_name", mDts.getFileName());
			maps.put("refer", mDts.getReferer());			
			maps.put("ext", FileUtils.getFileExt(mDts.getFileName()));
			if(mDts.isApkFile()){
				PackageInfo info = null;
				info = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(mDts.getFileFolderPath()+File.separator+mDts.getFileName(), 
	                    		PackageManager.GET_ACTIVITIES);
				if(info != null)
					maps.put("package_name", info.packageName);
			}

			Set<String> set = maps.keySet();
			for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
				String string = iterator.next();
			}				

			// Sent while still holding mUploadLock, so two uploads never build or send their maps
			// at the same time.
			TBSStatManager.getInstance().statCommonData(key, maps);
		}
	}
	
	/**
	 * Lazily created singleton holding one dispatcher that routes task events to observers by task
	 * URL.
	 */
	public static class BusinessDownloadEventManager {
		static BusinessDownloadEventManager mInstance = null;
		/**
		 * Created with the manager, so downloadEventTaskObserver() always returns the same
		 * non-null dispatcher.
		 */
		BusinessDownloadEventTaskObserver mDownloadEventTaskObserver = new BusinessDownloadEventTaskObserver();
		//储存不需要下载URL的observer
		final String DEFAULE_URL = "defaule_url";
		
		BusinessDownloadEventManager() {
		}
		
		/**
		 * Synchronized on the class, so concurrent first calls share one instance.
		 */
		public static synchronized BusinessDownloadEventManager getInstance() {
			if (mInstance == null) {
				mInstance = new BusinessDownloadEventManager();
			}
			return mInstance;
		}		
		
		public BusinessDownloadEventTaskObserver downloadEventTaskObserver(){
			return mDownloadEventTaskObserver;
		}
		
		/**
		 * Observers without a URL go under the default key, which the dispatcher uses only when no
		 * exact-URL bucket exists.
		 */
		public void addTaskObserver(TaskObserver observer) {
			mDownloadEventTaskObserver.addTaskObserver(DEFAULE_URL, observer);
		}

		public void addTaskObserver(String taskUrl, TaskObserver observer) {
			mDownloadEventTaskObserver.addTaskObserver(taskUrl, observer);
		}
		public void removeTaskObserver(TaskObserver observer) {
			mDownloadEventTaskObserver.removeTaskObserver(observer);
		}
		
		/**
		 * Maps each task URL (or the default key) to a synchronized observer list. Every event
		 * goes to the exact-URL bucket if one exists, and only otherwise to the default bucket.
		 */
		public class BusinessDownloadEventTaskObserver implements TaskObserver{
			/**
			 * ConcurrentHashMap rejects null keys, so every registered taskUrl must be non-null.
			 */
			ConcurrentHashMap<String,List<TaskObserver>> mDownloadTaskIdTaskMapObserver = new ConcurrentHashMap<String,List<TaskObserver>>();

			/**
			 * The map lock makes the check-then-create step atomic, so two callers cannot create
			 * two lists for one URL. An observer already in the URL's list (by equals) is not
			 * added twice.
			 */
			public void addTaskObserver(String taskUrl, TaskObserver observer) {
				synchronized (mDownloadTaskIdTaskMapObserver) {
					if(mDownloadTaskIdTaskMapObserver.containsKey(taskUrl)){
						List<TaskObserver> observerList = mDownloadTaskIdTaskMapObserver.get(taskUrl);
						synchronized (observerList) {
							if(!observerList.contains(observer)){
								observerList.add(observer);
							}
						}
					}else{
						// Lists are synchronized wrappers, but iteration still needs the explicit
						// synchronized blocks used throughout this class.
						List<TaskObserver> observerList = Collections.synchronizedList(new ArrayList<TaskObserver>());
						observerList.add(observer);
						mDownloadTaskIdTaskMapObserver.put(taskUrl, observerList);
					}
				}
			}
			
			/**
			 * Compares by identity, removes every occurrence, and deletes a URL bucket as soon as
			 * it becomes empty, so later events for that URL fall through to the default bucket.
			 */
			public void removeTaskObserver(TaskObserver observer) {
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	List<TaskObserver>observerList = entry.getValue();
		        	synchronized (observerList) {
			        	Iterator<TaskObserver> listIter = observerList.iterator();
						while (listIter.hasNext()) {
							if (observer == listIter.next()) {
								listIter.remove();
								if (observerList.isEmpty()) {
									mapIter.remove();
								}
							}
						}					
					}
		          }
			}		
			
			/**
			 * Finds the bucket whose key equals the task URL and calls every observer in it. When
			 * no bucket matches, including when the URL is null, the default bucket is used.
			 */
			@Override
			public void onTaskCreated(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	// At most one bucket can match because map keys are unique; the loop stops at
		        	// the first match.
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskCreated(task);
							}
						}
		        		break;
		        	}
		         }
		        // Default observers are skipped whenever a URL-specific bucket exists, so they do
		        // not see every task.
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskCreated(task);
							}
			        	}		        		
		        	}
		        }				
			}

			/**
			 * Same routing as onTaskCreated, delivering onTaskStarted.
			 */
			@Override
			public void onTaskStarted(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskStarted(task);
							}
						}
		        		break;
		        	}
		         }
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskStarted(task);
							}
			        	}		        		
		        	}
		        }
			}

			/**
			 * Same routing as onTaskCreated; called only for statuses 1 and 2 because of the
			 * filter in the outer onTaskProgress.
			 */
			@Override
			public void onTaskProgress(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskProgress(task);
							}
						}
		        		break;
		        	}
		         }
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskProgress(task);
							}
			        	}		        		
		        	}
		        }				
			}

			/**
			 * Same routing as onTaskCreated. It runs after the outer manager has finished its
			 * completion work.
			 */
			@Override
			public void onTaskCompleted(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskCompleted(task);
							}
						}
		        		break;
		        	}
		         }
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskCompleted(task);
							}
			        	}		        		
		        	}
		        }				
			}

			/**
			 * Same routing as onTaskCreated; the outer manager forwards only status-5 failures
			 * here.
			 */
			@Override
			public void onTaskFailed(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskFailed(task);
							}
						}
		        		break;
		        	}
		         }
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskFailed(task);
							}
			        	}		        		
		        	}
		        }				
			}

			/**
			 * Same routing as onTaskCreated, delivering onTaskExtEvent.
			 */
			@Override
			public void onTaskExtEvent(Task task) {
				boolean found = false;
				String taskurl = ((DownloadTask) task).getTaskUrl();
				Iterator<Map.Entry<String, List<TaskObserver>>> mapIter = mDownloadTaskIdTaskMapObserver.entrySet().iterator();  
		        while(mapIter.hasNext()){  
		        	Map.Entry<String, List<TaskObserver>> entry = mapIter.next();  
		        	String url = entry.getKey();
		        	if(url.equals(taskurl)){
		        		found = true;
			        	List<TaskObserver>observerList = entry.getValue();
			        	synchronized (observerList) {
			        		Iterator<TaskObserver> listIter = observerList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskExtEvent(task);
							}
						}
		        		break;
		        	}
		         }
		        if(!found){
		        	List<TaskObserver>defaultList = mDownloadTaskIdTaskMapObserver.get(DEFAULE_URL);
		        	if(defaultList != null){
			        	synchronized (defaultList) {
			        		Iterator<TaskObserver> listIter = defaultList.iterator();  
							while (listIter.hasNext()) {							

								TaskObserver observer = listIter.next();
								observer.onTaskExtEvent(task);
							}
			        	}		        		
		        	}
		        }				
			}
		}	
	}	
	/**
	 * Builds and shows a blocking dialog whose action button opens, installs or downloads the
	 * browser, depending on its state when clicked. The dialog is returned already shown.
	 */
	public TBSBlockDialog updateQBInMidpage(Context context, String title, String desc, String act, Drawable banner,
			boolean is3GFooter, final String statKeyInstalling, final String statKeyInstalled, final String statKeyClick, final Bundle report){
		final TBSBlockDialog blockDialog = new TBSBlockDialog(context, TESResources.getResourceContext());
		// Title and description use a limit argument of 3 and are set only when non-empty, as are
		// banner and action text.
		if (!TextUtils.isEmpty(title)){
			blockDialog.setTitle(title, 3);
		}
		if (banner != null){
			blockDialog.setBanner(banner);
		}

		if (!TextUtils.isEmpty(desc)){
			blockDialog.setDesc(desc, 3);
		}

		// The mobile-data footer appears only when the caller asks for it and the device is
		// connected but not on Wi-Fi.
		if (is3GFooter && Apn.isNetworkConnected() && !Apn.isWifiMode()) {
			blockDialog.setFooter("当前处于移动数据网络");
		}

		if (!TextUtils.isEmpty(act)){
			blockDialog.setAct(act);
		}
		
		// State is checked at click time, not when the dialog is built, so an install or download
		// finished meanwhile is taken into account.
		blockDialog.setActClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(statKeyClick)){
					TBSStatManager.getInstance().userBehaviorStatistics(statKeyClick);
				}

				// Installed browser: close the dialog and launch it.
				PackageInfo pkgInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt",MidPageController.sContext,0);
				if(pkgInfo != null){
					blockDialog.dismiss();
					MidPageController.getInstance().callQBActivity(MidPageController.sContext);
				} else if (QBDownloadManager.getInstance().isQBDownloaded()){
					blockDialog.dismiss();
					try {
						QBDownloadManager.getInstance().installDownloadFile(MidPageController.sContext, statKeyInstalling, statKeyInstalled, MidPageController.mMidPage.getMyDialog(), report);
					} catch (NullPointerException e) {
					}
				}else {  //直接下载
					// Neither installed nor downloaded: start the download without dismissing the
					// dialog; null pointers are swallowed as above.
					try{
						QBDownloadManager.getInstance().startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, MidPageController.mMidPage.getMyDialog(), report);
					} catch (NullPointerException e) {
						
					}
				}
			}
		});
		
		// Falls back to the dialog's default mode when mMidPage is null.
		try {
			blockDialog.setIsDayMode(MidPageController.mMidPage.isDayMode());
		} catch (NullPointerException e) {
			
		}
		
		blockDialog.show();
		return blockDialog;		
	}	
	
}
