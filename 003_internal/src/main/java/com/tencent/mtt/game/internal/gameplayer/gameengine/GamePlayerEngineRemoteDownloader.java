/*
 * Downloads an engine made of several plugins through the plugin system, one plugin at a time in
 * data-array order. doStartDownload first asks the listener whether to wait; once allowed,
 * prepareSoSessionIfNeed passes the plugin at currentIndex to usePluginAsync with this object as
 * callback. onPrepareFinished with result 0 adds that plugin's size to downloadedSize, advances
 * currentIndex and starts the next, reporting success after the last. currentIndex and
 * downloadedSize are shared by these callbacks and decide both what doStopDownload stops and the
 * overall progress figure.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.plugin.IInstallPluginCallback;
import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;

public class GamePlayerEngineRemoteDownloader extends GamePlayerEngineDownloader implements IQBPluginSystemCallback
{
    /**
     * Index of the plugin being prepared; equal to the array length once every plugin has
     * finished.
     */
    private int currentIndex = 0;
    /**
     * Sum of the recorded sizes of plugins already finished, the base of overall progress.
     */
    private int downloadedSize = 0;

    public static final String PACKAGE_NAME_PREFIX = "com.tencent.qb.plugin.";
    public QBPluginSystem mPluginSystem = null;
    public GamePlayerEngineRemoteDownloader(
            Context context, GameEngineInfo info, IGamePlayerEngineDownloadListener listener)
    {
        super(context, info, listener);
        if (mPluginSystem != null) {
            mPluginSystem = null;
        }
        mPluginSystem = QBPluginSystem.getInstance(context);
    }

    /**
     * Plugin package name for the entry at index, or an empty string once index is past the array.
     */
    private String getPluginName(int index)
    {
        if (index < mGameEngineInfo.getData().length) {
            return PACKAGE_NAME_PREFIX + mGameEngineInfo.getData()[index].mDataName;
        }
        return "";
    }

    /**
     * Summarises the work without downloading: mDownloadType is the largest type any named entry
     * reports, never below 0 because the maximum starts there, and mDownloadSize adds the sizes of
     * entries whose type is not 1. Example: types 0, 2, 1 with sizes 10, 20, 30 give type 2 and
     * size 30. Returns null when info or its data array is null.
     */
    @Override
    public GameEngineDownloadInfo doCheckDownloadType(GameEngineInfo info)
    {
        GameEngineDownloadInfo checkInfo = null;
        int checkType = 0;
        int downloadSize = 0;
        if (info != null && info.mData != null) {
            checkInfo = new GameEngineDownloadInfo();
            checkInfo.mName = info.getName();

            GameEngineInfo.GameEngineData[] dataArray = info.mData;

            for (GameEngineInfo.GameEngineData gameEngineData : dataArray) {
                if (gameEngineData == null || TextUtils.isEmpty(gameEngineData.mDataName))continue;
                String pluginName = PACKAGE_NAME_PREFIX + gameEngineData.mDataName;
                int downloadType = getDownloadType(pluginName);
                int size = getPluginSize(pluginName);
                if (checkType <= downloadType) {
                    checkType = downloadType;
                }
                if (downloadType != 1) {
                    downloadSize += size;
                }
            }
            checkInfo.mDownloadSize = downloadSize;
            checkInfo.mDownloadType = checkType;
        }

        return checkInfo;
    }

    /**
     * Returns true at once even though the start may be deferred: a listener that does not wait
     * leads to the callback running right here with true, otherwise the listener calls it later.
     */
    @Override
    protected boolean doStartDownload()
    {
        ValueCallback<Boolean> cb = new ValueCallback<Boolean>() {

            @Override
            public void onReceiveValue(Boolean value) {
                handleResult(value);
            }

            public void handleResult(Boolean value) {
                String pluginName = getPluginName(currentIndex);
                // true starts the plugin at currentIndex; false or null reports 3010, which
                // onPrepareFinished ignores, so the attempt ends with neither a success nor a
                // failure event.
                if (value != null && value == true) {
                   prepareSoSessionIfNeed(pluginName, GamePlayerEngineRemoteDownloader.this, false, true);
                }
                else {
                    onPrepareFinished(pluginName, null, -1, 3010);
                }
            }

        };
        if (!mListener.shouldWaitBeforeDownload(mGameEngineInfo, cb)) {
            cb.onReceiveValue(true);
        }
        return true;
    }

    /**
     * Stops only the plugin currently being prepared, and nothing once every plugin has finished;
     * always returns true.
     */
    @Override
    protected boolean doStopDownload()
    {
        if (currentIndex < mGameEngineInfo.getData().length) {
            String pluginName = getPluginName(currentIndex);
            //手动结束该下载任务
            mPluginSystem.stopPluginTask(pluginName, this, true);
        }

        return true;
    }

    public GameEngineInfo.GameEngineData getCurrentGameEngineData()
    {
        GameEngineInfo.GameEngineData data = null;
        if (currentIndex >= mGameEngineInfo.getData().length) {
            return data;
        }
        data = mGameEngineInfo.getData()[currentIndex];
        return data;
    }

    public int getDownloadType(String fileName)
    {
        return mPluginSystem.isPluginNeedDownload(fileName, 1);
    }

    /**
     * Falls back to 0 when plugin info or its item info is missing or the package size text does
     * not parse as an int.
     */
    public int getPluginSize(String fileName)
    {
        int size = 0;
        try {
            QBPluginSystem.PluginInfo pluginInfo = mPluginSystem.getPluginInfo(fileName);
            if (pluginInfo != null && pluginInfo.mPluginItemInfo != null) {
                size = Integer.parseInt(pluginInfo.mPluginItemInfo.mPackageSize);
            }
        } catch (Exception exception) {

        }
        return size;
    }

    //核心接口函数：启动so文件的下载与后续流程
    public boolean prepareSoSessionIfNeed(String name , IQBPluginSystemCallback callback, boolean ttsR7PlayerForTest, boolean needPrepareCover)
    {
        // Starts asynchronous use of the named plugin, with this object receiving progress and
        // completion and the current data entry attached; returns true before any result. The
        // install callback answers with fixed values: false for userInstallPlugin, true for
        // ignorePluginLoadStatus and canInstallPlugin.
        mPluginSystem.usePluginAsync(name, 1, this, getCurrentGameEngineData(), new IInstallPluginCallback.Stub() {

            @Override
            public boolean userInstallPlugin(String name, QBPluginItemInfo itemInfo, int installCount) throws RemoteException {
                return false;
            }

            @Override
            public boolean ignorePluginLoadStatus(String name) throws RemoteException {
                return true;
            }

            @Override
            public boolean canInstallPlugin(String name,
                        QBPluginItemInfo itemInfo) throws RemoteException
            {
                return true;
            }
        });
        return true;
    }

    public void onPackageAdd(String name, int version) {

    }

    public void onPackageRemove(String name, int version) {
    }

    /**
     * Each success starts the next prepare from inside this callback, so plugins never download in
     * parallel. A failure forwards the plugin system's result code unchanged and leaves
     * currentIndex on the failing plugin.
     */
    public void onPrepareFinished(String name, QBPluginItemInfo itemInfo, int version, int result) {
        //错误码为3010时（不继续下载）不做处理
        if (result != 3010) {
            if (result == 0) {
                //当前插件准备完成，累计已完成大小并继续下一个插件
                downloadedSize += mGameEngineInfo.getSize(currentIndex);

                ++currentIndex;
                if (currentIndex < mGameEngineInfo.getData().length) {
                    prepareSoSessionIfNeed(getPluginName(currentIndex), this, false, true);
                }
                else {
                    onDownloadSuccess(mGameEngineInfo);  //全部插件下载完成
                }
            }
            else {
                onDownloadFail(mGameEngineInfo, result);
            }
        }
    }

    public void onPrepareStart(String name) {
    }

    public void onDownloadCreateed(String name, String localFile) {
    }

    /**
     * Stores the real size of the current plugin and refreshes every later entry from plugin info,
     * so all sizes are set before progress is computed; finished entries keep their recorded
     * sizes.
     */
    public void onDownloadStart(String name, int totalSize) {
        mGameEngineInfo.setSize(currentIndex, totalSize);
        for (int i = currentIndex + 1; i < mGameEngineInfo.getData().length; ++i) {
            String pluginName = getPluginName(i);
            long pluginsize = getPluginSize(pluginName);
            mGameEngineInfo.setSize(i, getPluginSize(pluginName));
        }

        onDownloadStart(mGameEngineInfo);
    }

    /**
     * Turns the plugin's own percentage into an engine-wide one. Example: total 200, current size
     * 100, progress 50, finished 60 gives 50 + 60 = 110, then 55. A total of 0 gives 0 instead of
     * dividing by zero; the parameter shadows the field, hence this.downloadedSize.
     */
    public void onDownloadProgress(String name, int downloadedSize, int progress) {
        long nTotalSize = mGameEngineInfo.getTotalSize();
        long current = mGameEngineInfo.getSize(currentIndex) * progress / 100L + this.downloadedSize;
        int n = (int) ((nTotalSize != 0L ? (float) current / nTotalSize : 0.0F) * 100.0F);
        onDownloadProgress(mGameEngineInfo, n);
    }

    public void onDownloadSuccessed(String name, String realFile) {
    }

    public void onNeedDownloadNotify(String name, boolean needNotify) {
    }
}
