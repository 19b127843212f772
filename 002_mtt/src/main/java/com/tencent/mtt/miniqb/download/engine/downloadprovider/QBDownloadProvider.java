/*
 * Keeps download-task records in three SQLite stores: an in-memory database that answers reads, a
 * private file database named download_database, and, when a sharing preference is on, a shared
 * copy on external storage guarded by a lock file. A write goes to the memory database first on
 * the caller's thread. The same ContentValues or DownloadTask is then posted to a background
 * HandlerThread, which replays it on the file database in the order sent. At startup, rows from
 * the shared copy whose url is missing are merged into the file database, and then the whole file
 * table is copied into memory. A static map also keeps a short window of size samples for each
 * task, used for speed readings.
 */
package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.utils.DBUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadSpeedData;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static nested types and shared column and where-clause constants; it has no instance
 * state of its own.
 */
public final class QBDownloadProvider {
    public static final String NOTIFY = "notify";
	
    /**
     * Selections use ? placeholders, so callers pass values as selectionArgs to be bound instead
     * of building them into the SQL. WHERE_ID keys rows in the memory and file databases, and
     * WHERE_URL matches rows between the file database and the shared copy.
     */
    public static final String WHERE_URL = "url=?";
    public static final String WHERE_PATH = "filefolderpath=?";
    public static final String WHERE_NAME= "filename=?";
    public static final String WHERE_ID = "id=?";
    /**
     * These three match on the columns extend_1, annotation and extend_6; nothing inside this
     * class uses them.
     */
    public static final String WHERE_PKG_NAME = "extend_1=?";
    public static final String WHERE_SKIN_ANME = "annotation=?";
    public static final String WHERE_BT_NAME = "extend_6=?";
    public static final String DOWNLOAD_SPEED = "downloadspeed";

    /**
     * Keeps a sliding window of download samples for each task id in a concurrent map. Each list
     * is guarded by synchronizing on the list object itself, so writers and the cursor builder see
     * a consistent window.
     */
    public static class DownloadSpeedDataSource {
        public static final String TASK_ID = "taskid";
        public static final String DATA_SIZE_1 = "datasize1";
        public static final String RECEIVE_TIME_1 = "receivetime1";
        public static final String DATA_SIZE_2 = "datasize2";
        public static final String RECEIVE_TIME_2 = "receivetime2";
        public static final String DATA_SIZE_3 = "datasize3";
        public static final String RECEIVE_TIME_3 = "receivetime3";

        /**
         * Maps a task id to its samples, oldest first; the map is concurrent but each list is not,
         * which is why every list access below locks the list.
         */
        static ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>> mSpeedDataList =
                new ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>>();

        /**
         * Adds an empty list only when the id has none; an existing list and its samples are kept.
         */
        static void insertSpeedData(int taskid) {
            if (!mSpeedDataList.containsKey(taskid)) {
                LinkedList<DownloadSpeedData> speedData = new LinkedList<DownloadSpeedData>();
                mSpeedDataList.put(taskid, speedData);
            }

        }
        /**
         * Empties the samples but keeps the map entry, so later accumulateSpeedData calls reuse
         * the same list object. An unknown id does nothing; deleteSpeedData is the call that drops
         * the entry.
         */
        public static void clearSpeedData(int taskId) {
            List<DownloadSpeedData> speedData = mSpeedDataList.get(taskId);
            if (speedData != null) {
                synchronized (speedData) {
                    if (speedData != null) {
                        speedData.clear();
                    }
                }
            }
        }
        /**
         * Drops the whole entry; a later accumulateSpeedData for the same id starts again with an
         * empty list.
         */
        static void deleteSpeedData(int taskid) {
            mSpeedDataList.remove(taskid);
        }

