/*
 * Reads and writes rows of the download table through the DownloadDBHelper singleton. Every read
 * goes through queryList, which builds a new DownloadTask from each row, and queryOne keeps the
 * newest match. addTask inserts a row and registers the task with the task manager;
 * deleteTaskBatch marks rows with the DT_FAILED or DT_CANCELD status, which the not-deleting
 * queries exclude, then wakes QBDownloadService. Each WHERE string's placeholders are filled from
 * a matching array of DownloadTask status constants, so a count or order mismatch changes the
 * query.
 */
package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download store's queries and writes, over QBDownloadProvider.DownloadDBHelper's table
 * "download". Every read makes new task objects from the rows (snapshots).
 */
public class DownloadproviderHelper {
	static final String TABLE = "download";
	static final String ORDER_NEWEST = "createdate DESC, id DESC";
	static final String ORDER_OLDEST = "id ASC";

	/**
	 * DT_CANCELD and DT_FAILED are the statuses deleteTaskBatch marks rows with, so these two
	 * placeholders take notDeletingArgs.
	 */
	static final String WHERE_NOT_DELETING = "status NOT IN (?,?)";
	static final String WHERE_STATUS = "status=?";
	/**
	 * Three placeholders, filled by notCompletedArgs in its order.
	 */
	static final String WHERE_NOT_STATUS_NOT_DELETING = "status NOT IN (?,?,?)";

	static String[] notDeletingArgs() {
		return new String[]{String.valueOf(DownloadTask.DT_CANCELD), String.valueOf(DownloadTask.DT_FAILED)};
	}

	static String[] notCompletedArgs() {
		return new String[]{String.valueOf(DownloadTask.DT_SUCCESS), String.valueOf(DownloadTask.DT_CANCELD),
				String.valueOf(DownloadTask.DT_FAILED)};
	}

	static QBDownloadProvider.DownloadDBHelper db() {
		return QBDownloadProvider.DownloadDBHelper.getInstance();
	}

