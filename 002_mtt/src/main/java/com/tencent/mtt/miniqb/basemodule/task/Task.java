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
    protected Exception mFailedReason = null;
    protected final ArrayList<TaskObserver> mObservers = new ArrayList<TaskObserver>();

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

    public abstract void doRun();

    public abstract void cancel();

    public abstract String getTaskUrl();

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

    public void setFailedReason(Exception e) {
        mFailedReason = e;
    }

    public Exception getFailedReason() {
        return mFailedReason;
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
