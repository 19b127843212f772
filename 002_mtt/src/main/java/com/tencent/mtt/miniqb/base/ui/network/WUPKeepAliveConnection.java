/*
 * Each packet is encoded and submitted as a task to the shared TaskManager. The task stays in a
 * running list until its observer fires, and the connected flag controls both sending and whether
 * results are delivered. connectServer sets the flag and replays the queued packets outside the
 * lock. disConnectServer clears the flag and the queue and cancels every tracked task. Tasks that
 * finish after a disconnect or reset are dropped without any listener call, and the listener is
 * called from the task observer's callbacks.
 */
package com.tencent.mtt.miniqb.base.ui.network;

import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;
import com.tencent.mtt.miniqb.basemodule.task.WUPTask;
import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each packet as its own WUPTask: an HTTP POST to the WUP proxy address over the module's
 * HTTP layer, whose connections the platform keeps alive between requests. A reply that decodes
 * goes to onReceiveData; a failed request or a reply that does not decode to onReceiveDataError.
 * Packets sent while disconnected wait for connectServer (only the newest, unless all are to be
 * held).
 */
public class WUPKeepAliveConnection implements IWUPConnection {
    private WUPConnectionListener mListener;
    private byte mFromWhere = FROMWHERE_WEBVIEW;
    private boolean mIsNeedPenddingAll = false;
    /**
     * Volatile so that isConnected can read it without the lock; every write happens under the
     * lock.
     */
    private volatile boolean mConnected = false;
    /**
     * Packets waiting for connectServer, guarded by this.
     */
    private final List<UniPacket> mPending = new ArrayList<UniPacket>();
    /**
     * Tasks submitted but not yet finished or cancelled, guarded by this; finish removes each one
     * at most once.
     */
    private final List<WUPTask> mRunning = new ArrayList<WUPTask>();

    public WUPKeepAliveConnection() {
    }

    @Override
    public void connectServer(long nDelayTime) {
        List<UniPacket> pending;
        // The queue is copied and cleared under the lock and sent after it is released, so task
        // submission and any listener call run without holding this.
        synchronized (this) {
            mConnected = true;
            pending = new ArrayList<UniPacket>(mPending);
            mPending.clear();
        }
        for (UniPacket packet : pending) {
            send(packet);
        }
    }

    @Override
    public void disConnectServer() {
        List<WUPTask> running;
        // The running list is emptied here, so finish returns false for these tasks if they still
        // report; the cancel calls run afterwards, on the copy, outside the lock.
        synchronized (this) {
            mConnected = false;
            mPending.clear();
            running = new ArrayList<WUPTask>(mRunning);
            mRunning.clear();
        }
        for (WUPTask task : running) {
            TaskManager.getInstance().cancelTask(task);
        }
    }

    @Override
    public void sendData(UniPacket pUniPackage) {
        if (pUniPackage == null) {
            return;
        }
        synchronized (this) {
            // The check and the enqueue share the lock with connectServer, so a packet is either
            // queued before the flush copies the queue or sent directly, and none is left behind.
            // For example, three sends while disconnected with hold-all off leave only the third
            // one queued.
            if (!mConnected) {
                if (!mIsNeedPenddingAll) {
                    mPending.clear();
                }
                mPending.add(pUniPackage);
                return;
            }
        }
        send(pUniPackage);
    }

    private void send(UniPacket packet) {
        byte[] data;
        try {
            // A packet that fails to encode is reported as an error at once, and no task is
            // created.
            data = packet.encode();
        } catch (Throwable e) {
            data = null;
        }
        if (data == null) {
            if (mListener != null) {
                mListener.onReceiveDataError();
            }
            return;
        }
        final WUPTask task = new WUPTask(data, false);
        task.addObserver(new TaskObserverBase() {
            @Override
            public void onTaskCompleted(Task t) {
                // finish both removes the task and checks the connection, so a cancelled or stale
                // task produces no callback.
                if (!finish(task)) {
                    return;
                }
                UniPacket response = null;
                byte[] reply = task.getResponseData();
                if (reply != null) {
                    try {
                        UniPacket packet = new UniPacket();
                        // The reply is decoded as UTF-8. A decode exception leaves response null,
                        // which the listener gets as onReceiveDataError, just like an empty reply.
                        packet.setEncodeName("UTF-8");
                        packet.decode(reply);
                        response = packet;
                    } catch (Throwable e) {
                    }
                }
                if (mListener != null) {
                    if (response != null) {
                        mListener.onReceiveData(response);
                    } else {
                        mListener.onReceiveDataError();
                    }
                }
            }

            @Override
            public void onTaskFailed(Task t) {
                super.onTaskFailed(t);
                if (finish(task) && mListener != null) {
                    mListener.onReceiveDataError();
                }
            }
        });
        // The task is added to the list before submission, so a completion that arrives at once
        // still finds it there.
        synchronized (this) {
            mRunning.add(task);
        }
        TaskManager.getInstance().addTask(task);
    }

    /**
     * False when the connection was closed (and the task dropped) in the meantime.
     */
    private synchronized boolean finish(WUPTask task) {
        // The removal runs even when disconnected, so a finished task never stays in the list.
        return mRunning.remove(task) && mConnected;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void setWupConnectionListener(WUPConnectionListener packageListener) {
        mListener = packageListener;
    }

    @Override
    public void reset(int nDelayTime) {
        synchronized (this) {
            // Running tasks stay tracked, but finish now drops their results, and later sends
            // queue until connectServer is called.
            mConnected = false;
        }
    }

    @Override
    public void setFromWhere(byte nFromWhere) {
        mFromWhere = nFromWhere;
    }

    @Override
    public void setIsNeedPenddingAll(boolean isNeedPenddingAll) {
        mIsNeedPenddingAll = isNeedPenddingAll;
    }

    @Override
    public String getServer() {
        return NetworkUtils.getWupProxyAddress();
    }
}