        /**
         * Builds a cursor with one row: the task id, then the first three samples as size and time
         * pairs, and null for slots past the list size. An unknown id gives a cursor with these
         * columns and no rows. Example: with four samples stored, indexes 0 to 2 fill the row and
         * the newest sample, at index 3, is left out.
         */
        public static Cursor getSpeedData(int taskId) {

            String[] columns = new String[]{TASK_ID, DATA_SIZE_1, RECEIVE_TIME_1, DATA_SIZE_2,
                    RECEIVE_TIME_2, DATA_SIZE_3, RECEIVE_TIME_3};

            MatrixCursor c = new MatrixCursor(columns);

            LinkedList<DownloadSpeedData> speedData = mSpeedDataList.get(taskId);

            if (speedData != null) {
                // Holding the list lock keeps accumulateSpeedData from polling between the size
                // checks and the get calls below.
                synchronized (speedData) {
                    Object[] columnValues = new Object[columns.length];
                    columnValues[0] = taskId;
                    if (speedData != null) {
                        if (speedData.size() > 0 && speedData.get(0) != null) {
                            columnValues[1] = speedData.get(0).mDataSize;
                            columnValues[2] = speedData.get(0).mReceiveTime;
                        }

                        if (speedData.size() > 1 && speedData.get(1) != null) {
                            columnValues[3] = speedData.get(1).mDataSize;
                            columnValues[4] = speedData.get(1).mReceiveTime;
                        }

                        if (speedData.size() > 2 && speedData.get(2) != null) {
                            columnValues[5] = speedData.get(2).mDataSize;
                            columnValues[6] = speedData.get(2).mReceiveTime;
                        }
                    }

                    c.addRow(columnValues);
                }
            }

            return c;
        }

