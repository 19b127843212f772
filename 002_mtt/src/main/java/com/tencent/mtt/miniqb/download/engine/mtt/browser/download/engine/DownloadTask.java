/*
 * Runs a download as a set of sections fetched in parallel by downloaders. doRun starts one
 * detecting downloader for a new task, or one downloader per unfinished section of a resumed task.
 * The detector's first answer goes to firstSectionComeBack, which sizes and may split the file.
 * Downloader events then pass through downloaderFireEvent to the finish and failure handlers,
 * which end in onAllSectionsFinished, onDownloaderFailed or stopDownload. mSections, mDownloaders
 * and mPendingValues each have their own lock. mStopped and mCompleted, changed under the task's
 * own lock, let only one of these ending paths run per run.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One download: its row in the task store, its sections and, while it runs, its downloaders.
 * Objects read from the store are snapshots; a status set on them is written to the store and the
 * scheduler acts on it. The object the task manager runs is the live one: its downloaders report to
 * it, it writes progress to the store and fires the task events.
 * Setters with a trailing boolean write to the store at once when it is true; otherwise the value is
 * written with the next write of this task.
 */
public class DownloadTask extends Task implements TaskObserver {

	/** Waiting to run; the scheduler starts it. */
	public static final byte DT_ADDED = 0;
	/**
	 * DT_CREATED and DT_RUNNING are the running states. Speed is sampled and reported only in
	 * them, and setStatus consults the store for a waiting command only when one of them is set.
	 */
	public static final byte DT_CREATED = 1;
	public static final byte DT_RUNNING = 2;
	public static final byte DT_SUCCESS = 3;
	/** Paused by the service (no network, mobile data at start-up); resumable. */
	public static final byte DT_AUTO_PAUSED = 4;
	/** A downloader failed for good. */
	static final byte DT_ERROR = 5;
	public static final byte DT_PAUSED = 6;
	public static final byte DT_COMMAND = 7;
	/** Command: delete the task, keep the file. */
	public static final byte DT_CANCELD = 8;
	/** Command: delete the task and its file. */
	public static final byte DT_FAILED = 9;
	/** Command: drop the data and download again. */
	public static final byte DT_REMOVE_FOR_RELOAD = 10;
	/** Command: pause. */
	public static final byte DT_PAUSE = 11;
	/** Command: bring a task running in the background to the foreground. */
	public static final byte DT_BACK_AUTO_RUNNING = 12;

	/**
	 * Bits of mFlag (the "flag" column), each tested by one of the is-getters below; FLAG_POST
	 * sits far above the others.
	 */
	static final int FLAG_HIDDEN = 0x01;
	static final int FLAG_PRE_DOWNLOAD = 0x02;
	static final int FLAG_APPOINTMENT = 0x04;
	static final int FLAG_BACK_AUTO = 0x08;
	static final int FLAG_START_ON_WIFI = 0x10;
	static final int FLAG_RUN_RIGHT_NOW = 0x20;
	static final int FLAG_XUNLEI = 0x40;
	static final int FLAG_POST = 0x20000;

	/**
	 * Bits of mExtFlag (the "ext_flag" column); setExtFlag changes one bit and queues the whole
	 * new value for the store.
	 */
	static final int EXT_AUTO_INSTALL = 0x01;
	static final int EXT_CREATE_FIRST = 0x02;
	static final int EXT_SHOW_TOAST = 0x04;
	static final int EXT_FILESIZE_REAL = 0x08;
	static final int EXT_INSTALLED = 0x10;
	static final int EXT_PAUSED_NO_WIFI = 0x20;
	static final int EXT_RANGE_NOT_SUPPORTED = 0x40;

	/**
	 * The store row has three sets of section columns, so no task keeps more than three sections.
	 * firstSectionComeBack splits files of at least MIN_SPLIT_SIZE (1 MiB) into two and of at
	 * least four times that into three. MAX_RECONNECT_TIMES bounds the reconnects of each section.
	 */
	static final int MAX_SECTION_COUNT = 3;
	static final long MIN_SPLIT_SIZE = 1024 * 1024;
	static final int MAX_RECONNECT_TIMES = 5;

	/** "bytes start-end/total" */
	public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes\\s+(\\d+)\\s*-\\s*(\\d+)\\s*/\\s*(\\d+)");

	/**
	 * Told onTaskStopped when a run completes or fails; while null those calls are skipped.
	 */
	public static DownloadTaskManager sDownloadTaskManager = null;

	/**
	 * -1 until the store assigns an id; saveProgress and flushValues write nothing while it is -1.
	 */
	public int mTaskId = -1;
	public boolean mFlagChanged = false;
	public DownloadOperations mDownloadOps = new DownloadOperations();

	Context mContext;
	String mUrl;
	String mFileName;
	String mFileFolderPath;
	String mReferer;
	String mETag;
	String mAnnotation;
	String mAnnotationExt;
	String mIconUrl;
	String mPackageName;
	String mVersionName;
	String mCookie;
	String mChannel;
	String mChannelPkgName;
	/**
	 * Set to each retry url by retryWithNewUrl and written as extend_3 with every saveProgress.
	 */
	volatile String mDownloaderDownloadDataUrl;
	long mTotalSize;
	long mDownloadedSize;
	long mCreateTime;
	long mDoneTime;
	long mCostTime;
	long mSaveFlowSize;
	boolean mSupportResume;
	int mFlag;
	int mExtFlag;
	int mErrorCode;
	int mDownloadApkType;
	ArrayList<String> mRetryUrls = new ArrayList<String>();
	/**
	 * Position of the next retry url; it is not stored, so a task read back from the store retries
	 * from the first url again.
	 */
	int mRetryUrlIndex = 0;
	byte[] mPostData;
	volatile boolean mForground = true;

	/**
	 * Lock this list for every access; sections are shared between the schedule thread, downloader
	 * threads and the writer.
	 */
	final ArrayList<DownloadSection> mSections = new ArrayList<DownloadSection>();
	/**
	 * Keyed by downloader id; an event from a downloader no longer in the map is dropped by
	 * downloaderFireEvent.
	 */
	final HashMap<Integer, HttpDownloader> mDownloaders = new HashMap<Integer, HttpDownloader>();
	final HashMap<Integer, String> mDivideRunPos = new HashMap<Integer, String>();
	/** Columns set without writing, written with the next write. */
	final ContentValues mPendingValues = new ContentValues();

	/**
	 * Set only by doRun; copies and tasks read from the store stay not live, so cancel and
	 * setStatus treat them as snapshots.
	 */
	boolean mIsLive = false;
	/**
	 * Set once a run ends by completion, failure or stop, after which progress and downloader
	 * events are ignored.
	 */
	volatile boolean mStopped = false;
	/** Set by the writer when a write of this run failed: the file misses data. */
	volatile boolean mWriteFailed = false;
	/**
	 * With mStopped this lets onAllSectionsFinished run once, and tells stopDownload that a run
	 * already completed.
	 */
	boolean mCompleted = false;
	boolean mStartFired = false;
	/**
	 * Time of the last progress fire, used to throttle addDownloadedSize.
	 */
	long mLastFireTime = 0;
	/**
	 * Start of the current run; onAllSectionsFinished turns it into mCostTime.
	 */
	long mStartTime = 0;

