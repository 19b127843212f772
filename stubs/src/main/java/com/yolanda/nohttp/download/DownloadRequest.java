/*
 * Stand-in for NoHttp's download request (the NoHttp library is not served by any registry
 * here): where to fetch and where to save. The file is written as fileName + ".nohttp" and
 * renamed to fileName when complete, so a partial file can be resumed.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.RequestMethod;

import java.io.File;

public class DownloadRequest {

    /** No partial file: the download starts from the beginning. */
    public static final int STATUS_RESTART = 0;
    /** A partial file is there and will be resumed. */
    public static final int STATUS_RESUME = 1;
    /** The file is there already and will not be fetched again. */
    public static final int STATUS_FINISH = 2;

    final String mUrl;
    final RequestMethod mMethod;
    final String mFileFolder;
    final String mFileName;
    final boolean mIsRange;
    final boolean mIsDeleteOld;
    private volatile boolean mCanceled;
    private int mStartStatus = -1;

    public DownloadRequest(String url, RequestMethod requestMethod, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        this.mUrl = url;
        this.mMethod = requestMethod;
        this.mFileFolder = fileFolder;
        this.mFileName = fileName;
        this.mIsRange = isRange;
        this.mIsDeleteOld = isDeleteOld;
    }

    /**
     * How the download starts (STATUS_*): the state of the files now, or, once the download has
     * begun, the state it began with.
     */
    public synchronized int checkBeforeStatus() {
        if (mStartStatus >= 0) {
            return mStartStatus;
        }
        if (mFileFolder == null || mFileName == null) {
            return STATUS_RESTART;
        }
        if (!mIsDeleteOld && getFile().exists()) {
            return STATUS_FINISH;
        }
        if (mIsRange && getTempFile().length() > 0) {
            return STATUS_RESUME;
        }
        return STATUS_RESTART;
    }

    synchronized int begin() {
        mStartStatus = checkBeforeStatus();
        return mStartStatus;
    }

    public void cancel() {
        mCanceled = true;
    }

    boolean isCanceled() {
        return mCanceled;
    }

    File getFile() {
        return new File(mFileFolder, mFileName);
    }

    File getTempFile() {
        return new File(mFileFolder, mFileName + ".nohttp");
    }
}