	/**
	 * Any error during the query is swallowed; rows read before it stay in the list, the cursor is
	 * closed, and the result is never null.
	 */
	static List<DownloadTask> queryList(String selection, String[] args, String orderBy) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor c = null;
		try {
			c = db().query(TABLE, null, selection, args, orderBy);
			if (c != null) {
				while (c.moveToNext()) {
					list.add(new DownloadTask(MidPageController.sContext, DLConvertTools.cursor2ContentValues(c)));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	static DownloadTask queryOne(String selection, String[] args) {
		// Newest by createdate, with id breaking ties; null when nothing matches.
		List<DownloadTask> list = queryList(selection, args, ORDER_NEWEST);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Adds the task's row and gives the task its id; returns the id, or -1.
	 */
	public static int addTask(DownloadTask task) {
		if (task == null) {
			return -1;
		}
		DownloadTaskManager manager = DownloadTask.sDownloadTaskManager;
		// All addTask calls lock the same object while a manager exists, falling back to the class
		// object when there is none.
		Object lock = manager != null ? manager : DownloadproviderHelper.class;
		synchronized (lock) {
			ContentValues cv = DLConvertTools.downloadTast2ContentValues(task);
			// Dropped so that the store assigns the id.
			cv.remove("id");
			int id = db().addTask(cv);
			// The task gets its id and is registered only when the insert worked.
			if (id != -1) {
				task.onAddedToStore(id);
				if (manager != null) {
					manager.registerTask(task);
				}
			}
			return id;
		}
	}

	/**
	 * Marks the tasks for deletion (with their files when deleteFile) in one transaction; the
	 * scheduler deletes them. toDelete gets the files that go, editedFiles their paths.
	 */
	public static ContentProviderResult[] deleteTaskBatch(ArrayList<Integer> ids, boolean deleteFile,
														  ArrayList<File> toDelete, ArrayList<String> editedFiles) {
		if (ids == null) {
			return new ContentProviderResult[0];
		}
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		ContentProviderResult[] results = new ContentProviderResult[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			Integer id = ids.get(i);
			// Null ids and ids with no row get a result count of 0 and no write; results stay
			// parallel to ids by index.
			DownloadTask task = id == null ? null : getDownloadTask(id.intValue());
			results[i] = new ContentProviderResult(task == null ? 0 : 1);
			if (task == null) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			// Both statuses are excluded by WHERE_NOT_DELETING and included in getOpTaskList, so
			// the scheduler finds the marked rows.
			cv.put("status", deleteFile ? DownloadTask.DT_FAILED : DownloadTask.DT_CANCELD);
			cvs.add(cv);
			File file = new File(task.getFileFolderPath(), task.getFileName());
			if (deleteFile && toDelete != null) {
				toDelete.add(file);
			}
			if (editedFiles != null) {
				editedFiles.add(file.getAbsolutePath());
			}
		}
		// With no matching row there is no database write and the service is not woken.
		if (!cvs.isEmpty()) {
			db().deleteTaskBatch(cvs);
			if (QBDownloadService.mQBDownloadService != null) {
				QBDownloadService.mQBDownloadService.update();
			}
		}
		return results;
	}

	public static List<DownloadTask> getAllDownloadList() {
		return queryList(WHERE_NOT_DELETING, notDeletingArgs(), ORDER_NEWEST);
	}

	public static List<DownloadTask> getAllDownloadListWithDeleting() {
		// Every row, marked ones included, oldest first.
		return queryList(null, null, ORDER_OLDEST);
	}

	public static List<DownloadTask> getDownloadedList() {
		return queryList(WHERE_STATUS, new String[]{String.valueOf(DownloadTask.DT_SUCCESS)}, ORDER_NEWEST);
	}

	public static List<DownloadTask> getNotCompletedTaskList() {
		return queryList(WHERE_NOT_STATUS_NOT_DELETING, notCompletedArgs(), ORDER_NEWEST);
	}

	/**
	 * Unfinished tasks; hidden ones only when includeHidden.
	 */
	public static List<DownloadTask> getNotCompletedTaskList(boolean includeHidden) {
		// Hidden tasks are filtered out in memory after the query.
		List<DownloadTask> list = getNotCompletedTaskList();
		if (!includeHidden) {
			List<DownloadTask> shown = new ArrayList<DownloadTask>();
			for (DownloadTask task : list) {
				if (!task.isHidden()) {
					shown.add(task);
				}
			}
			list = shown;
		}
		return list;
	}

	/**
	 * Tasks waiting or running.
	 */
	public static List<DownloadTask> getOngoingTaskList() {
		return queryList("status IN (?,?,?,?)", new String[]{String.valueOf(DownloadTask.DT_ADDED),
				String.valueOf(DownloadTask.DT_CREATED), String.valueOf(DownloadTask.DT_RUNNING),
				String.valueOf(DownloadTask.DT_BACK_AUTO_RUNNING)}, ORDER_NEWEST);
	}

	/**
	 * Tasks the scheduler has to act on: a status that is a command, or a stored operation. Oldest
	 * first, so waiting tasks start in the order they were added. Never null.
	 */
	public static List<DownloadTask> getOpTaskList() {
		// Nine placeholders: eight statuses and "" for the operations test, so a row with null or
		// empty download_operations matches only by status.
		return queryList("status IN (?,?,?,?,?,?,?,?) OR (download_operations IS NOT NULL AND download_operations<>?)",
				new String[]{String.valueOf(DownloadTask.DT_ADDED), String.valueOf(DownloadTask.DT_AUTO_PAUSED),
						String.valueOf(DownloadTask.DT_COMMAND), String.valueOf(DownloadTask.DT_CANCELD),
						String.valueOf(DownloadTask.DT_FAILED), String.valueOf(DownloadTask.DT_REMOVE_FOR_RELOAD),
						String.valueOf(DownloadTask.DT_PAUSE), String.valueOf(DownloadTask.DT_BACK_AUTO_RUNNING), ""},
				ORDER_OLDEST);
	}

	public static DownloadTask getDownloadTask(int id) {
		return queryOne(QBDownloadProvider.WHERE_ID, new String[]{String.valueOf(id)});
	}

	/**
	 * The task with this url that is not being deleted.
	 */
	public static DownloadTask getDownloadTask(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Arguments follow the order of the clauses: the url for WHERE_URL first, then the two
		// statuses.
		return queryOne(QBDownloadProvider.WHERE_URL + " AND " + WHERE_NOT_DELETING,
				new String[]{url, String.valueOf(DownloadTask.DT_CANCELD), String.valueOf(DownloadTask.DT_FAILED)});
	}

	public static DownloadTask getDownloadedTask(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return queryOne(QBDownloadProvider.WHERE_URL + " AND " + WHERE_STATUS,
				new String[]{url, String.valueOf(DownloadTask.DT_SUCCESS)});
	}

	public static DownloadTask getNotCompletedDownloadTask(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The three completed statuses follow the url, one per placeholder.
		String[] notCompleted = notCompletedArgs();
		return queryOne(QBDownloadProvider.WHERE_URL + " AND " + WHERE_NOT_STATUS_NOT_DELETING,
				new String[]{url, notCompleted[0], notCompleted[1], notCompleted[2]});
	}

	public static DownloadTask getApkDownloadTask(String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return null;
		}
		return queryOne(QBDownloadProvider.WHERE_PKG_NAME + " AND " + WHERE_NOT_DELETING,
				new String[]{pkg, String.valueOf(DownloadTask.DT_CANCELD), String.valueOf(DownloadTask.DT_FAILED)});
	}

	public static DownloadTask getDownloadedSkinTask(String skin) {
		if (TextUtils.isEmpty(skin)) {
			return null;
		}
		return queryOne(QBDownloadProvider.WHERE_SKIN_ANME + " AND " + WHERE_STATUS,
				new String[]{skin, String.valueOf(DownloadTask.DT_SUCCESS)});
	}

	/**
	 * Updates the row whose id the values carry; notify tells the scheduler.
	 */
	public static int updateTask(ContentValues values, boolean notify) {
		// Values without an id update nothing and return 0.
		if (values == null || values.getAsInteger("id") == null) {
			return 0;
		}
		return db().updateTask(values, values.getAsInteger("id"), notify);
	}

	/**
	 * Writes the whole row of the task.
	 */
	public static int updateTask(DownloadTask task) {
		// A task whose id is -1 has no row to update, so nothing is written.
		if (task == null || task.getDownloadTaskId() == -1) {
			return 0;
		}
		// Written with notify false, so the scheduler is not told.
		return updateTask(DLConvertTools.downloadTast2ContentValues(task), false);
	}

	/**
	 * The stored status of the task, or -1 when there is no such task.
	 */
	public static byte getDownloadTaskStatus(int id) {
		// Stays -1 when no row matches or the query fails; a stored status is narrowed to a byte.
		byte status = -1;
		Cursor c = null;
		try {
			c = db().query(TABLE, new String[]{"status"}, QBDownloadProvider.WHERE_ID, new String[]{String.valueOf(id)}, null);
			if (c != null && c.moveToFirst()) {
				status = (byte) c.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * One speed sample (downloaded size now) for the task.
	 */
	public static void accumulateSpeedData(int id, long downloadedSize) {
		// Passes the sample on to the provider's speed data source.
		QBDownloadProvider.DownloadSpeedDataSource.accumulateSpeedData(id, downloadedSize);
	}
}