	/**
	 * A stored task operation: 1 renames the file to mValue, 2 retries with a new url.
	 */
	public static class DownloadOperations {
		public int mOperationCmd = 0;
		public String mValue = null;

		public void init(int cmd, String value) {
			mOperationCmd = cmd;
			mValue = value;
		}

		public void clear() {
			mOperationCmd = 0;
			mValue = null;
		}

		/**
		 * Stored form is "cmd|value", for example cmd 1 with "a.apk" gives "1|a.apk". Command 0
		 * gives an empty string, so a cleared operation takes no room.
		 */
		public String objectToDatabase() {
			if (mOperationCmd == 0) {
				return "";
			}
			return mOperationCmd + "|" + (mValue == null ? "" : mValue);
		}

		/**
		 * Splits at the first bar only, so a value may itself contain bars. "2" alone gives
		 * command 2 with a null value, and a non-numeric command clears everything.
		 */
		public void databaseToObject(String data) {
			clear();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			int split = data.indexOf('|');
			try {
				if (split < 0) {
					mOperationCmd = Integer.parseInt(data);
				} else {
					mOperationCmd = Integer.parseInt(data.substring(0, split));
					mValue = data.substring(split + 1);
				}
			} catch (NumberFormatException e) {
				clear();
			}
		}
	}

	/**
	 * Binds a running task to the task manager's worker list.
	 */
	public static class Worker {
		final DownloadTask mTask;

		Worker(DownloadTask task) {
			mTask = task;
		}

		/**
		 * Matches by the task's current id, so a worker still finds its task after the store
		 * assigns the id.
		 */
		public boolean isWorkerForTask(int id) {
			return mTask.getDownloadTaskId() == id;
		}

		public DownloadTask getTask() {
			return mTask;
		}
	}

	/**
	 * An empty folder means the default download folder; restoreConfig reads the task's .cfg file
	 * into it.
	 */
	public DownloadTask(Context context, int id, String url, String fileName, String folder, long downloadedSize,
						long totalSize, boolean supportResume, String referer, int flag, boolean restoreConfig) {
		super();
		mContext = context;
		mTaskId = id;
		mUrl = url;
		mFileName = fileName;
		// The default folder is found only with a context; with neither a folder nor a context the
		// path stays null.
		if (TextUtils.isEmpty(folder) && context != null) {
			File dir = DLMttFileUtils.getQQBrowserDownloadDir(context);
			folder = dir == null ? null : dir.getAbsolutePath();
		}
		mFileFolderPath = folder;
		mDownloadedSize = downloadedSize;
		mTotalSize = totalSize;
		mSupportResume = supportResume;
		mReferer = referer;
		mFlag = flag;
		// Set directly rather than through setStatus, so constructing a task writes nothing to the
		// store.
		mStatus = DT_ADDED;
		// Done last because the cfg file is found from the folder and file name set above, and
		// because restoring is skipped for a succeeded status.
		if (restoreConfig) {
			restoreConfigData();
		}
	}

	public DownloadTask(DownloadTask other) {
		super();
		copyFrom(other);
		// A copy is a snapshot: it never runs downloaders, and cancel on it only changes its
		// in-memory status.
		mIsLive = false;
	}

	/**
	 * A task read from a store row (column names of QBDownloadProvider's table).
	 */
	public DownloadTask(Context context, ContentValues row) {
		super();
		mContext = context;
		loadFromContentValues(row);
	}

	/**
	 * Sections are rebuilt from the source's current end and written length. The copy counts only
	 * bytes already on disk as received, while mDownloadedSize keeps the source's received total.
	 * The retry index is not copied and starts again at 0.
	 */
	void copyFrom(DownloadTask other) {
		mContext = other.mContext;
		mTaskId = other.mTaskId;
		mFlagChanged = other.mFlagChanged;
		mDownloadOps.init(other.mDownloadOps.mOperationCmd, other.mDownloadOps.mValue);
		mUrl = other.mUrl;
		mFileName = other.mFileName;
		mFileFolderPath = other.mFileFolderPath;
		mReferer = other.mReferer;
		mETag = other.mETag;
		mAnnotation = other.mAnnotation;
		mAnnotationExt = other.mAnnotationExt;
		mIconUrl = other.mIconUrl;
		mPackageName = other.mPackageName;
		mVersionName = other.mVersionName;
		mCookie = other.mCookie;
		mChannel = other.mChannel;
		mChannelPkgName = other.mChannelPkgName;
		mDownloaderDownloadDataUrl = other.mDownloaderDownloadDataUrl;
		mTotalSize = other.mTotalSize;
		mDownloadedSize = other.getDownloadedSize();
		mCreateTime = other.mCreateTime;
		mDoneTime = other.mDoneTime;
		mCostTime = other.mCostTime;
		mSaveFlowSize = other.mSaveFlowSize;
		mSupportResume = other.mSupportResume;
		mFlag = other.mFlag;
		mExtFlag = other.mExtFlag;
		mErrorCode = other.mErrorCode;
		mDownloadApkType = other.mDownloadApkType;
		mRetryUrls = new ArrayList<String>(other.mRetryUrls);
		mPostData = other.mPostData;
		mForground = other.mForground;
		mStatus = other.mStatus;
		synchronized (mSections) {
			mSections.clear();
			synchronized (other.mSections) {
				for (DownloadSection s : other.mSections) {
					// The copy's section is built with the write length as both its downloaded and
					// written length.
					mSections.add(new DownloadSection(this, s.mCurrentIndex, s.mStartPos, s.mCurrentEndPos, s.mWriteLen));
				}
			}
		}
	}

