/*
 * Base class for downloading a game engine, driven by a state machine in enterStatus: NORMAL, then
 * PREPAIR when a download is requested, then START, and finally SUCCESS, FAIL or PAUSE. Subclasses
 * do the transfer in doStartDownload and doStopDownload and report back through the protected
 * onDownload* hooks. Those hooks feed enterStatus, and each real transition is forwarded to the
 * listener. Start and stop work either runs on the caller's thread or is posted to
 * GamePlayerAsyncWorkThread, depending on mIsAsyncStart.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;

public abstract class GamePlayerEngineDownloader {

    public static final String TAG = "GamePlayerEngineDownloader";

    public final static int STATUS_NORMAL = 0;

    public final static int STATUS_PREPAIR = 1;

    public final static int STATUS_START = 2;

    public final static int STATUS_FAIL = 3;

    public final static int STATUS_PAUSE = 4;

    public final static int STATUS_SUCCESS = 5;

    /**
     * Current state; only enterStatus changes it, and it does so under the object lock.
     */
    private int mStatus = STATUS_NORMAL;

    public final static int ERROR_CODE_CANCEL = -1;

    public final static int ERROR_CODE_NONE = 0;

    public static class GameEngineDownloadInfo {
        public int mDownloadType;

        public int mDownloadSize;

        public String mName;
    }

    public static interface IGamePlayerEngineDownloadListener {
        public void onDownloadStart(GameEngineInfo info);

        public void onDownloadProgress(GameEngineInfo info, int progress);

        public void onDownloadStop(GameEngineInfo info);

        public void onDownloadSuccess(GameEngineInfo info);

        public void onDownloadFail(GameEngineInfo info, int code);

        public void onPrepair(GameEngineInfo info);

        public boolean shouldWaitBeforeDownload(GameEngineInfo info, ValueCallback<Boolean> callBack);
    }

    protected IGamePlayerEngineDownloadListener mListener;

    protected Context mContext;

    protected GameEngineInfo mGameEngineInfo = null;


    protected int mErrorCode = ERROR_CODE_NONE;

    protected String mExceptionMessage = "";

    /**
     * When true, start and stop work is posted to the shared worker thread instead of running on
     * the caller's thread.
     */
    protected boolean mIsAsyncStart = false;

    private Runnable mStartDownloadTask = new Runnable() {
        @Override
        public void run() {
            doStartDownload();
        }
    };

    private Runnable mStopDownloadTask = new Runnable() {
        @Override
        public void run() {
            doStopDownload();
        }
    };

    protected abstract boolean doStartDownload();

    protected abstract boolean doStopDownload();

    public abstract GameEngineDownloadInfo doCheckDownloadType(GameEngineInfo info);

    private void runStartDownload() {
        if (mIsAsyncStart) {
            GamePlayerAsyncWorkThread.getInstance().post(mStartDownloadTask);
        } else {
            mStartDownloadTask.run();
        }
    }

    private void runStopDownload() {
        if (mIsAsyncStart) {
            GamePlayerAsyncWorkThread.getInstance().post(mStopDownloadTask);
        } else {
            mStopDownloadTask.run();
        }
    }

    public GamePlayerEngineDownloader(Context context, GameEngineInfo info,
            IGamePlayerEngineDownloadListener listener) {
        mContext = context;
        mGameEngineInfo = info;
        mListener = listener;
    }

    public synchronized void enterStatus(int status) {
        // The first start from NORMAL begins the transfer and reports onPrepair; the chain below
        // has no PREPAIR branch, so nothing else happens for this status.
        if (status == STATUS_PREPAIR && mStatus == STATUS_NORMAL) {
            runStartDownload();
            mListener.onPrepair(mGameEngineInfo);
            mStatus = status;
        }
        if (status == STATUS_START) {
            // From PREPAIR the subclass has already begun, so only the listener is told; from
            // PAUSE the transfer is restarted, with no second onDownloadStart callback.
            if (mStatus == STATUS_PREPAIR) {
                mListener.onDownloadStart(mGameEngineInfo);
                mStatus = status;
            } else if (mStatus == STATUS_PAUSE) {
                runStartDownload();
                mStatus = status;
            }
        } else if (status == STATUS_FAIL) {
            // The FAIL state is always recorded, but the listener hears of it only if a download
            // was preparing or running, and it receives the code stored by onDownloadFail.
            if (mStatus == STATUS_START || mStatus == STATUS_PREPAIR) {
                mListener.onDownloadFail(mGameEngineInfo, mErrorCode);
            }
            mStatus = status;
        } else if (status == STATUS_PAUSE) {
            // The transfer is stopped only if it was running, yet the state becomes PAUSE in every
            // case, which lets startDownload resume later.
            if (mStatus == STATUS_START) {
                runStopDownload();
                mListener.onDownloadStop(mGameEngineInfo);
            }
            mStatus = status;
        } else if (status == STATUS_SUCCESS) {
            // Success from any other state is ignored and leaves the state unchanged.
            if (mStatus == STATUS_START || mStatus == STATUS_PREPAIR) {
                mListener.onDownloadSuccess(mGameEngineInfo);
                mStatus = status;
            }
        }
    }

    protected void onDownloadFail(GameEngineInfo info, int errorCode) {
        // Stored before the transition because enterStatus passes mErrorCode to the listener.
        mErrorCode = errorCode;
        enterStatus(STATUS_FAIL);
    }

    protected void onDownloadProgress(GameEngineInfo info, int progress) {
        // Progress is dropped unless the state is START, for example while paused or before
        // onDownloadStart.
        if (mStatus == STATUS_START) {
            mListener.onDownloadProgress(info, progress);
        }
    }

    protected void onDownloadStart(GameEngineInfo info) {
        enterStatus(STATUS_START);
    }

    protected void onDownloadSuccess(GameEngineInfo info) {
        enterStatus(STATUS_SUCCESS);
    }

    public void startDownload() {
        // In any other state, such as START or SUCCESS, this does nothing.
        if (mStatus == STATUS_NORMAL) {
            enterStatus(STATUS_PREPAIR);
        } else if (mStatus == STATUS_PAUSE) {
            enterStatus(STATUS_START);
        }
    }

    public void stopDownload() {
        enterStatus(STATUS_PAUSE);
    }
}
