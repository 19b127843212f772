package com.tencent.mtt.miniqb.basemodule.task;

import com.tencent.mtt.miniqb.basemodule.http.MttRequestBase;
import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.http.Requester;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A unit of work that TaskManager runs on its threads. Its status tells observers what happened:
 * 0 created, 1 started, 2 progress, 3 completed, 5 failed, 6 canceled (told as failed, only
 * when setNeedNotfiyCanceled(true)). run() tells "started" for a task still at 0 and then runs
 * doRun(), which sets the later statuses and fires them.
 */
public abstract class Task implements Runnable {

    public static final byte STATUS_CREATED = 0;
    public static final byte STATUS_STARTED = 1;
    public static final byte STATUS_PROGRESS = 2;
    public static final byte STATUS_COMPLETED = 3;
    public static final byte STATUS_FAILED = 5;
    public static final byte STATUS_CANCELED = 6;

    public byte mStatus = STATUS_CREATED;
    protected byte mTaskType = 0;
    protected boolean mCanceled = false;
    protected Requester mRequester = null;
    protected MttRequestBase mMttRequest = null;
    protected MttResponse mMttResponse = null;
    protected int mNetworkStatus = -1;
    protected int mWasteTime = 0;
    protected int mTaskAttr = 0;
    protected boolean mIsBackGroudTask = false;
    protected boolean mNeedNotifyCanceled = false;
    protected Throwable mFailedReason = null;
    protected final ArrayList<TaskObserver> mObservers = new ArrayList<TaskObserver>();
    /** When the task was queued; a task that times its wait turns it into the wait in ms. */
    public long mThreadWaitTime = 0;
    /** 0 not run yet, 1 running, 2 run to its end. */
    protected byte mRunningState = 0;
    /** The task's own code for the way it failed; 0 while none. */
    public int mErrorCode = 0;
    /** The time in ms of each attempt on the network, in order. */
    public ArrayList<Long> mNetTimeList = new ArrayList<Long>();
    protected boolean mNeedStatFlow = false;
    protected String mEncodeName = "UTF-8";
    protected String mRequestName = "";

    public Task() {
    }

    /**
     * A task may run again after a cancel (a downloader resets its flag when it restarts), so
     * run() does not look at mCanceled; TaskManager.cancelTask takes a queued task off its queue.
     */
    public void run() {
        if (mStatus == STATUS_CREATED) {
            mStatus = STATUS_STARTED;
            fireObserverEvent();
        }
        try {
            doRun();
        } catch (RuntimeException e) {
            setFailedReason(e);
            closeQuietly();
            mStatus = STATUS_FAILED;
            fireObserverEvent();
        }
    }

    /**
     * The task's work. A task that has none of its own (one that runs its work in an overridden
     * run()) is completed at once.
     */
    public void doRun() {
        mStatus = STATUS_COMPLETED;
        fireObserverEvent();
    }

    public abstract void cancel();

    /** The url of the task's request; "" while it has none. */
    public String getTaskUrl() {
        String url = mMttRequest != null ? mMttRequest.getUrl() : null;
        return url != null ? url : "";
    }

    /** False once the task was canceled. */
    public boolean shouldRun() {
        return !mCanceled;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setTaskType(byte type) {
        mTaskType = type;
    }

    public byte getTaskType() {
        return mTaskType;
    }

    public boolean getIsBackGroudTask() {
        return mIsBackGroudTask;
    }

    public void setStatus(byte status) {
        mStatus = status;
    }

    public byte getStatus() {
        return mStatus;
    }

    public void setNeedNotfiyCanceled(boolean need) {
        mNeedNotifyCanceled = need;
    }

    public void removeTaskAttr(int attr) {
        mTaskAttr &= ~attr;
    }

    public void setFailedReason(Throwable e) {
        mFailedReason = e;
    }

    /** The exception the task failed with; null when it failed with none or with an error. */
    public Exception getFailedReason() {
        return mFailedReason instanceof Exception ? (Exception) mFailedReason : null;
    }

    /** What the task failed with, an error included. */
    public Throwable getFailReason() {
        return mFailedReason;
    }

    /** The failure as text ("" when there was none). */
    public String failedReason() {
        return mFailedReason != null ? mFailedReason.toString() : "";
    }

    public void setIsBackgroudTask(boolean isBackgroud) {
        mIsBackGroudTask = isBackgroud;
    }

    /** The network (Apn type) the request last went out on; -1 before it was sent. */
    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    /** The network type the requester last used; 0 before one was used. */
    public int getApn() {
        Requester requester = mRequester;
        return requester != null ? requester.getApn() : 0;
    }

    /** The bytes the response carried (as its reader counted them); 0 without a response. */
    public int getFlow() {
        MttResponse response = mMttResponse;
        return response != null ? response.getFlow() : 0;
    }

    public void setNeedStatFlow(boolean need) {
        mNeedStatFlow = need;
    }

    public boolean getNeedStatFlow() {
        return mNeedStatFlow;
    }

    /** The charset of the response body. */
    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public String getEncodeName() {
        return mEncodeName;
    }

    public void setRequestName(String requestName) {
        mRequestName = requestName;
    }

    public String getRequestName() {
        return mRequestName;
    }

    /** The connection is not kept for another request: the request asks for "Connection: close". */
    public void setConnectionClose() {
        if (mMttRequest != null) {
            mMttRequest.replaceHeader("Connection", "close");
        }
    }

    public void addObserver(TaskObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    /**
     * Tells every observer the event of the current status.
     */
    public void fireObserverEvent() {
        ArrayList<TaskObserver> observers;
        synchronized (mObservers) {
            observers = new ArrayList<TaskObserver>(mObservers);
        }
        byte status = mStatus;
        for (TaskObserver observer : observers) {
            switch (status) {
                case STATUS_CREATED:
                    observer.onTaskCreated(this);
                    break;
                case STATUS_STARTED:
                    observer.onTaskStarted(this);
                    break;
                case STATUS_PROGRESS:
                    observer.onTaskProgress(this);
                    break;
                case STATUS_COMPLETED:
                    observer.onTaskCompleted(this);
                    break;
                case STATUS_FAILED:
                    observer.onTaskFailed(this);
                    break;
                case STATUS_CANCELED:
                    if (mNeedNotifyCanceled) {
                        observer.onTaskFailed(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void fireObserverEvent(int status) {
        mStatus = (byte) status;
        fireObserverEvent();
    }

    /**
     * Sets the response of the current attempt; the body of one it replaces is closed, so
     * setMttResponse(null) from another thread ends a read in progress.
     */
    public void setMttResponse(MttResponse response) {
        MttResponse old = mMttResponse;
        mMttResponse = response;
        if (old != null && old != response) {
            closeResponse(old);
        }
    }

    /**
     * Closes the current response body and the requester, ignoring errors; the response itself
     * (status, headers) stays readable.
     */
    public void closeQuietly() {
        MttResponse response = mMttResponse;
        if (response != null) {
            closeResponse(response);
        }
        Requester requester = mRequester;
        if (requester != null) {
            try {
                requester.close();
            } catch (Exception e) {
            }
        }
    }

    private static void closeResponse(MttResponse response) {
        if (response.getInputStream() != null) {
            try {
                response.getInputStream().close();
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Called through TaskManager.taskOver when the task is done with: releases its connection.
     */
    public void onTaskOver() {
        closeQuietly();
    }
}