	// ------------------------------------------------------------------ store row

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// Without an id the column is left out so the store can assign one.
		if (mTaskId != -1) {
			cv.put("id", mTaskId);
		}
		cv.put("url", mUrl);
		cv.put("filename", mFileName);
		cv.put("filefolderpath", mFileFolderPath);
		cv.put("totalsize", mTotalSize);
		long downloaded = getDownloadedSize();
		cv.put("downloadsize", downloaded);
		// Both size columns get the same value; loadFromContentValues reads "downloadedsize" back.
		cv.put("downloadedsize", downloaded);
		cv.put("status", mStatus);
		cv.put("supportresume", mSupportResume ? 1 : 0);
		cv.put("createdate", mCreateTime);
		cv.put("donedate", mDoneTime);
		cv.put("referer", mReferer == null ? "" : mReferer);
		cv.put("flag", mFlag);
		cv.put("costtime", mCostTime);
		cv.put("etag", mETag);
		cv.put("annotation", mAnnotation);
		cv.put("annotationext", mAnnotationExt);
		cv.put("extend_1", mPackageName);
		cv.put("extend_2", mIconUrl);
		cv.put("extend_3", mDownloaderDownloadDataUrl);
		cv.put("extend_4", mCookie);
		cv.put("extend_5", mChannel);
		cv.put("extend_7", mChannelPkgName);
		cv.put("extend_8", mDownloadApkType);
		// Retry urls are joined with newlines; loadFromContentValues splits them again and drops
		// empty parts.
		cv.put("extend_9", TextUtils.join("\n", mRetryUrls));
		cv.put("versionname", mVersionName);
		cv.put("second_extend_1", mErrorCode);
		cv.put("second_extend_2", mSaveFlowSize);
		cv.put("ext_flag", mExtFlag);
		cv.put("download_operations", mDownloadOps.objectToDatabase());
		putSectionValues(cv);
		return cv;
	}

	/**
	 * Column numbers are 1-based (startpos1 to startpos3). Slots beyond the list are reset to
	 * start 0, end -1 and written 0. So a task with two sections leaves no stale third section,
	 * and a reload finds only real ones.
	 */
	void putSectionValues(ContentValues cv) {
		synchronized (mSections) {
			cv.put("threadnum", mSections.size());
			for (int i = 0; i < MAX_SECTION_COUNT; i++) {
				if (i < mSections.size()) {
					DownloadSection s = mSections.get(i);
					// Positions are stored as strings; longValue parses them back from either
					// strings or numbers.
					cv.put("startpos" + (i + 1), String.valueOf(s.mStartPos));
					cv.put("endpos" + (i + 1), String.valueOf(s.mCurrentEndPos));
					cv.put("writepos" + (i + 1), String.valueOf(s.mWriteLen));
				} else {
					cv.put("startpos" + (i + 1), "0");
					cv.put("endpos" + (i + 1), "-1");
					cv.put("writepos" + (i + 1), "0");
				}
			}
		}
	}

	void loadFromContentValues(ContentValues row) {
		mTaskId = intValue(row, "id", -1);
		mUrl = row.getAsString("url");
		mFileName = row.getAsString("filename");
		mFileFolderPath = row.getAsString("filefolderpath");
		mTotalSize = longValue(row, "totalsize", 0);
		mDownloadedSize = longValue(row, "downloadedsize", 0);
		// A missing status reads as DT_ADDED and a missing supportresume as 1, so an incomplete
		// row is treated as a new resumable task.
		mStatus = (byte) intValue(row, "status", DT_ADDED);
		mSupportResume = intValue(row, "supportresume", 1) != 0;
		mCreateTime = longValue(row, "createdate", 0);
		mDoneTime = longValue(row, "donedate", 0);
		mReferer = row.getAsString("referer");
		mFlag = intValue(row, "flag", 0);
		mCostTime = longValue(row, "costtime", 0);
		mETag = row.getAsString("etag");
		mAnnotation = row.getAsString("annotation");
		mAnnotationExt = row.getAsString("annotationext");
		mPackageName = textValue(row, "extend_1");
		mIconUrl = textValue(row, "extend_2");
		mDownloaderDownloadDataUrl = textValue(row, "extend_3");
		mCookie = textValue(row, "extend_4");
		mChannel = textValue(row, "extend_5");
		mChannelPkgName = textValue(row, "extend_7");
		mDownloadApkType = intValue(row, "extend_8", 0);
		mRetryUrls = new ArrayList<String>();
		String retry = textValue(row, "extend_9");
		if (!TextUtils.isEmpty(retry)) {
			for (String u : retry.split("\n")) {
				if (!TextUtils.isEmpty(u)) {
					mRetryUrls.add(u);
				}
			}
		}
		mVersionName = textValue(row, "versionname");
		mErrorCode = intValue(row, "second_extend_1", 0);
		mSaveFlowSize = longValue(row, "second_extend_2", 0);
		mExtFlag = intValue(row, "ext_flag", 0);
		mDownloadOps.databaseToObject(row.getAsString("download_operations"));
		synchronized (mSections) {
			mSections.clear();
			int count = intValue(row, "threadnum", 0);
			// threadnum is capped at MAX_SECTION_COUNT; each section gets its list position as
			// index and resumes from its write position.
			for (int i = 0; i < count && i < MAX_SECTION_COUNT; i++) {
				long start = longValue(row, "startpos" + (i + 1), 0);
				long end = longValue(row, "endpos" + (i + 1), -1);
				long write = longValue(row, "writepos" + (i + 1), 0);
				mSections.add(new DownloadSection(this, i, start, end, write));
			}
		}
	}

	/** Text columns with an integer default read back "0" when never set. */
	static String textValue(ContentValues row, String key) {
		String value = row.getAsString(key);
		// "-1" is treated like "0", so a stored text of exactly "0" or "-1" reads back as null.
		if (value == null || "0".equals(value) || "-1".equals(value)) {
			return null;
		}
		return value;
	}

	static int intValue(ContentValues row, String key, int def) {
		try {
			Object o = row.get(key);
			if (o == null) {
				return def;
			}
			// Parsing the string form accepts both numbers and numeric strings, for example " 42 "
			// gives 42. Anything unparsable gives the default, and the cast keeps only the low 32
			// bits of a larger value.
			return (int) Long.parseLong(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	static long longValue(ContentValues row, String key, long def) {
		try {
			Object o = row.get(key);
			if (o == null) {
				return def;
			}
			return Long.parseLong(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Stores one column, now or with the next write.
	 */
	void saveValue(String key, Object value, boolean now) {
		// Values are kept in typed form where ContentValues has a matching put; anything else is
		// stored as its toString.
		synchronized (mPendingValues) {
			if (value == null) {
				mPendingValues.putNull(key);
			} else if (value instanceof String) {
				mPendingValues.put(key, (String) value);
			} else if (value instanceof Integer) {
				mPendingValues.put(key, (Integer) value);
			} else if (value instanceof Long) {
				mPendingValues.put(key, (Long) value);
			} else if (value instanceof Byte) {
				mPendingValues.put(key, (Byte) value);
			} else {
				mPendingValues.put(key, value.toString());
			}
		}
		if (now) {
			flushValues(false);
		}
	}

	/**
	 * The pending values are copied and cleared under the lock, then written outside it. Values
	 * queued during the write wait for the next one. While there is no id they simply stay queued.
	 */
	void flushValues(boolean notify) {
		if (mTaskId == -1) {
			return;
		}
		ContentValues cv;
		synchronized (mPendingValues) {
			if (mPendingValues.size() == 0) {
				return;
			}
			cv = new ContentValues(mPendingValues);
			mPendingValues.clear();
		}
		cv.put("id", mTaskId);
		DownloadproviderHelper.updateTask(cv, notify);
	}

	/**
	 * Called once the store gave the task its id: the whole row was written.
	 */
	public void onAddedToStore(int id) {
		mTaskId = id;
		// Pending values are dropped because the full row written on insert already holds them.
		synchronized (mPendingValues) {
			mPendingValues.clear();
		}
	}

	// ------------------------------------------------------------------ getters and setters

	public int getDownloadTaskId() {
		return mTaskId;
	}

	public void setDownloadTaskId(int id) {
		mTaskId = id;
	}

	@Override
	public String getTaskUrl() {
		return mUrl;
	}

	public String getOriginalUrl() {
		return mUrl;
	}

	public String getDownloadUrl() {
		return mUrl;
	}

	public String getDownloaderDownloadDataUrl() {
		return mDownloaderDownloadDataUrl;
	}

	public void setDownloaderDownloadDataUrl(String url) {
		mDownloaderDownloadDataUrl = url;
		saveValue("extend_3", url, false);
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String name, boolean save) {
		mFileName = name;
		saveValue("filename", name, save);
	}

	public String getFileFolderPath() {
		return mFileFolderPath;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Sums each section's received bytes, capped at the section's length. For example, a section 0
	 * to 99 that received 120 counts as 100. With no sections the stored size is returned.
	 */
	public long getDownloadedSize() {
		synchronized (mSections) {
			if (mSections.isEmpty()) {
				return mDownloadedSize;
			}
			long size = 0;
			for (DownloadSection s : mSections) {
				long len = s.mDownloadLen;
				if (s.mCurrentEndPos != -1 && len > s.mCurrentEndPos - s.mStartPos + 1) {
					len = s.mCurrentEndPos - s.mStartPos + 1;
				}
				size += len;
			}
			return size;
		}
	}

	/**
	 * Reported by the downloaders as bytes arrive; fires progress at most once per FIRE_THREHOLD ms.
	 */
	public void addDownloadedSize(int id, long len) {
		// Nothing is reported once the run has stopped. Calls within FIRE_THREHOLD ms of the last
		// fire only arrive. Otherwise the task writes its progress and tells observers.
		if (mStopped) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mLastFireTime >= HttpDownloader.FIRE_THREHOLD) {
			mLastFireTime = now;
			saveProgress();
			DownloadEventManager.getInstance().onTaskProgress(this);
		}
	}

	/**
	 * Bytes per second over the last samples the store keeps; 0 when not running.
	 */
	public long getSpeed() {
		// The speed row's columns 1 and 2 hold the oldest size and time. The newest sample is in 5
		// and 6, or in 3 and 4 when 5 and 6 are empty. For example, 1000 bytes at 10000 ms and
		// 301000 at 13000 ms give 300000 * 1000 / 3000 = 100000 bytes per second. A time that did
		// not advance or a size that shrank gives 0 and avoids dividing by zero.
		if (mStatus != DT_RUNNING && mStatus != DT_CREATED) {
			return 0;
		}
		Cursor c = QBDownloadProvider.DownloadSpeedDataSource.getSpeedData(mTaskId);
		long speed = 0;
		try {
			if (c != null && c.moveToFirst()) {
				if (!c.isNull(1) && !c.isNull(2)) {
					long size1 = c.getLong(1);
					long time1 = c.getLong(2);
					long sizeN = size1;
					long timeN = time1;
					if (!c.isNull(5) && !c.isNull(6)) {
						sizeN = c.getLong(5);
						timeN = c.getLong(6);
					} else if (!c.isNull(3) && !c.isNull(4)) {
						sizeN = c.getLong(3);
						timeN = c.getLong(4);
					}
					if (timeN > time1 && sizeN >= size1) {
						speed = (sizeN - size1) * 1000 / (timeN - time1);
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return speed;
	}

	@Override
	public byte getStatus() {
		return mStatus;
	}

	/**
	 * Writes the status (and whatever is pending) to the store and tells the scheduler. A running
	 * task does not overwrite a command (pause, delete, reload) that waits in the store.
	 */
	@Override
	public void setStatus(byte status) {
		if (mPendingValues == null) {
			// called from the base constructor, before this object's fields exist
			mStatus = status;
			return;
		}
		// Only a live task entering a running state reads the store. If a command waits there, the
		// status changes in memory only, so the command stays for the scheduler.
		if (mIsLive && mTaskId != -1 && (status == DT_CREATED || status == DT_RUNNING)) {
			byte stored = DownloadproviderHelper.getDownloadTaskStatus(mTaskId);
			if (isCommandStatus(stored)) {
				mStatus = status;
				return;
			}
		}
		mStatus = status;
		if (mTaskId != -1) {
			// The status goes out together with anything else queued, with notify set so the
			// store's listeners hear of the change.
			saveValue("status", Byte.valueOf(status), false);
			flushValues(true);
		}
	}

	/**
	 * Statuses 8 to 12 are commands; DT_COMMAND (7) itself is not among them.
	 */
	static boolean isCommandStatus(byte status) {
		return status == DT_CANCELD || status == DT_FAILED || status == DT_REMOVE_FOR_RELOAD
				|| status == DT_PAUSE || status == DT_BACK_AUTO_RUNNING;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long time, boolean save) {
		mCreateTime = time;
		saveValue("createdate", time, save);
	}

	public int getFlag() {
		return mFlag;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getReferer() {
		return mReferer;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public boolean isPostTask() {
		return (mFlag & FLAG_POST) != 0;
	}

	public String getETag() {
		return mETag;
	}

	public void setETag(String etag, boolean save) {
		mETag = etag;
		saveValue("etag", etag, save);
	}

	public boolean getIsSupportResume() {
		return mSupportResume;
	}

	public boolean isRangeNotSupported() {
		return (mExtFlag & EXT_RANGE_NOT_SUPPORTED) != 0;
	}

	public void setRangeNotSupported(boolean notSupported) {
		setExtFlag(EXT_RANGE_NOT_SUPPORTED, notSupported, false);
	}

	/**
	 * Sets or clears one bit and queues the whole flag word, so bits changed earlier without
	 * saving go out too.
	 */
	void setExtFlag(int bit, boolean on, boolean save) {
		if (on) {
			mExtFlag |= bit;
		} else {
			mExtFlag &= ~bit;
		}
		saveValue("ext_flag", mExtFlag, save);
	}

	public boolean canRetry() {
		// True while unused retry urls remain; each retry consumes one.
		return mRetryUrls != null && mRetryUrlIndex < mRetryUrls.size();
	}

	/**
	 * Moves on to the next retry url and restarts the unfinished sections from where they are.
	 */
	public synchronized void retryWithNewUrl() {
		// Synchronized on the task, so concurrent failures cannot take the same url twice.
		if (!canRetry()) {
			return;
		}
		String url = mRetryUrls.get(mRetryUrlIndex++);
		setDownloaderDownloadDataUrl(url);
		// Only a running task restarts its downloaders; a snapshot just stores the new url.
		if (mIsLive && !mStopped) {
			restartDownloaders();
		}
	}

	public void setRetryUrls(ArrayList<String> urls) {
		// The list is copied and the index reset, so the new urls are tried from the first.
		mRetryUrls = urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
		mRetryUrlIndex = 0;
		saveValue("extend_9", TextUtils.join("\n", mRetryUrls), false);
	}

	public void addDivideRunPos(int downloaderId, String pos) {
		synchronized (mDivideRunPos) {
			mDivideRunPos.put(downloaderId, pos);
		}
	}

	public boolean isFileExist() {
		if (TextUtils.isEmpty(mFileFolderPath) || TextUtils.isEmpty(mFileName)) {
			return false;
		}
		return new File(mFileFolderPath, mFileName).exists();
	}

	public boolean isDownloadFileExist() {
		return mStatus == DT_SUCCESS && isFileExist();
	}

	public boolean isApkFile() {
		return DLFileUtils.isApkType(mFileName);
	}

	public boolean isHidden() {
		return (mFlag & FLAG_HIDDEN) != 0;
	}

	public boolean isForground() {
		return mForground;
	}

	public void setForground(boolean forground) {
		// Each current downloader is asked to refresh its thread priority from the new value.
		mForground = forground;
		synchronized (mDownloaders) {
			for (HttpDownloader d : mDownloaders.values()) {
				d.refreshThreadPriority();
			}
		}
	}

	public boolean isPreDownload() {
		return (mFlag & FLAG_PRE_DOWNLOAD) != 0;
	}

	public boolean isAppointmentTask() {
		return (mFlag & FLAG_APPOINTMENT) != 0;
	}

	public boolean isBackAutoTask() {
		return (mFlag & FLAG_BACK_AUTO) != 0;
	}

	public boolean isStartOnWifiTask() {
		return (mFlag & FLAG_START_ON_WIFI) != 0;
	}

	public boolean isXunleiTask() {
		return (mFlag & FLAG_XUNLEI) != 0;
	}

	public boolean getTaskRunRightNow() {
		return (mFlag & FLAG_RUN_RIGHT_NOW) != 0;
	}

	public boolean getIsPausdedByNoWifi() {
		return (mExtFlag & EXT_PAUSED_NO_WIFI) != 0;
	}

	public void setPausedByNoWifi(boolean paused, boolean save) {
		setExtFlag(EXT_PAUSED_NO_WIFI, paused, save);
	}

	public String getAnnotation() {
		return mAnnotation;
	}

	public void setAnnotation(String annotation, boolean save) {
		mAnnotation = annotation;
		saveValue("annotation", annotation, save);
	}

	public void setAnnotationExt(String annotationExt, boolean save) {
		mAnnotationExt = annotationExt;
		saveValue("annotationext", annotationExt, save);
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String url) {
		mIconUrl = url;
		// Written at once when the task already has an id, otherwise kept for the row written on
		// insert.
		saveValue("extend_2", url, mTaskId != -1);
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String name, boolean save) {
		mPackageName = name;
		saveValue("extend_1", name, save);
	}

	public void setVersionName(String name, boolean save) {
		mVersionName = name;
		saveValue("versionname", name, save);
	}

	public void setInstalled(boolean installed, boolean save) {
		setExtFlag(EXT_INSTALLED, installed, save);
	}

	public int getDownloadApkType() {
		return mDownloadApkType;
	}

	public void setDownloadApkType(int type) {
		mDownloadApkType = type;
		saveValue("extend_8", type, false);
	}

	public void setSaveFlowSize(long size, boolean save) {
		mSaveFlowSize = size;
		saveValue("second_extend_2", size, save);
	}

	public void setCookie(String cookie, boolean save) {
		mCookie = cookie;
		saveValue("extend_4", cookie, save);
	}

	public void setChannel(String channel, boolean save) {
		mChannel = channel;
		saveValue("extend_5", channel, save);
	}

	public void setChannelPkgName(String name, boolean save) {
		mChannelPkgName = name;
		saveValue("extend_7", name, save);
	}

	public void setExtFlagAutoInstall(boolean on) {
		setExtFlagAutoInstall(on, false);
	}

	public void setExtFlagAutoInstall(boolean on, boolean save) {
		setExtFlag(EXT_AUTO_INSTALL, on, save);
	}

	public void setExtFlagCreateFirst(boolean on, boolean save) {
		setExtFlag(EXT_CREATE_FIRST, on, save);
	}

	public void setExtFlagShowToast(boolean on, boolean save) {
		setExtFlag(EXT_SHOW_TOAST, on, save);
	}

	public void setExtFlagFileSizeReal(boolean on, boolean save) {
		setExtFlag(EXT_FILESIZE_REAL, on, save);
	}

	/**
	 * Renames the task's file (and its .cfg file) in its folder and takes the new name.
	 */
	public void rename(String newName) {
		if (TextUtils.isEmpty(newName)) {
			return;
		}
		// The old cfg file is found before mFileName changes, since getCfgFile builds its name
		// from the file name. The new name is not written to the store here.
		File oldCfg = getCfgFile();
		if (!TextUtils.isEmpty(mFileFolderPath) && !TextUtils.isEmpty(mFileName)) {
			File oldFile = new File(mFileFolderPath, mFileName);
			File newFile = new File(mFileFolderPath, newName);
			// Nothing is moved when the file is missing or the name is unchanged; the task takes
			// the new name either way.
			if (oldFile.exists() && !oldFile.equals(newFile)) {
				oldFile.renameTo(newFile);
			}
		}
		mFileName = newName;
		if (oldCfg != null && oldCfg.exists()) {
			oldCfg.renameTo(getCfgFile());
		}
	}

	public void fireExtEvent() {
		DownloadEventManager.getInstance().onTaskExtEvent(this);
	}

	// ------------------------------------------------------------------ config file

	File getCfgFile() {
		if (TextUtils.isEmpty(mFileFolderPath) || TextUtils.isEmpty(mFileName)) {
			return null;
		}
		// For example "a.apk" in folder d gives "d/.a.apk.cfg", a hidden file beside the download.
		return new File(mFileFolderPath, "." + mFileName + ".cfg");
	}

	/**
	 * Keeps the sections' write positions beside the file, so a task whose row lags behind the
	 * file (the row is written once a second) resumes from what is really on disk.
	 */
	void saveConfigData() {
		File cfg = getCfgFile();
		if (cfg == null) {
			return;
		}
		Properties p = new Properties();
		p.setProperty("totalsize", String.valueOf(mTotalSize));
		if (mETag != null) {
			p.setProperty("etag", mETag);
		}
		synchronized (mSections) {
			p.setProperty("threadnum", String.valueOf(mSections.size()));
			for (int i = 0; i < mSections.size(); i++) {
				DownloadSection s = mSections.get(i);
				// Property keys are 0-based (startpos0), unlike the 1-based store columns.
				p.setProperty("startpos" + i, String.valueOf(s.mStartPos));
				p.setProperty("endpos" + i, String.valueOf(s.mCurrentEndPos));
				p.setProperty("writepos" + i, String.valueOf(s.mWriteLen));
			}
		}
		FileOutputStream out = null;
		boolean ok = false;
		try {
			out = new FileOutputStream(cfg);
			p.store(out, null);
			ok = true;
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		// A file that was not fully written or closed is removed, so restoreConfigData never reads
		// a partial one.
		if (!ok) {
			cfg.delete();
		}
	}

	/**
	 * Reads the .cfg file of an unfinished task into its sections. A task whose file is gone starts
	 * over from the first byte.
	 */
	public void restoreConfigData() {
		if (mStatus == DT_SUCCESS) {
			return;
		}
		// No file means no data on disk, so stored sections would point at bytes that are not
		// there; the task starts from zero.
		if (!isFileExist()) {
			synchronized (mSections) {
				mSections.clear();
			}
			mDownloadedSize = 0;
			return;
		}
		File cfg = getCfgFile();
		if (cfg == null || !cfg.exists()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(cfg);
			p.load(in);
			int count = Integer.parseInt(p.getProperty("threadnum", "0"));
			// Sections are built in a separate list first. A cfg file that fails to parse leaves
			// the current sections, size and ETag as they were.
			ArrayList<DownloadSection> sections = new ArrayList<DownloadSection>();
			for (int i = 0; i < count && i < MAX_SECTION_COUNT; i++) {
				sections.add(new DownloadSection(this, i, Long.parseLong(p.getProperty("startpos" + i, "0")),
						Long.parseLong(p.getProperty("endpos" + i, "-1")), Long.parseLong(p.getProperty("writepos" + i, "0"))));
			}
			// A missing totalsize keeps the size the task already had.
			long total = Long.parseLong(p.getProperty("totalsize", String.valueOf(mTotalSize)));
			synchronized (mSections) {
				mSections.clear();
				mSections.addAll(sections);
			}
			mTotalSize = total;
			if (p.getProperty("etag") != null) {
				mETag = p.getProperty("etag");
			}
			// The received size is recomputed from the restored sections, whose received length
			// equals their written length.
			mDownloadedSize = getDownloadedSize();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void deleteCfgFile() {
		File cfg = getCfgFile();
		if (cfg != null && cfg.exists()) {
			cfg.delete();
		}
	}

	/**
	 * Drops the received data: no sections, nothing downloaded.
	 */
	void resetData() {
		// Also clears the ETag, data url and range bit, so the next run detects the file again
		// from scratch.
		synchronized (mSections) {
			mSections.clear();
		}
		mDownloadedSize = 0;
		mETag = null;
		mDownloaderDownloadDataUrl = null;
		mExtFlag &= ~EXT_RANGE_NOT_SUPPORTED;
	}

	// ------------------------------------------------------------------ running

	/**
	 * Starts the downloaders of the unfinished sections (one detecting downloader for a new task).
	 * Runs on the schedule thread; the downloaders run on their own threads.
	 */
	@Override
	public void doRun() {
		mIsLive = true;
		mStopped = false;
		mWriteFailed = false;
		mCompleted = false;
		mStartFired = false;
		mStartTime = System.currentTimeMillis();
		// The writer is opened for this task before any downloader can hand it buffers.
		HttpFileWriter.getInstance().openTask(mTaskId);
		// Command 1 asks for a rename; it is applied before the file is looked up, so the run uses
		// the new name.
		if (mDownloadOps.mOperationCmd == 1 && !TextUtils.isEmpty(mDownloadOps.mValue)) {
			// a rename asked for while the task did not run
			rename(mDownloadOps.mValue);
			mDownloadOps.clear();
			// Only queued here; the next progress write stores the new name and the cleared
			// operation.
			saveValue("filename", mFileName, false);
			saveValue("download_operations", "", false);
		}
		File dir = new File(mFileFolderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, mFileName);
		// A missing file drops the stored sections, so a new empty file is downloaded from byte 0.
		if (!file.exists()) {
			resetData();
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		synchronized (mDownloaders) {
			// Downloaders of an earlier run are forgotten, so their late events fail the identity
			// check in downloaderFireEvent.
			mDownloaders.clear();
		}
		boolean fresh;
		synchronized (mSections) {
			fresh = mSections.isEmpty();
			if (fresh) {
				// A new task gets one section from byte 0 with open end (-1); firstSectionComeBack
				// gives it an end once the size is known.
				mSections.add(new DownloadSection(this, 0, 0, -1, 0));
			}
		}
		if (fresh) {
			// The detector is created with index 0, the key firstSectionComeBack uses to find it
			// in mDownloaders.
			HttpDownloader downloader = HttpDownloader.createDownloader(this, mSections.get(0), 0);
			downloader.mIsDetectDownloader = true;
			downloader.setIsFirstSection(true);
			startDownloader(downloader);
		} else {
			startSectionDownloaders();
		}
	}

	void startSectionDownloaders() {
		ArrayList<DownloadSection> sections;
		synchronized (mSections) {
			// Works on a copy so the section lock is not held while downloaders start.
			sections = new ArrayList<DownloadSection>(mSections);
		}
		boolean started = false;
		for (DownloadSection s : sections) {
			if (!s.isDownloadFinish()) {
				HttpDownloader d = HttpDownloader.createDownloader(this, s, s.mCurrentIndex);
				d.setIsFirstSection(s.mCurrentIndex == 0);
				startDownloader(d);
				started = true;
			}
		}
		// When every section is already finished the run completes at once, without network
		// access.
		if (!started) {
			onAllSectionsFinished();
		}
	}

	void startDownloader(HttpDownloader downloader) {
		synchronized (mDownloaders) {
			// Registered before it starts, so its first event already passes the identity check in
			// downloaderFireEvent.
			mDownloaders.put(downloader.getDownloaderId(), downloader);
		}
		downloader.start();
	}

	void restartDownloaders() {
		stopDownloaders();
		// The writer is flushed first so mWriteLen is final before it is used as the restart
		// point.
		HttpFileWriter.getInstance().flushTask(mTaskId);
		synchronized (mSections) {
			for (DownloadSection s : mSections) {
				// Received but unwritten bytes are fetched again. For example, with 5000 received
				// and 4096 written, the section restarts at its start plus 4096.
				s.setSectionDownloadLen(s.mWriteLen);
			}
		}
		startSectionDownloaders();
	}

	void stopDownloaders() {
		ArrayList<HttpDownloader> downloaders;
		synchronized (mDownloaders) {
			downloaders = new ArrayList<HttpDownloader>(mDownloaders.values());
			// The map is cleared before the downloaders are cancelled, so their last events are
			// dropped as stale.
			mDownloaders.clear();
		}
		for (HttpDownloader d : downloaders) {
			d.mNeedGoon = false;
			d.cancel();
			synchronized (d.mDetectDownloaderLock) {
				// A detector waiting for firstSectionComeBack is woken so it can see it must not
				// go on.
				d.mDetectDownloaderLock.notifyAll();
			}
		}
	}

	/**
	 * The detecting downloader got its first answer: learn the size, the ETag and whether ranges
	 * work, split a large file into sections and start their downloaders, then let the detecting
	 * downloader go on (it waits on its lock until told).
	 */
	public void firstSectionComeBack(int id, String url, MttResponse response) {
		final HttpDownloader detector;
		synchronized (mDownloaders) {
			detector = mDownloaders.get(0);
		}
		DownloadSection first;
		boolean split;
		synchronized (mSections) {
			first = mSections.get(0);
			// Only a task with one open section is split; a resumed or already split task just
			// lets the detector continue.
			split = mSections.size() == 1 && first.getCurrentSectionEndPos() == -1;
		}
		if (detector != null) {
			// only the first answer is a detection; later requests of this downloader are plain
			detector.mIsDetectDownloader = false;
		}
		if (!split) {
			if (detector != null) {
				detector.mNeedGoon = !mStopped;
				wakeDetector(detector);
			}
			return;
		}
		int status = response.getStatusCode();
		long total = -1;
		String contentRange = response.getContentRange();
		// With a 206 answer, for example "bytes 0-99/5242880", the total is the third number,
		// 5242880.
		if (status == 206 && contentRange != null) {
			Matcher m = CONTENT_RANGE_PATTERN.matcher(contentRange);
			if (m.find()) {
				try {
					total = Long.parseLong(m.group(3));
				} catch (NumberFormatException e) {
				}
			}
		}
		// Otherwise the total is the content length, plus the requested offset for a 206. For
		// example, 1000 bytes from offset 4000 give 5000. An unknown length leaves the total at -1
		// and the section open.
		if (total < 0) {
			long len = response.getContentLength();
			if (len > 0) {
				total = len + (status == 206 ? first.getSectionNextDownloadPos() : 0);
			}
		}
		// A 200 answer ignored the range and sends the file from its first byte, so the section
		// counts from zero again.
		if (status == 200) {
			setRangeNotSupported(true);
			first.setSectionDownloadLen(0);
		}
		String etag = response.getETag();
		if (!TextUtils.isEmpty(etag)) {
			mETag = etag;
			saveValue("etag", etag, false);
		}
		ArrayList<DownloadSection> added = new ArrayList<DownloadSection>();
		if (total > 0) {
			mTotalSize = total;
			saveValue("totalsize", total, false);
			int count = 1;
			// Only a server that honoured the range is split. For example, 5242880 bytes (at least
			// 4 MiB) give three parts of 1747626: [0,1747625], [1747626,3495251] and
			// [3495252,5242879]. The last part takes the remainder.
			if (status == 206 && !isRangeNotSupported()) {
				if (total >= MIN_SPLIT_SIZE * 4) {
					count = 3;
				} else if (total >= MIN_SPLIT_SIZE) {
					count = 2;
				}
			}
			long part = total / count;
			synchronized (mSections) {
				// The detector's own section becomes the first part; the added sections start with
				// nothing written.
				first.setSectionEndPos(count == 1 ? total - 1 : part - 1);
				for (int i = 1; i < count; i++) {
					long start = part * i;
					long end = i == count - 1 ? total - 1 : part * (i + 1) - 1;
					DownloadSection s = new DownloadSection(this, i, start, end, 0);
					mSections.add(s);
					added.add(s);
				}
			}
		}
		// Sizes and the new section layout are stored before any new downloader runs.
		saveProgress();
		if (detector != null) {
			// The detector goes on only if the task was not stopped meanwhile, and its section now
			// has an end.
			detector.mNeedGoon = !mStopped;
			wakeDetector(detector);
		}
		if (!mStopped) {
			for (DownloadSection s : added) {
				startDownloader(HttpDownloader.createDownloader(this, s, s.mCurrentIndex));
			}
		}
	}

	/**
	 * The detecting downloader starts waiting only after firstSectionComeBack returns, so it is
	 * woken from another thread once it is waiting.
	 */
	void wakeDetector(final HttpDownloader detector) {
		new Thread("download_detect_wake") {
			@Override
			public void run() {
				// Polls every 5 ms until the detector thread is waiting, or for at most 30
				// seconds, then notifies in any case.
				long deadline = System.currentTimeMillis() + 30 * 1000;
				while (System.currentTimeMillis() < deadline) {
					Thread t = detector.mThread;
					if (t != null && t.getState() == Thread.State.WAITING) {
						break;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						break;
					}
				}
				synchronized (detector.mDetectDownloaderLock) {
					detector.mDetectDownloaderLock.notifyAll();
				}
			}
		}.start();
	}

	/**
	 * Every downloader event arrives here (HttpDownloader.fireObserverEvent).
	 */
	public void downloaderFireEvent(HttpDownloader downloader) {
		if (mStopped) {
			return;
		}
		synchronized (mDownloaders) {
			// Events from downloaders replaced or stopped since are ignored.
			if (mDownloaders.get(downloader.getDownloaderId()) != downloader) {
				return;
			}
		}
		switch (downloader.getStatus()) {
			case STATUS_STARTED:
				synchronized (this) {
					// Observers hear of the start once per run, however many downloaders start.
					if (mStartFired) {
						return;
					}
					mStartFired = true;
				}
				DownloadEventManager.getInstance().onTaskStarted(this);
				break;
			case STATUS_PROGRESS:
				DownloadEventManager.getInstance().onTaskProgress(this);
				break;
			case STATUS_COMPLETED:
				onDownloaderFinished(downloader);
				break;
			case STATUS_FAILED:
				onDownloaderFailed(downloader);
				break;
			case STATUS_CANCELED:
				if (downloader.getDownloaderErrorCode() == 18 && !downloader.downloadSection().isDownloadFinish()) {
					// 416 on a special url: this section goes on with the task url.
					synchronized (mDownloaders) {
						mDownloaders.remove(downloader.getDownloaderId());
					}
					DownloadSection s = downloader.downloadSection();
					startDownloader(HttpDownloader.createDownloader(this, s, s.mCurrentIndex));
				}
				break;
			default:
				break;
		}
	}

	void onDownloaderFinished(HttpDownloader downloader) {
		DownloadSection section = downloader.downloadSection();
		if (section.getCurrentSectionEndPos() == -1) {
			// an open section ends with the stream: its end is what arrived
			section.changeCurrentSectionEndPos(section.getSectionNextDownloadPos() - 1);
		} else if (!section.isDownloadFinish()) {
			// the stream ended before the section did: the connection was dropped
			if (section.mReconnectTimes < MAX_RECONNECT_TIMES) {
				// Reconnects are counted per section object, so a section read back from the store
				// starts again at zero.
				section.mReconnectTimes++;
				synchronized (mDownloaders) {
					mDownloaders.remove(downloader.getDownloaderId());
				}
				HttpDownloader d = HttpDownloader.createDownloader(this, section, section.mCurrentIndex);
				d.setIsFirstSection(section.mCurrentIndex == 0);
				startDownloader(d);
			} else {
				// After MAX_RECONNECT_TIMES reconnects the task fails with the same code as a
				// failed write.
				downloader.mDownloadErrorCode = 3;
				downloader.mStatus = DT_ERROR;
				onDownloaderFailed(downloader);
			}
			return;
		}
		// the section is received; once what was queued is written, a failed write fails the task
		HttpFileWriter.getInstance().flushTask(mTaskId);
		if (mWriteFailed) {
			downloader.mDownloadErrorCode = 3;
			downloader.mStatus = DT_ERROR;
			onDownloaderFailed(downloader);
			return;
		}
		// The run is complete only when no downloader remains and every section has reached its
		// end.
		boolean all = true;
		synchronized (mDownloaders) {
			mDownloaders.remove(downloader.getDownloaderId());
			if (!mDownloaders.isEmpty()) {
				all = false;
			}
		}
		synchronized (mSections) {
			for (DownloadSection s : mSections) {
				if (!s.isDownloadFinish()) {
					all = false;
				}
			}
		}
		if (all) {
			onAllSectionsFinished();
		}
	}

	void onAllSectionsFinished() {
		synchronized (this) {
			// Runs at most once per run, and not after a failure or stop has ended it.
			if (mCompleted || mStopped) {
				return;
			}
			mCompleted = true;
			mStopped = true;
		}
		// The writer is closed before the sizes are taken, so all queued data is on disk.
		HttpFileWriter.getInstance().closeTask(mTaskId);
		long size = getDownloadedSize();
		// An unknown total, or one that differs from what arrived, is replaced by the received
		// size.
		if (mTotalSize <= 0 || mTotalSize != size) {
			mTotalSize = size;
		}
		mDownloadedSize = size;
		mDoneTime = System.currentTimeMillis();
		mCostTime = mDoneTime - mStartTime;
		mErrorCode = 0;
		mStatus = DT_SUCCESS;
		deleteCfgFile();
		QBDownloadProvider.DownloadSpeedDataSource.clearSpeedData(mTaskId);
		ContentValues cv = toContentValues();
		// The whole row is written at once, so pending values already in it are dropped
		// afterwards.
		DownloadproviderHelper.updateTask(cv, true);
		synchronized (mPendingValues) {
			mPendingValues.clear();
		}
		if (sDownloadTaskManager != null) {
			sDownloadTaskManager.onTaskStopped(this);
		}
		DownloadEventManager.getInstance().onTaskCompleted(this);
	}

	void onDownloaderFailed(HttpDownloader downloader) {
		int code = downloader.getDownloaderErrorCode();
		if (code == 44 && !isRangeNotSupported()) {
			// the detecting downloader failed with a range: try once without
			setRangeNotSupported(true);
			synchronized (mDownloaders) {
				mDownloaders.remove(downloader.getDownloaderId());
			}
			DownloadSection s = downloader.downloadSection();
			// Without a range the body starts at byte 0, so the section is counted from zero.
			s.setSectionDownloadLen(0);
			HttpDownloader d = HttpDownloader.createDownloader(this, s, s.mCurrentIndex);
			d.mIsDetectDownloader = downloader.mIsDetectDownloader;
			d.setHasTryNoRange(true);
			startDownloader(d);
			return;
		}
		if (canRetry()) {
			synchronized (this) {
				synchronized (mDownloaders) {
					// Only a downloader still current may retry. The retry clears the map, so a
					// second failing downloader of the same run returns here and does not take
					// another url.
					if (mDownloaders.get(downloader.getDownloaderId()) != downloader) {
						return;
					}
				}
				retryWithNewUrl();
			}
			return;
		}
		// Once all retries are used the task fails; the check under the lock lets only the first
		// failure handle it.
		synchronized (this) {
			if (mStopped) {
				return;
			}
			mStopped = true;
		}
		stopDownloaders();
		HttpFileWriter.getInstance().closeTask(mTaskId);
		mErrorCode = code;
		// The error code is queued, then written together with the sizes and sections by
		// saveProgress.
		saveValue("second_extend_1", code, false);
		saveProgress();
		saveConfigData();
		QBDownloadProvider.DownloadSpeedDataSource.clearSpeedData(mTaskId);
		// The task is not in a running state here, so setStatus stores DT_ERROR without consulting
		// the store.
		setStatus(DT_ERROR);
		if (sDownloadTaskManager != null) {
			sDownloadTaskManager.onTaskStopped(this);
		}
		DownloadEventManager.getInstance().onTaskFailed(this);
	}

	/**
	 * Stops the downloaders and writes what arrived; status is the status to store (DT_PAUSED for a
	 * pause, -1 to store none).
	 */
	void stopDownload(byte status) {
		synchronized (this) {
			// Only a completed run is left alone; a stopped or failed one is stopped again and its
			// progress written again.
			if (mStopped && mCompleted) {
				return;
			}
			mStopped = true;
		}
		stopDownloaders();
		HttpFileWriter.getInstance().closeTask(mTaskId);
		saveProgress();
		saveConfigData();
		QBDownloadProvider.DownloadSpeedDataSource.clearSpeedData(mTaskId);
		// A negative status (the -1 cancel passes) stores no status and fires no extra event.
		if (status >= 0) {
			setStatus(status);
			fireExtEvent();
		}
	}

	/**
	 * Writes the sizes, sections and pending values to the store.
	 */
	void saveProgress() {
		if (mTaskId == -1) {
			return;
		}
		ContentValues cv;
		synchronized (mPendingValues) {
			// Queued values go out in the same update as the progress, so one write carries both.
			cv = new ContentValues(mPendingValues);
			mPendingValues.clear();
		}
		cv.put("id", mTaskId);
		long size = getDownloadedSize();
		mDownloadedSize = size;
		cv.put("downloadsize", size);
		cv.put("downloadedsize", size);
		cv.put("totalsize", mTotalSize);
		cv.put("extend_3", mDownloaderDownloadDataUrl);
		putSectionValues(cv);
		DownloadproviderHelper.updateTask(cv, false);
		// Speed samples are collected only while running; getSpeed reads them back.
		if (mStatus == DT_RUNNING || mStatus == DT_CREATED) {
			DownloadproviderHelper.accumulateSpeedData(mTaskId, size);
		}
	}

	/**
	 * Pauses a running task; a task read from the store only shows itself paused.
	 */
	@Override
	public void cancel() {
		if (mIsLive) {
			// Stops the run without storing a status; the paused status below is set in memory
			// only.
			stopDownload((byte) -1);
		}
		mStatus = DT_PAUSED;
	}

	// ------------------------------------------------------------------ TaskObserver (downloaders)

	@Override
	public void onTaskCreated(Task task) {
	}

	@Override
	public void onTaskStarted(Task task) {
		// Started, failed and completed events of a downloader go to downloaderFireEvent; created
		// and progress events are ignored here.
		if (task instanceof HttpDownloader) {
			downloaderFireEvent((HttpDownloader) task);
		}
	}

	@Override
	public void onTaskProgress(Task task) {
	}

	@Override
	public void onTaskFailed(Task task) {
		if (task instanceof HttpDownloader) {
			downloaderFireEvent((HttpDownloader) task);
		}
	}

	@Override
	public void onTaskCompleted(Task task) {
		if (task instanceof HttpDownloader) {
			downloaderFireEvent((HttpDownloader) task);
		}
	}

	@Override
	public void onTaskExtEvent(Task task) {
	}
}
