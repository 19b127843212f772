/*
 * Stands in for the browser host's plug-in system callback: how preparing a plug-in (download,
 * install) goes; onPrepareFinished ends it with result 0 on success or an error code.
 */
package com.tencent.common.plugin;

public interface IQBPluginSystemCallback {

    void onPackageAdd(String name, int version);

    void onPackageRemove(String name, int version);

    void onPrepareStart(String name);

    void onDownloadCreateed(String name, String localFile);

    void onDownloadStart(String name, int totalSize);

    void onDownloadProgress(String name, int downloadedSize, int progress);

    void onDownloadSuccessed(String name, String realFile);

    void onNeedDownloadNotify(String name, boolean needNotify);

    void onPrepareFinished(String name, QBPluginItemInfo itemInfo, int version, int result);
}