        /**
         * Stamps the sample with the current wall-clock time and ensures the list exists first.
         * When the list already holds more than three samples the oldest is dropped first, so the
         * list never grows past four. Example: with sizes 10, 20, 30 and 40 stored, adding 50
         * polls 10 and leaves 20, 30, 40 and 50.
         */
        static void accumulateSpeedData(int taskId, long downloadedSize) {
            insertSpeedData(taskId);

            LinkedList<DownloadSpeedData> speedData = mSpeedDataList.get(taskId);

            if (speedData != null) {
                synchronized (speedData) {
                    if (speedData.size() > 3) {
                        speedData.poll();
                    }
                    speedData.offer(new DownloadSpeedData(downloadedSize, System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Wraps one DownloadDbOpenHelper. Each call fetches the writable database again from the open
     * helper and passes it to DBUtils, and any exception goes to the caller.
     */
    public static class DatabaseHelper {
        DownloadDbOpenHelper mDBOpenHelper;

        /**
         * Passing a null dbName with isMemory true gives SQLiteOpenHelper an in-memory database,
         * which exists only while this helper's connection stays open.
         */
        public DatabaseHelper(String dbName, int version, boolean isMemory) {
            mDBOpenHelper = new DownloadDbOpenHelper(dbName, null, version, isMemory);
        }

        public SQLiteDatabase getWritableDatabase() throws Exception{
            return mDBOpenHelper.getWritableDatabase();
        }

        /**
         * For an in-memory helper, closing discards all of its rows.
         */
        public void close() {
            mDBOpenHelper.close();
        }

        public void execSQL(String sql) throws Exception{
            DBUtils.execSQL(getWritableDatabase(), sql);
        }

        public int insert(String tableName, ContentValues values) throws Exception{
            return DBUtils.insert(getWritableDatabase(), tableName, values);
        }

        public int delete(String tableName, String whereClause, String[] whereArgs)
                throws Exception {
            return DBUtils.delete(getWritableDatabase(), tableName, whereClause, whereArgs);
        }

        public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
                throws Exception {
            return DBUtils.update(getWritableDatabase(), table, values, whereClause, whereArgs);
        }

        public Cursor query(String sql) throws Exception {
            return DBUtils.query(getWritableDatabase(), sql);
        }

        public Cursor query(String table, String[] columns, String selection,
                            String[] selectionArgs, String orderBy) throws Exception{
            return DBUtils.query(getWritableDatabase(), table, columns, selection, selectionArgs, orderBy);
        }

        public Cursor query(String table, String selection, String orderBy) throws Exception{
            return DBUtils.query(getWritableDatabase(), table, selection, orderBy);
        }

        /**
         * Runs on the same writable database that the insert, update and delete calls use; callers
         * pair it with endTransaction.
         */
        public void beginTransaction() throws Exception{
            DBUtils.beginTransaction(getWritableDatabase());
        }

        public void endTransaction() throws Exception {
            DBUtils.endTransaction(getWritableDatabase());
        }
    }

    /**
     * Singleton that owns the memory and file databases and the write-behind thread. Public reads
     * use the memory database. Add, update and delete change memory at once and queue the same
     * change for the file database.
     */
    public static class DownloadDBHelper {
        /**
         * Message codes for the write thread. Its looper handles messages one at a time in the
         * order sent, so a begin-transaction message brackets every write posted after it until
         * the matching end.
         */
        static final int MSG_ADD_TASK = 0;
        static final int MSG_DELETE_TASK = 1;
        static final int MSG_UPDATE_TASK = 2;
        static final int MSG_BEGIN_TRANSACTION = 3;
        static final int MSG_END_TRANSACTION = 4;

        final static String TAG = "DownloadDBHelper";

        /**
         * Bound to the looper of WriteToFileDbThread, which the constructor starts.
         */
        Handler mWriteToFileDbHandler;
        /**
         * The shared-copy paths are set only by initSDCardDB and stay null until then, so every
         * shared-copy operation depends on that call having run.
         */
        String mSDCardDBPath;
        String mSDCardDBPathLock;
        /**
         * The file database; queued writes reach it from the write thread. initMemList,
         * loadDataFromSDCardDB and getAllDownloadListFromFileDB use it from the caller's thread.
         */
        DatabaseHelper mDBHelper;
        /**
         * The in-memory database that serves every query; synSDCardDB replaces it with a new
         * instance.
         */
        public DatabaseHelper mMemoryDBHelper;
        /**
         * Highest task id handed out so far. Zero means unknown, and getNextTaskId then reloads it
         * from MAX(id) in the memory database.
         */
        int mCurrentMax = 0;
        static DownloadDBHelper mInstance = null;
        /**
         * Runs on WriteToFileDbThread and replays queued changes on the file database. Each case
         * catches its own exceptions, so a failed write is dropped and later messages still run.
         * Returning true marks every message as handled.
         */
        Handler.Callback mWriteToFileDbThreadCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case MSG_ADD_TASK: {
                        try {
                            // This is the same object addTask filled in, so the file row gets the
                            // same id as the memory row.
                            ContentValues cv = (ContentValues) msg.obj;
                            mDBHelper.insert("download", cv);
                        } catch (Exception e) {
                        }
                        break;
                    }

                    case MSG_UPDATE_TASK: {
                        try {
                            int taskid = msg.arg1;
                            ContentValues cv = (ContentValues) msg.obj;

                            // The row is matched by the id carried in arg1, because cv need not
                            // contain the id.
                            mDBHelper.update("download", cv, WHERE_ID, new String[]{String
                            .valueOf(taskid)});
                        } catch (Exception e) {

                        }
                        break;
                    }

                    case MSG_DELETE_TASK: {
                        FileLock lock = null;
                        FileOutputStream lockStream = null;
                        try {
                            // For deletes, obj carries the task rather than values. The file row
                            // is removed by id, while the shared copy is matched by url, the key
                            // used whenever rows move between the two databases.
                            DownloadTask task = (DownloadTask) msg.obj;
                            int taskid = task.getDownloadTaskId();
                            mDBHelper.delete("download", WHERE_ID, new String[]{String.valueOf(taskid)});
                            if(PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()) {
                                try {
                                    //lock
                                    lockStream = new FileOutputStream(mSDCardDBPathLock);
                                    // tryLock returns null while another process holds the lock,
                                    // and then the shared delete is skipped. A lock already held
                                    // in this process throws OverlappingFileLockException, which
                                    // the finally below cleans up after and the outer catch
                                    // absorbs.
                                    lock = lockStream.getChannel().tryLock();

                                    // The shared database is opened for this one operation and
                                    // closed in the finally below, so no connection to the shared
                                    // file stays open between operations.
                                    DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);

                                    //delete
                                    try {
                                        if(lock != null) {
                                            sdDCardDBHelper.delete("download", WHERE_URL, new String[]{task.getDownloadUrl()});
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        sdDCardDBHelper.close();
                                    }
                                } catch (FileNotFoundException e) {
                                } catch (IOException e1) {
                                } finally {
                                    // The lock is released before its stream is closed, since the
                                    // lock belongs to that stream's channel.
                                    if (lock != null) {
                                        try {
                                            lock.release();
                                        } catch (IOException e) {
                                        }
                                    }
                                    FileUtils.closeQuietly(lockStream);
                                }
                            }

                        } catch (Exception e) {
                        }
                        break;
                    }

                    case MSG_BEGIN_TRANSACTION: {
                        try {
                            // The file transaction stays open across later messages until
                            // MSG_END_TRANSACTION runs on this same thread, so all writes queued
                            // in between fall inside it.
                            mDBHelper.beginTransaction();
                        } catch (Exception e) {
                        }
                        break;
                    }

                    case MSG_END_TRANSACTION: {
                        try {
                            mDBHelper.endTransaction();
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
                return true;
            }
        };

        /**
         * Lazily creates the instance under the class lock. The first call does all the startup
         * disk work: the shared merge, loading memory, and starting the thread.
         */
        public synchronized static DownloadDBHelper getInstance() {
            if (mInstance == null) {
                mInstance = new DownloadDBHelper();
            }

            return mInstance;
        }

        /**
         * Order matters here. The shared paths must be set before the merge reads them, and the
         * merge into the file database must finish before initMemList copies that database into
         * memory, so merged rows show up in memory. The write thread starts last, after the
         * initial load is complete.
         */
        DownloadDBHelper() {
            System.currentTimeMillis();
            if(PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()) {
                initSDCardDB();
            }
            mDBHelper = new DatabaseHelper("download_database", 1, false);
            // A new in-memory database is empty, so its onCreate builds the download table before
            // initMemList fills it.
            mMemoryDBHelper = new DatabaseHelper(null, 1, true);
            if(PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()) {
                loadDataFromSDCardDB();
            }
            initMemList();
            System.currentTimeMillis();
            // The thread runs at background priority; its looper then serves mWriteToFileDbHandler
            // for the life of the singleton.
            HandlerThread writeToFileDbThread = new HandlerThread("WriteToFileDbThread", Process.THREAD_PRIORITY_BACKGROUND);
            writeToFileDbThread.start();
            mWriteToFileDbHandler = new Handler(writeToFileDbThread.getLooper()
                    , mWriteToFileDbThreadCallback);
        }

        /**
         * Builds the shared database path in a .db folder under the external-storage directory,
         * plus a matching .lock path, and creates the folder and an empty lock file when they are
         * missing. Failures here are ignored. If the folder cannot be made, opening the lock
         * stream later throws FileNotFoundException and that shared-copy step is skipped.
         */
        void initSDCardDB() {
            mSDCardDBPath = FileUtils.getSDcardDir().getAbsolutePath() + File.separatorChar + "QQBrowser" +
                    File.separatorChar + ".db" + File.separatorChar + "download_database";
            mSDCardDBPathLock = mSDCardDBPath + ".lock";

            File lockFileFolderPath = new File(FileUtils.getSDcardDir().getAbsolutePath() + File.separatorChar +
                    "QQBrowser" + File.separatorChar + ".db");
            if(!lockFileFolderPath.exists()) {
                try {
                    lockFileFolderPath.mkdirs();
                } catch (Exception e) {
                } finally {
                }
            }

            File lockFile = new File(mSDCardDBPathLock);
            if(!lockFile.exists()) {
                try {
                    lockFile.createNewFile();
                } catch (Exception e) {

                } finally {
                }
            }
        }

        /**
         * Merges the shared copy into the file database again, then rebuilds memory from the file
         * database in a fresh in-memory helper that replaces the old one.
         */
        public void synSDCardDB() {
            initSDCardDB();
            loadDataFromSDCardDB();
            mMemoryDBHelper = new DatabaseHelper(null, 1, true);
            initMemList();
            // mCurrentMax is reset to 0 so that getNextTaskId reads MAX(id) from the new memory
            // database and returns MAX+1; subtracting 1 turns that back into the max. Keeping the
            // larger of the old and new values means ids handed out before the sync are never
            // issued again. Example: previous max 7 and table max 9 give getNextTaskId 10, and
            // mCurrentMax ends at 9.
            int previousMax = mCurrentMax;
            mCurrentMax = 0;
            mCurrentMax = Math.max(previousMax, getNextTaskId() - 1);
        }

        /**
         * Copies rows from the shared copy into the file database in one transaction and skips any
         * row whose url already exists there. The id column is removed before each insert, so the
         * file database assigns a new key and the row cannot collide with local ids. Nothing is
         * read if tryLock returns null.
         */
        void loadDataFromSDCardDB() {
            FileLock lock = null;
            FileOutputStream lockStream = null;
            try {
                //lock
                lockStream = new FileOutputStream(mSDCardDBPathLock);
                lock = lockStream.getChannel().tryLock();

                //read
                if(lock != null) {
                    Cursor c = null;
                    DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);
                    try {
                        // A null selection and orderBy read every row of the shared table.
                        c = sdDCardDBHelper.query("download", null, null);
                        if(c != null) {
                            mDBHelper.beginTransaction();
                            while (c.moveToNext()) {
                                ContentValues values = DLConvertTools.cursor2ContentValues(c);
                                // The lookup runs on the same connection, inside the open
                                // transaction, so it also sees rows inserted earlier in this loop.
                                // A url repeated in the shared copy is therefore inserted only
                                // once.
                                Cursor fileCursor = mDBHelper.query("download", null, WHERE_URL, new String[]{values.getAsString("url")}, null);
                                boolean urlExists = fileCursor != null && fileCursor.moveToFirst();
                                if (fileCursor != null) {
                                    fileCursor.close();
                                }
                                if(!urlExists) {
                                    try {
                                        values.remove("id");
                                        mDBHelper.insert("download", values);
                                    } catch (Exception e) {
                                    } finally {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // The shared connection and the cursor are closed before the file
                        // transaction is ended, and this runs on both the success and the failure
                        // path.
                        sdDCardDBHelper.close();
                        if (c != null) {
                            c.close();
                        }
                        try {
                            mDBHelper.endTransaction();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException | OverlappingFileLockException e1) {
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                    }
                }
                FileUtils.closeQuietly(lockStream);
            }
        }

        /**
         * Copies every file-database row, id column included, into the memory database in one
         * transaction, so memory and file rows share ids. An exception stops the loop, and
         * endTransaction still runs in the finally.
         */
        void initMemList() {
            Cursor c = null;
            try {
                c = getAllDownloadListFromFileDB();
                if(c != null) {
                    mMemoryDBHelper.beginTransaction();
                    while (c.moveToNext()) {
                        ContentValues values = DLConvertTools.cursor2ContentValues(c);
                        mMemoryDBHelper.insert("download", values);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
                try {
                    mMemoryDBHelper.endTransaction();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Ends the memory transaction and then queues the matching end for the file database. If
         * the memory call throws, no message is sent.
         */
        public void endTransaction() {
            try {
                mMemoryDBHelper.endTransaction();
                Message msg = new Message();
                msg.what = MSG_END_TRANSACTION;
                mWriteToFileDbHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }

        /**
         * The memory transaction is bound to the calling thread, while the file transaction lives
         * on the write thread. Callers must therefore call endTransaction on this same thread, as
         * the batch methods do in their finally blocks.
         */
        public void beginTransaction() {
            try {
                mMemoryDBHelper.beginTransaction();
                Message msg = new Message();
                msg.what = MSG_BEGIN_TRANSACTION;
                mWriteToFileDbHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }

        /**
         * Returns the new task id, or -1 when cv is null or the memory insert fails. The id is
         * written into the caller's cv,
         * and that same object is queued for the file DB.
         */
        public int addTask(ContentValues cv) {
            int result = -1;

            if (cv != null) {

                // The id is taken before the insert, so a failed insert still uses up that number.
                // Example: with mCurrentMax at 5, this call gets 6, and the next call gets 7 even
                // if the insert of 6 failed.
                int taskId = getNextTaskId();

                try {
                    cv.put("id", taskId);
                    // When the memory insert fails, nothing is queued and the service is not
                    // notified.
                    if (mMemoryDBHelper.insert("download", cv) == -1) {
                        return result;
                    }
                    result = taskId;
                    Message msg = new Message();
                    msg.what = MSG_ADD_TASK;
                    // cv goes to the write thread as it is, so the caller must not change it after
                    // this call, or the file row may differ from the memory row.
                    msg.obj = cv;
                    mWriteToFileDbHandler.sendMessage(msg);
                    QBDownloadService.mQBDownloadService.update();
                } catch (Exception e) {
                }
            }

            return result;
        }

        /**
         * Returns the largest id plus one. MAX(id) is read from memory only while mCurrentMax is
         * 0, which means first use or right after synSDCardDB. Example: with ids 3 and 8 stored
         * and mCurrentMax at 0, MAX(id) gives 8, 9 is returned, and the next call returns 10
         * without a query.
         */
        int getNextTaskId() {

            Cursor c = null;
            if (mCurrentMax == 0) {

                try {
                    c = mMemoryDBHelper.query("SELECT MAX(id) FROM download;");

                    if (c != null && c.moveToFirst()) {
                        mCurrentMax = c.getInt(0);
                    }
                } catch (Exception e) {
                    ;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            return ++mCurrentMax;
        }

        /**
         * Wraps the loop in a paired memory and file transaction. Each cv must carry an integer
         * id, since getAsInteger returns null for a missing key and unboxing it throws.
         */
        void deleteTaskBatch(ArrayList<ContentValues> cvs) {
            beginTransaction();
            try {
                for (ContentValues cv : cvs) {
                    updateTask(cv, cv.getAsInteger("id"), false);
                }
            } finally {
                endTransaction();
            }
        }

        /**
         * Applies each update with notify false inside one paired transaction, so the service is
         * not notified once per row. The finally sends the end messages even if a missing id
         * throws.
         */
        void updateTaskBatch(ArrayList<ContentValues> cvs) {
            beginTransaction();
            try {
                for (ContentValues cv : cvs) {
                    updateTask(cv, cv.getAsInteger("id"), false);
                }
            } finally {
                endTransaction();
            }
        }

        /**
         * Returns 0 for a null cv. Otherwise it returns the number of memory rows updated, or -1
         * if the memory update throws. The file update is queued even when no memory row matched,
         * and cv is shared with the write thread, so it must not be changed afterward.
         */
        int updateTask(ContentValues cv, int taskId, boolean notify) {
            int result = 0;

            if (cv != null) {
                result = -1;
                try {
                    result = mMemoryDBHelper.update("download", cv, WHERE_ID, new String[]{String
                            .valueOf(taskId)});
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_TASK;
                    msg.arg1 = taskId;
                    msg.obj = cv;

                    mWriteToFileDbHandler.sendMessage(msg);

                    if (notify) {
                        QBDownloadService.mQBDownloadService.update();
                    }
                } catch (Exception e) {
                }
            }

            return result;
        }


        /**
         * Deletes the memory row by id and queues the task itself. The write thread then deletes
         * the file row by id and, when sharing is enabled, the shared row by the task's url.
         * Returns the number of memory rows deleted, or -1 on an exception.
         */
        public int deleteTask(DownloadTask task) {
            int result = -1;
            try {
                result = mMemoryDBHelper.delete("download", WHERE_ID, new String[]{String
                        .valueOf(task.getDownloadTaskId())});
                Message msg = new Message();
                msg.what = MSG_DELETE_TASK;
                msg.obj = task;
                mWriteToFileDbHandler.sendMessage(msg);
                QBDownloadService.mQBDownloadService.update();

            } catch (Exception e) {
            }

            return result;
        }

        /**
         * Reads the memory database only, which already holds every change, including writes not
         * yet replayed on the file database.
         */
        public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) throws Exception{
            return mMemoryDBHelper.query(table, columns, selection, selectionArgs, orderBy);
        }

        /**
         * Reads the file database directly on the caller's thread, so changes still queued for the
         * write thread are not in the result.
         */
        public Cursor getAllDownloadListFromFileDB() throws Exception {
            return mDBHelper.query("download", null, null);
        }

        /**
         * Inserts values into the shared copy only when their url is absent, under the same lock
         * file as the other shared-copy operations. It does nothing when the lock is held
         * elsewhere. It does not check the sharing preference, so initSDCardDB must already have
         * set the paths.
         */
        public void insertToSDCardDB(String tableName, ContentValues values) {
            FileLock lock = null;
            FileOutputStream lockStream = null;
            try {
                lockStream = new FileOutputStream(mSDCardDBPathLock);
                lock = lockStream.getChannel().tryLock();

                DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);

                try {
                    if(lock != null) {
                        //query
                        Cursor fileCursor = sdDCardDBHelper.query("download", null, WHERE_URL, new String[]{values.getAsString("url")}, null);
                        // moveToFirst is true only when at least one row matched, so any existing
                        // row with this url blocks the insert.
                        boolean urlExists = fileCursor != null && fileCursor.moveToFirst();
                        if (fileCursor != null) {
                            fileCursor.close();
                        }
                        if (!urlExists) {
                            //insert
                            try {
                                sdDCardDBHelper.insert(tableName, values);
                            } catch (Exception e) {
                            } finally {

                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    sdDCardDBHelper.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException | OverlappingFileLockException e1) {
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                    }
                }
                FileUtils.closeQuietly(lockStream);
            }
        }
    }


    /**
     * Opens databases through the shared application context. The memory flag decides whether
     * onCreate checks for an existing table before creating one.
     */
    public static class DownloadDbOpenHelper extends SQLiteOpenHelper {
        boolean mIsMemory = false;
         public DownloadDbOpenHelper(String name, SQLiteDatabase.CursorFactory factory,
                                   int version, boolean isMemory) {
            super(MidPageController.sContext, name, factory, version);
            mIsMemory = isMemory;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {  
        	
            // An in-memory database is always new when opened, so the table is created with no
            // existence check.
            if (mIsMemory) {  
                try {
                    StringBuffer SQL_CREATE_TABLE = new StringBuffer();
                    SQL_CREATE_TABLE.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
                            .append("id").append(" INTEGER PRIMARY KEY, ")
                            .append("url").append(" TEXT, ")
                            .append("filename").append(" TEXT, ")
                            .append("filefolderpath").append(" TEXT, ")
                            .append("totalsize").append(" LONG, ")
                            .append("downloadsize").append(" LONG, ")
                            .append("downloadedsize").append(" LONG, ")
                            .append("status").append(" BYTE, ")
                            .append("supportresume").append(" INTEGER, ")
                            .append("createdate").append(" INTEGER, ")
                            .append("donedate").append(" INTEGER, ")
                            .append("referer").append(" TEXT DEFAULT '', ")
                            .append("flag").append(" INTEGER DEFAULT 0,")
                            .append("costtime").append(" INTEGER, ")
                            .append("etag").append(" TEXT, ")
                            .append("threadnum").append(" INTEGER DEFAULT 0,")
                            .append("annotation").append(" TEXT, ")
                            .append("annotationext").append(" TEXT, ")
                            .append("extend_1").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_2").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_3").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_4").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_5").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_6").append(" INTEGER DEFAULT 0,  ")
                            .append("versionname").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_7").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_8").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_9").append(" TEXT DEFAULT 0, ")
                            .append("startpos1").append(" TEXT DEFAULT 0,  ")
                            .append("endpos1").append(" TEXT DEFAULT -1,  ")
                            .append("writepos1").append(" TEXT DEFAULT 0,  ")
                            .append("startpos2").append(" TEXT DEFAULT 0,  ")
                            .append("endpos2").append(" TEXT DEFAULT -1,  ")
                            .append("writepos2").append(" TEXT DEFAULT 0,  ")
                            .append("startpos3").append(" TEXT DEFAULT 0,  ")
                            .append("endpos3").append(" TEXT DEFAULT -1,  ")
                            .append("writepos3").append(" INTEGER DEFAULT 0,  ")
                            .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
                            .append("second_extend_6").append(" TEXT, ")
                            .append("second_extend_7").append(" TEXT, ")
                            .append("second_extend_8").append(" TEXT, ")
                            .append("second_extend_9").append(" TEXT, ")
                            .append("second_extend_10").append(" TEXT,")
                            .append("ext_flag").append("  LONG DEFAULT 0,")
                            .append("download_operations").append("  TEXT ")
                            .append(");");
                    DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                } catch (Exception e) {
                } finally {
                }

                try {
                    // Sets SQLite's default page cache to 4096 pages for this database; a failure
                    // here is ignored and the table remains usable.
                    DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
                } catch (Exception e) {
                } finally {
                }

                return;
            }
            // If the existence check throws, exsit stays false, and CREATE TABLE IF NOT EXISTS
            // still leaves an existing table untouched.
            boolean exsit = false;
            try {
                exsit = DBUtils.exist(db, "download");
            } catch (Exception e)
            {
            }
            if(!exsit) {
                try {
                    StringBuffer SQL_CREATE_TABLE = new StringBuffer();
                    SQL_CREATE_TABLE.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
                            .append("id").append(" INTEGER PRIMARY KEY, ")
                            .append("url").append(" TEXT, ")
                            .append("filename").append(" TEXT, ")
                            .append("filefolderpath").append(" TEXT, ")
                            .append("totalsize").append(" LONG, ")
                            .append("downloadsize").append(" LONG, ")
                            .append("downloadedsize").append(" LONG, ")
                            .append("status").append(" BYTE, ")
                            .append("supportresume").append(" INTEGER, ")
                            .append("createdate").append(" INTEGER, ")
                            .append("donedate").append(" INTEGER, ")
                            .append("referer").append(" TEXT DEFAULT '', ")
                            .append("flag").append(" INTEGER DEFAULT 0,")
                            .append("costtime").append(" INTEGER, ")
                            .append("etag").append(" TEXT, ")
                            .append("threadnum").append(" INTEGER DEFAULT 0,")
                            .append("annotation").append(" TEXT, ")
                            .append("annotationext").append(" TEXT, ")
                            .append("extend_1").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_2").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_3").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_4").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_5").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_6").append(" INTEGER DEFAULT 0,  ")
                            .append("versionname").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_7").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_8").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_9").append(" TEXT DEFAULT 0, ")
                            .append("startpos1").append(" TEXT DEFAULT 0,  ")
                            .append("endpos1").append(" TEXT DEFAULT -1,  ")
                            .append("writepos1").append(" TEXT DEFAULT 0,  ")
                            .append("startpos2").append(" TEXT DEFAULT 0,  ")
                            .append("endpos2").append(" TEXT DEFAULT -1,  ")
                            .append("writepos2").append(" TEXT DEFAULT 0,  ")
                            .append("startpos3").append(" TEXT DEFAULT 0,  ")
                            .append("endpos3").append(" TEXT DEFAULT -1,  ")
                            .append("writepos3").append(" INTEGER DEFAULT 0,  ")
                            .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
                            .append("second_extend_6").append(" TEXT, ")
                            .append("second_extend_7").append(" TEXT, ")
                            .append("second_extend_8").append(" TEXT, ")
                            .append("second_extend_9").append(" TEXT, ")
                            .append("second_extend_10").append(" TEXT,")
                            .append("ext_flag").append("  LONG DEFAULT 0,")
                            .append("download_operations").append("  TEXT ")
                            .append(");");
                    DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                } catch (Exception e) {
                } finally {
                }
            }
            try {
                DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
            } catch (Exception e) {
            } finally {
            }
        }  


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls this when a stored version is lower than the one requested.
            // It rebuilds the table with the current columns: it renames the old table, creates
            // the new one, copies each row across and drops the temporary table.
            try {
                StringBuffer SQL_CREATE_TABLE = new StringBuffer();
                SQL_CREATE_TABLE.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
                        .append("id").append(" INTEGER PRIMARY KEY, ")
                        .append("url").append(" TEXT, ")
                        .append("filename").append(" TEXT, ")
                        .append("filefolderpath").append(" TEXT, ")
                        .append("totalsize").append(" LONG, ")
                        .append("downloadsize").append(" LONG, ")
                        .append("downloadedsize").append(" LONG, ")
                        .append("status").append(" BYTE, ")
                        .append("supportresume").append(" INTEGER, ")
                        .append("createdate").append(" INTEGER, ")
                        .append("donedate").append(" INTEGER, ")
                        .append("referer").append(" TEXT DEFAULT '', ")
                        .append("flag").append(" INTEGER DEFAULT 0,")
                        .append("costtime").append(" INTEGER, ")
                        .append("etag").append(" TEXT, ")
                        .append("threadnum").append(" INTEGER DEFAULT 0,")
                        .append("annotation").append(" TEXT, ")
                        .append("annotationext").append(" TEXT, ")
                        .append("extend_1").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_2").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_3").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_4").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_5").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_6").append(" INTEGER DEFAULT 0,  ")
                        .append("versionname").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_7").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_8").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_9").append(" TEXT DEFAULT 0, ")
                        .append("startpos1").append(" TEXT DEFAULT 0,  ")
                        .append("endpos1").append(" TEXT DEFAULT -1,  ")
                        .append("writepos1").append(" TEXT DEFAULT 0,  ")
                        .append("startpos2").append(" TEXT DEFAULT 0,  ")
                        .append("endpos2").append(" TEXT DEFAULT -1,  ")
                        .append("writepos2").append(" TEXT DEFAULT 0,  ")
                        .append("startpos3").append(" TEXT DEFAULT 0,  ")
                        .append("endpos3").append(" TEXT DEFAULT -1,  ")
                        .append("writepos3").append(" INTEGER DEFAULT 0,  ")
                        .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
                        .append("second_extend_6").append(" TEXT, ")
                        .append("second_extend_7").append(" TEXT, ")
                        .append("second_extend_8").append(" TEXT, ")
                        .append("second_extend_9").append(" TEXT, ")
                        .append("second_extend_10").append(" TEXT,")
                        .append("ext_flag").append("  LONG DEFAULT 0,")
                        .append("download_operations").append("  TEXT ")
                        .append(");");
                // move the old table aside, recreate it and copy the rows back
                DBUtils.execSQL(db, "ALTER TABLE download RENAME TO download_temp;");
                DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                Cursor c = null;
                try {
                    c = DBUtils.query(db, "download_temp", null, null);
                    if (c != null) {
                        // One transaction covers the whole copy, and the finally ends it whether
                        // the loop finished or threw.
                        DBUtils.beginTransaction(db);
                        while (c.moveToNext()) {
                            DBUtils.insert(db, "download", DLConvertTools.cursor2ContentValues(c));
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    try {
                        DBUtils.endTransaction(db);
                    } catch (Exception e) {
                    }
                }
                // This is reached after a failed row copy too, because the inner catch absorbs it.
                // It is skipped only when the rename or the create throws.
                DBUtils.execSQL(db, "DROP TABLE download_temp;");
            } catch (Exception e) {
            } finally {
            }

            try {
                DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
            } catch (Exception e) {
            } finally {
            }
        }

        /**
         * The empty override means opening with a lower version keeps the existing schema instead
         * of hitting SQLiteOpenHelper's default exception.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
