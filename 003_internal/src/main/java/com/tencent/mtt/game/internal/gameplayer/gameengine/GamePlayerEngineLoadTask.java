/*
 * Runs one engine load from start to finish: it chooses between downloading and installing,
 * creates the matching downloader and installer, and passes their callbacks on to its own
 * listener. Its states go NORMAL, DOWNLOAD, INSTALL, FINISH. start acts only from NORMAL, a
 * download success moves on to install, and any download or install failure drops back to NORMAL
 * before the listener is told. Engines that are X5-type, debug, on the SD card or local skip the
 * download step.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

public class GamePlayerEngineLoadTask implements GamePlayerEngineDownloader.IGamePlayerEngineDownloadListener,
        GamePlayerEngineInstaller.IGamePlayerEngineInstallerListener {

    private int mStatus = STATUS_NORMAL;

    public static final String TAG = "GamePlayerEngineLoadTask";

    public static final int STATUS_NORMAL = 0;

    public static final int STATUS_DOWNLOAD = 1;

    public static final int STATUS_INSTALL = 2;

    public static final int STATUS_FINISH = 3;

    private IGamePlayerEngineLoadListener mListener;

    private Context mContext;

    private GameEngineInfo mEngineInfo = null;

    private IGameEngine mGameEngine = null;

    private GamePlayerEngineDownloader mDownloader = null;

    private GamePlayerEngineInstaller mInstaller = null;

    private long mStartTime = 0;

    public GamePlayerEngineLoadTask(Context context, GameEngineInfo info,
            IGamePlayerEngineLoadListener listener) {
        mContext = context;
        mEngineInfo = info;
        mListener = listener;
    }

    private void startDownloadIfNeeded() {
        // These engine kinds need no network fetch, so install starts at once; otherwise a single
        // remote downloader is created lazily and reused on later starts.
        if (mEngineInfo.isX5Engine() || mEngineInfo.isDebug() || mEngineInfo.isInstallFromSdCard()
                || mEngineInfo.isLocal()) {
            enterStatus(STATUS_INSTALL);
        } else {
            if (mDownloader == null) {
                mDownloader = new GamePlayerEngineRemoteDownloader(mContext, mEngineInfo, this);
            }
            mDownloader.startDownload();
        }
    }

    /**
     * Synchronized and reentrant: startDownloadIfNeeded may call back into this method while
     * holding the same lock.
     */
    private synchronized void enterStatus(int status) {
        if (status == STATUS_NORMAL) {
            // Stopping pauses an active download; during install the state is only reset, and no
            // call is made to the installer.
            if (mStatus == STATUS_DOWNLOAD) {
                if (mDownloader != null) {
                    mDownloader.stopDownload();
                }
                mStatus = status;
            } else if (mStatus == STATUS_INSTALL) {
                mStatus = status;
            }
        } else if (status == STATUS_DOWNLOAD) {
            if (mStatus == STATUS_NORMAL) {
                startDownloadIfNeeded();
                mStatus = status;
            }
        } else if (status == STATUS_INSTALL) {
            if (mStatus == STATUS_NORMAL || mStatus == STATUS_DOWNLOAD) {
                // Install can follow either a direct start with no download or a finished
                // download.
                startInstall();
                mStatus = status;
            }
        } else if (status == STATUS_FINISH) {
            if (mStatus == STATUS_INSTALL) {
                mStatus = status;
            }
        }
    }

    private void startInstall() {
        // The X5-type case builds a new installer on every call, while the other cases reuse the
        // existing mInstaller.
        if (mEngineInfo.isX5Engine()) {
            mInstaller = new GamePlayerEngineX5Installer(mContext, mEngineInfo, this);
            mInstaller.startInstall();
            mStatus = STATUS_INSTALL;
        } else if (mEngineInfo.isInstallFromSdCard()) {
            if (mInstaller == null) {
                mInstaller = new GamePlayerEngineSDcardInstaller(mContext, mEngineInfo, this);
            }
            mInstaller.startInstall();
            mStatus = STATUS_INSTALL;
        } else if (mEngineInfo.isDebug()) {
            if (mInstaller == null) {
                mInstaller = new GamePlayerEngineDebugInstaller(mContext, mEngineInfo, this);
            }
            mInstaller.startInstall();
            mStatus = STATUS_INSTALL;
        } else {
            if (mInstaller == null) {
                mInstaller = new GamePlayerEngineRuntimeInstaller(mContext, mEngineInfo, this);
            }
            mInstaller.startInstall();
        }
    }

    @Override
    public boolean shouldWaitBeforeDownload(GameEngineInfo info, ValueCallback<Boolean> callback) {
        // Asks the downloader to describe the pending download and lets this task's listener
        // decide whether to wait. With no downloader, no info or no description, it answers false,
        // meaning do not wait.
        if (info != null && mDownloader != null) {
            GamePlayerEngineDownloader.GameEngineDownloadInfo downloadInfo = mDownloader.doCheckDownloadType(info);
            if (downloadInfo != null) {
                return mListener.shouldWaitBeforeDownload(downloadInfo, callback);
            }
        }
        return false;
    }

    public void start() {
        // Repeat calls while downloading, installing or finished are ignored.
        if (mStatus == STATUS_NORMAL) {
            mStartTime = System.currentTimeMillis();
            enterStatus(STATUS_DOWNLOAD);
        }
    }

    public void stop() {
        enterStatus(STATUS_NORMAL);
    }

    @Override
    public void onDownloadFail(GameEngineInfo info, int failCode) {
        // The state returns to NORMAL first, so a call to start made from the listener's callback
        // is accepted.
        enterStatus(STATUS_NORMAL);
        mListener.onDownloadFail(info, failCode);
    }

    @Override
    public void onDownloadProgress(GameEngineInfo info, int downLoadSize) {
        mListener.onDownloadProgress(info, downLoadSize);
    }

    @Override
    public void onDownloadStart(GameEngineInfo info) {
        mListener.onDownloadStart(info);
    }

    @Override
    public void onDownloadStop(GameEngineInfo info) {
        mListener.onDownloadStop(info);
    }

    @Override
    public void onDownloadSuccess(GameEngineInfo info) {
        // Install starts before the listener hears of the download success.
        enterStatus(STATUS_INSTALL);
        mListener.onDownloadSuccess(info);
    }

    @Override
    public void onPrepair(GameEngineInfo info) {
        mListener.onPrepair(info);
    }

    @Override
    public void onInstallFail(GameEngineInfo info, int failCode) {
        enterStatus(STATUS_NORMAL);
        mListener.onInstallFail(info, failCode);
    }


    @Override
    public void onInstallStart(GameEngineInfo info) {
        mListener.onInstallStart(info);
    }


    @Override
    public void onInstallSuccess(GameEngineInfo info, IGameEngine gameEngine) {
        // Moves to FINISH only from INSTALL; the engine is passed on exactly as the installer
        // produced it.
        enterStatus(STATUS_FINISH);
        mListener.onInstallSuccess(info, gameEngine);
    }
}
