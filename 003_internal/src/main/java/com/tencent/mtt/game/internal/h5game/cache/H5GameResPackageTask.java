/*
 * Keeps one local copy of a game's resource package up to date. It asks a WUP server for the
 * newest package version, downloads the zip, checks its MD5 and signature, extracts it, and moves
 * the files into an on-disk cache described by a JSON record of the version and each file's SHA-1.
 * The work runs as a chain of numbered states on a private HandlerThread: each step ends by
 * calling sendState with the next number, or sendError with a code, and the handler then runs the
 * next step. The state field, packageData and the listener list are shared across steps, and start
 * reads state to decide whether to join a running update, report a finished one or begin a new
 * one. Listeners hear ready, finished, error and progress events, and the thread is torn down
 * after the finished or error state.
 */
package com.tencent.mtt.game.internal.h5game.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResReq;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResRsp;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5GameResPackageTask
        implements IWUPRequestCallBack {
    /**
     * Holds one task per appId and resName pair, looked up by getTaskInstance; GameResPackageInfo
     * supplies the key's equals and hashCode.
     */
    private static Map<H5GameResPackageTask.GameResPackageInfo, H5GameResPackageTask> taskCache = new HashMap<>();
    /**
     * Stays -1 until applyZipInfo copies in the server's answer; state 1 downloads only when this
     * is positive and above localVersion.
     */
    int remoteVersion = -1;
    String remoteMd5 = "";
    String remoteUrl = "";
    String appId;
    String resName;
    /**
     * Version read from the on-disk JSON record; it is -1 when none was readable, and it is raised
     * to the new version only after the new record has been renamed into place.
     */
    int localVersion;
    /**
     * Set by start; 0 means no particular version was asked for, so state 0 always queries the
     * server.
     */
    int requestedVersion;
    String dataCacheFolder = "";
    String sdcardCacheFolder = "";
    String tempJsonFolder = "";
    String tempResFolder = "";
    /**
     * Set by onZipReady for both a reused and a freshly downloaded zip, and read by
     * verifyAndUnzip.
     */
    String zipPath = "";
    /**
     * -1 means idle, 0 to 5 are the update steps handled in ensureHandler, and 1000 marks an
     * error.
     */
    private int state = -1;
    List<GameCacheFetchListener> listeners = new ArrayList();
    private Context context = null;
    private DownloadInfo downloadInfo = null;
    /**
     * Loaded from the cached JSON, then extended with manifest digests during an update; its
     * version is set to remoteVersion once extraction completes.
     */
    private GameResPackageData packageData = null;
    private long downloadStartMillis = 0L;
    private long unzipStartMillis = 0L;
    /**
     * Trail of the message codes handled, for example "012345" for a full update; it is reset at
     * start, on error and when finished.
     */
    private String progressLog = "";
    private Handler handler = null;
    private HandlerThread handlerThread = null;

    private H5GameResPackageTask(Context context, String appId, String resName) {
        // Prefers the application context and falls back to the given one only when that is null;
        // local data is read at once, so getLocalVersion is meaningful before any update runs.
        Context ctx = context.getApplicationContext();
        this.context = (ctx != null ? ctx : context);
        this.appId = appId;
        this.resName = resName;
        this.dataCacheFolder = H5GameCacheManager.getDataCacheFolder(appId);
        this.sdcardCacheFolder = H5GameCacheManager.getSdcardCacheFolder(appId);
        this.tempJsonFolder = H5GameCacheManager.getTempJsonFolder(appId);
        this.tempResFolder = H5GameCacheManager.getTempResFolder(appId);
        this.state = -1;
        reloadLocalData();
    }

    /**
     * Parses the cached JSON record. On a missing file or any failure, the returned object keeps
     * whatever fields were set before the failure, for example version -1 for an absent file. The
     * cache manager is told about the paths only when parsing succeeds.
     */
    private GameResPackageData loadPackageData(File cfgFile) {
        GameResPackageData data = new GameResPackageData();
        if ((cfgFile.exists()) && (cfgFile.isFile())) {
            try {
                ByteBuffer buff = FileUtils.read(cfgFile);

                String jsonStr = new String(buff.array());
                JSONObject json = new JSONObject(jsonStr);
                data.fromJson(json);

                H5GameCacheManager.getInstance().updatePathSet(this.appId, data.sha1Map.keySet());

                FileUtils.getInstance().releaseByteBuffer(buff);
            } catch (Throwable e) {
            }
        }
        return data;
    }

    /**
     * Creates the worker thread once. The handler is the state machine, so every step below runs
     * on this one thread, one message at a time, in the order the messages were posted.
     */
    private void ensureHandler() {
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("H5GameResPackageHandler");
            this.handlerThread.start();

            this.handler = new Handler(this.handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each handled code is appended before dispatch, so the log shows how far an
                    // update got.
                    H5GameResPackageTask.this.progressLog += String.valueOf(msg.what);
                    switch (msg.what) {
                        case 0:
                            // Reloads the in-memory record if it is missing or its version
                            // disagrees with localVersion, so the comparison below uses what is on
                            // disk.
                            if ((H5GameResPackageTask.this.packageData == null) || (H5GameResPackageTask.this.localVersion < 0) ||
                                    (H5GameResPackageTask.this.localVersion != H5GameResPackageTask.this.packageData.version)) {
                                H5GameResPackageTask.this.reloadLocalData();
                            }
                            // Example: start(7, ...) with a local version of 7 goes straight to
                            // the ready state without a server call; a requested version of 0
                            // always asks the server.
                            if ((H5GameResPackageTask.this.requestedVersion > 0) && (H5GameResPackageTask.this.requestedVersion == H5GameResPackageTask.this.localVersion)) {
                                H5GameResPackageTask.this.sendState(4);
                            } else {
                                H5GameResPackageTask.this.requestZipInfo();
                            }
                            break;
                        case 1:
                            // Example: remote 6 over local 5 triggers a download; remote 5 or
                            // remote 0 keeps the current files and reports ready.
                            if ((H5GameResPackageTask.this.remoteVersion > 0) && (H5GameResPackageTask.this.remoteVersion > H5GameResPackageTask.this.localVersion)) {
                                H5GameResPackageTask.this.startDownload();
                            } else {
                                H5GameResPackageTask.this.sendState(4);
                            }
                            break;
                        case 2:
                            H5GameResPackageTask.this.verifyAndUnzip();
                            break;
                        case 3:
                            // Stale files are deleted before the move, so a path that is in
                            // sha1Map but missing from the new resources.list is removed rather
                            // than kept. The boolean result is ignored, so a missing list still
                            // lets the move run.
                            H5GameResPackageTask.this.removeStaleResources();

                            H5GameResPackageTask.this.moveResourcesToCache();
                            break;
                        case 4:
                            // Listeners are told the files are usable before the SHA-1 check,
                            // which can still end in an error.
                            for (GameCacheFetchListener l : H5GameResPackageTask.this.listeners) {
                                l.onGameCacheReady(H5GameResPackageTask.this.packageData.version);
                            }
                            H5GameResPackageTask.this.checkCompleteness();
                            break;
                        case 5:
                            // State stays 5 after the release, so a later start asking for an
                            // equal or lower version is answered at once without restarting.
                            H5GameResPackageTask.this.progressLog = "";
                            for (GameCacheFetchListener l : H5GameResPackageTask.this.listeners) {
                                l.onTaskFinished(H5GameResPackageTask.this.packageData.version);
                            }
                            H5GameResPackageTask.this.releaseHandler();
                            break;
                        case 1000:
                            // The error code arrives in arg1, where sendError places it.
                            int errCode = msg.arg1;
                            for (GameCacheFetchListener l : H5GameResPackageTask.this.listeners) {
                                l.onError(errCode);
                            }
                            H5GameResPackageTask.this.releaseHandler();
                    }
                }
            };
        }
    }

    /**
     * The state changes before the message is posted, so a handler that quickly moves on to a later
     * state is not overwritten by this write. With no handler, only state changes.
     */
    private void sendState(int nextState) {
        this.state = nextState;
        if (this.handler != null) {
            this.handler.obtainMessage(nextState).sendToTarget();
        }
    }

    /**
     * Null and already-registered listeners are ignored, so start may be called repeatedly with
     * the same listener.
     */
    private void addListener(GameCacheFetchListener listener) {
        if ((listener != null) && (!this.listeners.contains(listener))) {
            this.listeners.add(listener);
        }
    }

    /**
     * With no zipInfo, the server is queried through state 0; a caller-supplied zipInfo skips that
     * request and goes straight to the version check of state 1.
     */
    private void startUpdate(GameResZipInfo zipInfo) {
        this.progressLog = "";
        ensureHandler();
        if (zipInfo == null) {
            sendState(0);
        } else {
            applyZipInfo(zipInfo);
        }
    }

    /**
     * Extracts every file entry into destDir, skipping META-INF and unnamed entries, and reports
     * progress against total, which verifyAndUnzip takes from the manifest's entry count. Any
     * exception, including an entry rejected by resolveEntryFile, ends in error 30.
     */
    private void unzipPackage(File zipFile, File destDir, int total) {
        this.unzipStartMillis = System.currentTimeMillis();
        for (GameCacheFetchListener l : this.listeners) {
            l.onStartUnzip();
        }
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            int index = 0;
            for (; ; ) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null) {
                    break;
                }
                if (!ze.isDirectory()) {
                    String filename = ze.getName();
                    if ((TextUtils.isEmpty(filename)) || (filename.startsWith("META-INF"))) continue;
                    // The canonical-path check runs before any file or folder is created, so a
                    // rejected entry writes nothing outside destDir.
                    File file = resolveEntryFile(destDir, filename);
                    file.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(file, false);
                    byte[] buff = new byte[32768];
                    try {
                        int count;
                        while ((count = zis.read(buff)) != -1) {
                            fout.write(buff, 0, count);
                        }
                        // Worked numbers: with total 100, total / 10 is 10, and progress is sent
                        // at index 10, 20 and so on up to 100. With fewer than 10 entries, every
                        // entry reports.
                        index++;
                        // report progress roughly every tenth of the entries
                        if ((total >= 10) && ((total - index) % (total / 10) != 0)) continue;
                        for (GameCacheFetchListener l : this.listeners) {
                            l.onUnzipProgress(index * 100 / total);
                        }
                    } catch (IOException ex) {
                        throw ex;
                    } finally {
                        try {
                            fout.close();
                        } catch (Exception closeEx) {
                            throw closeEx;
                        }
                    }
                } else {
                    File file = resolveEntryFile(destDir, ze.getName());
                    file.mkdirs();
                }
            }
            // Marks extraction as complete; moveResourcesToCache refuses to proceed unless
            // packageData.version equals remoteVersion.
            this.packageData.version = this.remoteVersion;
            long cost = System.currentTimeMillis() - this.unzipStartMillis;
            for (GameCacheFetchListener l : this.listeners) {
                l.onUnzipFinished();
            }
            sendState(3);
        } catch (Exception e) {

            sendError(30);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Returns the target file only when its canonical path is destDir itself or lies beneath it.
     * An entry such as "../a.js" resolves outside and throws, which unzipPackage turns into error
     * 30.
     */
    private static File resolveEntryFile(File destDir, String entryName) throws IOException {
        String basePath = destDir.getCanonicalPath();
        File file = new File(destDir, entryName);
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling folder such as "res2" from passing as inside
        // "res".
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return file;
    }

    /**
     * Shared by the cached-zip path and the fresh-download path; resetting the start time means a
     * later reuse of a cached zip does not measure a stale download.
     */
    private void onZipReady(String zipPath) {
        if (this.downloadStartMillis > 0L) {
            long cost = System.currentTimeMillis() - this.downloadStartMillis;

            this.downloadStartMillis = 0L;
        }
        this.zipPath = zipPath;

        sendState(2);
    }

    /**
     * Copies each manifest entry's SHA-1 into sha1Map, so moveResourcesToCache knows which files
     * to move and checkCompleteness knows what to compare against. The SHA1-Digest attribute is
     * preferred; otherwise the first attribute whose name contains "sha1" in any case is used.
     * Entries with no usable digest are left out.
     */
    private void recordManifestDigests(Manifest mf) {
        Map<String, Attributes> entries = mf.getEntries();

        Attributes.Name sha1Digest = new Attributes.Name("SHA1-Digest");
        for (String entryName : entries.keySet()) {
            // The file list itself is not recorded, so it is never moved into the cache;
            // removeStaleResources reads it from the temp folder instead.
            if (!"resources.list".equals(entryName)) {
                Attributes attr = entries.get(entryName);
                if (attr != null) {
                    String sha1 = "";
                    if (!attr.containsKey(sha1Digest)) {
                        for (Object attrkey : attr.keySet()) {
                            if ((attrkey != null) && ((attrkey instanceof Attributes.Name)) && (attrkey.toString().toLowerCase().contains("sha1"))) {
                                sha1 = attr.getValue((Attributes.Name) attrkey);

                                break;
                            }
                        }
                    } else {
                        sha1 = attr.getValue(sha1Digest);
                    }
                    if ((!TextUtils.isEmpty(sha1)) && (!TextUtils.isEmpty(entryName))) {
                        this.packageData.sha1Map.put(entryName, sha1);
                    }
                }
            }
        }
        H5GameCacheManager.getInstance().updatePathSet(this.appId, this.packageData.sha1Map.keySet());
    }

    /**
     * Like sendState, but always posts code 1000 with errCode in arg1. Without a handler, only the
     * state changes, so a following start treats the task as restartable.
     */
    private void sendError(int errCode) {
        this.state = 1000;
        this.progressLog = "";
        if (this.handler != null) {
            this.handler.obtainMessage(this.state, errCode, 0, null).sendToTarget();
        }
    }

    /**
     * dropLocal wipes the cached files and the record before the remote fields are stored;
     * startDownload and isConfigValid then read those fields.
     */
    private void applyZipInfo(GameResZipInfo zipInfo) {
        if (zipInfo.dropLocal) {
            clearCache();
        }
        this.remoteVersion = zipInfo.version;
        this.remoteUrl = zipInfo.url;
        this.remoteMd5 = zipInfo.md5;

        sendState(1);
    }

    private boolean isParamsValid() {
        return (!TextUtils.isEmpty(this.appId)) && (!TextUtils.isEmpty(this.resName)) && (this.context != null);
    }

    /**
     * remoteVersion 0 passes this check, as does any version above localVersion. A negative
     * version, or an empty URL, MD5 or folder, fails, and callers report error 4, or error 42
     * through writeTempJson.
     */
    private boolean isConfigValid() {
        return (isParamsValid()) && (this.packageData != null) && (this.remoteVersion >= 0) && ((this.remoteVersion <= 0) || (this.remoteVersion > this.localVersion)) &&
                (!TextUtils.isEmpty(this.sdcardCacheFolder)) && (!TextUtils.isEmpty(this.dataCacheFolder)) && (!TextUtils.isEmpty(this.tempResFolder)) &&
                (!TextUtils.isEmpty(this.tempJsonFolder)) && (!TextUtils.isEmpty(this.remoteUrl)) && (!TextUtils.isEmpty(this.remoteMd5));
    }

    /**
     * Reads the record at dataCacheFolder + resName + ".json", joined by plain concatenation with
     * no separator added. A file that exists but yields no valid version is deleted, so it is not
     * parsed again.
     */
    private void reloadLocalData() {
        File cfgFile = new File(this.dataCacheFolder + this.resName + ".json");
        this.packageData = loadPackageData(cfgFile);
        this.localVersion = this.packageData.version;
        if ((this.localVersion < 0) && (cfgFile.exists())) {
            FileUtils.deleteQuietly(cfgFile);
        }
    }

    /**
     * Asks the server for the package matching appId and resName, sending the local version. The
     * reply arrives through onWUPTaskSuccess or onWUPTaskFail, which both filter on the
     * getH5AppRes function name.
     */
    private void requestZipInfo() {
        QBOpenWebH5AppResReq getH5AppResReq = new QBOpenWebH5AppResReq();

        getH5AppResReq.sAppId = this.appId;
        getH5AppResReq.iLocalResVer = this.localVersion;
        getH5AppResReq.sResName = this.resName;

        WUPRequest wupRequest = new WUPRequest();

        wupRequest.setClassLoader(getClass().getClassLoader());
        wupRequest.setServerName("qbopenwebserver");
        wupRequest.setFuncName("getH5AppRes");
        wupRequest.put("stReq", getH5AppResReq);
        wupRequest.setRequestCallBack(this);

        WUPTaskProxy.send(wupRequest);
    }

    /**
     * Writes packageData into the temp JSON folder, so it can replace the live record with a
     * single rename. Returns null when the config check fails or the write throws an IOException.
     */
    private File writeTempJson()
            throws JSONException {
        File file = null;
        if (isConfigValid()) {
            File folder = new File(this.tempJsonFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(folder, this.resName + ".json");

            byte[] jsonDatas = this.packageData.toJson().toString().getBytes();
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(jsonDatas);
            } catch (IOException e) {
                file = null;
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        return file;
    }

    /**
     * Sends error 4 for an invalid config, 3 when the download folder cannot be created, and 13
     * for an empty URL. A zip already present under the expected name is reused if its MD5 matches
     * the server's; otherwise it is deleted and fetched again.
     */
    private void startDownload() {
        if (!isConfigValid()) {
            sendError(4);
            return;
        }
        File tmpFolder = new File(H5GameCacheManager.getZipDownloadFolder());
        if ((!tmpFolder.exists()) && (!tmpFolder.mkdirs())) {
            sendError(3);
            return;
        }
        String dstUrl = this.remoteUrl;
        if (TextUtils.isEmpty(dstUrl)) {
            sendError(13);
        } else {
            this.downloadInfo = new DownloadInfo();
            this.downloadInfo.url = dstUrl;
            this.downloadInfo.fileFolderPath = H5GameCacheManager.getZipDownloadFolder();
            // Example: appId "g1", resName "main" and remoteVersion 3 give "g1_main_3.zip", so
            // each version gets its own file.
            this.downloadInfo.fileName = (this.appId + "_" + this.resName + "_" + this.remoteVersion + ".zip");
            this.downloadInfo.hasChooserDlg = false;
            this.downloadInfo.flag |= 32;

            File tmpFile = new File(this.downloadInfo.fileFolderPath, this.downloadInfo.fileName);
            if ((tmpFile.exists()) && (tmpFile.isFile())) {
                boolean ret = H5GameCacheUtils.checkResFileMd5(tmpFile, this.remoteMd5);
                if (ret) {
                    for (GameCacheFetchListener l : this.listeners) {
                        l.onDownloadFinished();
                    }
                    onZipReady(tmpFile.getAbsolutePath());
                } else {
                    FileUtils.deleteQuietly(tmpFile);
                }
            }
            // A reused zip still exists at this point, so this branch runs only when there was no
            // file or it was just deleted.
            if (!tmpFile.exists()) {
                this.downloadStartMillis = System.currentTimeMillis();
                // 14: the package could not be downloaded.
                if (H5GameZipDownloader.download(this.downloadInfo, this.listeners)) {
                    onZipReady(tmpFile.getAbsolutePath());
                } else {
                    sendError(14);
                }
            }
        }
    }

    /**
     * Returns the stored task for the pair, or creates and stores a new one. A key with a null
     * appId or resName never equals any key, so such calls get a fresh task each time.
     */
    public static H5GameResPackageTask getTaskInstance(Context context, String appId, String resName) {
        GameResPackageInfo pkgInfo = new GameResPackageInfo(appId, resName);
        H5GameResPackageTask task = null;
        if (taskCache.containsKey(pkgInfo)) {
            task = taskCache.get(pkgInfo);
        }
        if (task == null) {
            synchronized (H5GameResPackageTask.class) {
                task = new H5GameResPackageTask(context, appId, resName);
                taskCache.put(pkgInfo, task);
            }
        }
        return task;
    }

    /**
     * Runs checks in order, each with its own code: invalid config 4, no zip path 31, missing file
     * 32, MD5 mismatch 33, failed signature 34, unreadable manifest 38. Only when all pass are the
     * digests recorded and the archive extracted into the temp resource folder.
     */
    private void verifyAndUnzip() {
        if (!isConfigValid()) {
            sendError(4);
            return;
        }
        if (TextUtils.isEmpty(this.zipPath)) {
            sendError(31);
            return;
        }
        File zipFile = new File(this.zipPath);
        if (!zipFile.exists()) {
            sendError(32);
        } else if (!H5GameCacheUtils.checkResFileMd5(zipFile, this.remoteMd5)) {
            sendError(33);
        } else {
            int entriesTotal = 0;
            if (!H5GameCacheUtils.checkZipSign(zipFile)) {
                sendError(34);
            } else {
                JarFile jarFile = null;
                try {
                    jarFile = new JarFile(this.zipPath);
                    Manifest mf = jarFile.getManifest();
                    // A null manifest throws here and is reported as error 38.
                    entriesTotal = mf.getEntries() != null ? mf.getEntries().size() : 0;

                    recordManifestDigests(mf);
                } catch (Throwable t1) {
                    sendError(38);
                    return;
                } finally {
                    if (jarFile != null) {
                        try {
                            jarFile.close();
                        } catch (IOException ioe) {
                        }
                    }
                }
                File tmpFolder = new File(this.tempResFolder);
                unzipPackage(zipFile, tmpFolder, entriesTotal);
            }
        }
    }

    /**
     * Deletes cached files whose paths are in sha1Map but not in the new resources.list, which
     * holds one trimmed path per line. A path leaves sha1Map only if its file was deleted, while
     * the cache manager drops every path in the set. Returns false when there is no record, no
     * list or a read failure.
     */
    private boolean removeStaleResources() {
        if (this.packageData == null) {
            return false;
        }
        File tmpResListFile = new File(this.tempResFolder + "resources.list");
        if (!tmpResListFile.exists()) {
            return false;
        }
        try {
            ByteBuffer read = FileUtils.read(tmpResListFile);

            String tmpResStr = new String(read.array());
            FileUtils.getInstance().releaseByteBuffer(read);
            String[] lines = tmpResStr.split("\\r?\\n");
            Set<String> newSet = new HashSet<String>();
            for (String line : lines) {
                newSet.add(line.trim());
            }
            Set<String> delSet = new HashSet<String>();
            for (String line : this.packageData.sha1Map.keySet()) {
                if (!newSet.contains(line)) {
                    delSet.add(line);
                }
            }
            for (String line : delSet) {
                if (FileUtils.deleteQuietly(new File(this.sdcardCacheFolder + line))) {
                    this.packageData.sha1Map.remove(line);
                }
            }
            H5GameCacheManager.getInstance().dropPath(this.appId, delSet);
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * Moves the extracted files listed in sha1Map from the temp folder into the cache, skipping
     * paths not present there, such as files kept from an earlier version. The new record is then
     * written and renamed into place; only a successful rename updates localVersion and reaches
     * the ready state, otherwise error 41 or 42 is sent.
     */
    private void moveResourcesToCache() {
        if ((this.packageData == null) || (this.packageData.version != this.remoteVersion)) {
            sendError(40);
            return;
        }
        for (String pathStr : this.packageData.sha1Map.keySet()) {
            File src = new File(this.tempResFolder + pathStr);
            if (src.exists()) {
                File dst = new File(this.sdcardCacheFolder + pathStr);
                File dstParent = dst.getParentFile();
                if (!dstParent.exists()) {
                    dstParent.mkdirs();
                }
                FileUtils.renameTo(src, dst);
            }
        }
        try {
            File src = writeTempJson();
            if ((src != null) && (src.exists())) {
                File dst = new File(this.dataCacheFolder, this.resName + ".json");
                File dstParent = dst.getParentFile();
                if (!dstParent.exists()) {
                    dstParent.mkdirs();
                }
                boolean ret = FileUtils.renameTo(src, dst);
                if (ret) {
                    this.localVersion = this.packageData.version;
                    sendState(4);
                } else {
                    sendError(41);
                }
            } else {
                sendError(42);
            }
        } catch (JSONException e) {
            sendError(41);
        }
    }

    /**
     * Rehashes every recorded file and deletes any that is missing or mismatched. Example: with 9
     * entries, 9 / 2 is 4, so 4 good files let the task finish, while 3 trigger error 50 and a
     * cache wipe. Because this runs on the handler thread, the error message is handled only after
     * clearCache returns.
     */
    private void checkCompleteness() {
        if (this.packageData == null) {
            sendError(51);
            return;
        }
        int okCount = 0;
        for (String pathStr : this.packageData.sha1Map.keySet()) {
            String sha1 = this.packageData.sha1Map.get(pathStr);
            File checkFile = new File(this.sdcardCacheFolder + pathStr);
            if ((checkFile.exists()) && (H5GameCacheUtils.checkResFileSha1(checkFile, sha1))) {
                okCount++;
            } else {
                FileUtils.deleteQuietly(checkFile);
            }
        }
        if (okCount < this.packageData.sha1Map.size() / 2) {
            sendError(50);
            clearCache();
        } else {
            sendState(5);
        }
    }

    /**
     * Deletes every recorded cached file and the JSON record, then resets packageData to version
     * -1 with no entries; localVersion is left unchanged.
     */
    private void clearCache() {
        if (this.packageData != null) {
            for (String pathStr : this.packageData.sha1Map.keySet()) {
                FileUtils.deleteQuietly(new File(this.sdcardCacheFolder + pathStr));
            }
            FileUtils.deleteQuietly(new File(this.dataCacheFolder, this.resName + ".json"));
            this.packageData.clear();
        }
    }

    /**
     * Runs from the finished and error steps. Listeners are dropped, so a later start builds a
     * fresh list; temp folders are deleted, pending step messages removed, and the looper quits
     * once the current message returns.
     */
    private void releaseHandler() {
        this.listeners.clear();

        FileUtils.deleteQuietly(new File(this.tempJsonFolder));
        FileUtils.deleteQuietly(new File(this.tempResFolder));

        if (this.handlerThread != null) {
            try {
                this.handler.removeMessages(-1);
                this.handler.removeMessages(0);
                this.handler.removeMessages(1);
                this.handler.removeMessages(2);
                this.handler.removeMessages(3);
                this.handler.removeMessages(4);
                this.handler.removeMessages(1000);

                this.handlerThread.getLooper().quit();
            } catch (Throwable e) {
            }
            this.handler = null;
            this.handlerThread = null;
        }
    }

    public IBinder asBinder() {
        return null;
    }

    public int getLocalVersion() {
        return this.localVersion;
    }

    /**
     * Only failures of the getH5AppRes request end the update, with error 10.
     */
    public void onWUPTaskFail(WUPRequestBase request) {
        if ((request != null) &&
                ("getH5AppRes".equals(request.getFuncName()))) {
            sendError(10);
        }
    }

    /**
     * Turns the reply into a GameResZipInfo and continues through applyZipInfo. Sends error 10 for
     * no response, 11 when stRsp is missing or of another type, and 12 for a non-zero result or
     * missing resource info. A non-zero cValidFlag sets dropLocal.
     */
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if ((request != null) &&
                ("getH5AppRes".equals(request.getFuncName()))) {
            if (response == null) {
                sendError(10);
                return;
            }
            Object responseData = response.getResponseData("stRsp");
            if ((responseData != null) && ((responseData instanceof QBOpenWebH5AppResRsp))) {
                QBOpenWebH5AppResRsp rsp = (QBOpenWebH5AppResRsp) responseData;
                if ((rsp.iResult == 0) && (rsp.stResInfo != null)) {
                    H5GameResPackageTask.GameResZipInfo zipInfo = new H5GameResPackageTask.GameResZipInfo();
                    zipInfo.version = rsp.stResInfo.iNewResVer;
                    zipInfo.url = rsp.stResInfo.sNewResZipUrl;
                    zipInfo.md5 = rsp.stResInfo.sNewResZipMd5;
                    zipInfo.dropLocal = (rsp.stResInfo.cValidFlag != 0);

                    applyZipInfo(zipInfo);
                } else {
                    sendError(12);
                }
            } else {
                sendError(11);
            }
        }
    }

    /**
     * Same as the three-argument form with no zipInfo, so the server is always asked for the
     * version.
     */
    public void start(int requestedVersion, GameCacheFetchListener listener) {
        start(requestedVersion, null, listener);
    }

    /**
     * Joins a running update in states 0 to 4. A finished task answers at once when the requested
     * version is not newer. Every other case, including error and idle, adds the listener and
     * starts over; error 2 is sent when appId, resName or context is missing.
     */
    public void start(int requestedVersion, GameResZipInfo zipInfo, GameCacheFetchListener listener) {
        if (requestedVersion > 0) {
            this.requestedVersion = requestedVersion;
        } else {
            this.requestedVersion = 0;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                addListener(listener);
                break;
            case 4:
                // In state 4, the listener hears ready immediately and is also added, so it
                // receives the later finished call.
                if (listener != null) {
                    listener.onGameCacheReady(this.packageData.version);
                }
                addListener(listener);
                break;
            case 5:
                if ((this.packageData != null) && (requestedVersion <= this.packageData.version)) {
                    if (listener != null) {
                        listener.onTaskFinished(this.packageData.version);
                    }
                    break;
                }
            // A requested version above the finished one falls through to here and starts a new
            // update.
            default:
                addListener(listener);
                if (!isParamsValid()) {
                    sendError(2);
                } else {
                    startUpdate(zipInfo);
                }
                break;
        }
    }

    /**
     * Contents of the cached JSON record: {"version": n, "resources": [{"path": p, "sha1": s},
     * ...]}, where version -1 means no valid package.
     */
    public static class GameResPackageData {
        int version = -1;
        Map<String, String> sha1Map = new HashMap();

        JSONObject toJson()
                throws JSONException {
            JSONObject json = new JSONObject();
            json.put("version", this.version);

            JSONArray arr = new JSONArray();
            for (String key : this.sha1Map.keySet()) {
                String sha1 = this.sha1Map.get(key);
                if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(sha1))) {
                    JSONObject node = new JSONObject();
                    node.put("path", key);
                    node.put("sha1", sha1);
                    arr.put(node);
                }
            }
            json.put("resources", arr);
            return json;
        }

        /**
         * Missing keys throw JSONException. Version is set before the array is read, so a failure
         * there leaves the version changed while sha1Map keeps its old contents. Entries with an
         * empty path or sha1 are skipped.
         */
        void fromJson(JSONObject json)
                throws JSONException {
            this.version = json.getInt("version");

            JSONArray arr = json.getJSONArray("resources");
            this.sha1Map.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject node = arr.getJSONObject(i);
                String key = node.getString("path");
                String sha1 = node.getString("sha1");
                if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(sha1))) {
                    this.sha1Map.put(key, sha1);
                }
            }
        }

        public void clear() {
            this.version = -1;
            this.sha1Map.clear();
        }
    }

    /**
     * Map key for taskCache; two keys are equal when both appId and resName match, and hashCode
     * joins them with an underscore so equal keys share a hash.
     */
    public static class GameResPackageInfo {
        String appId;
        String resName;

        GameResPackageInfo(String appId, String resName) {
            this.appId = appId;
            this.resName = resName;
        }

        @Override
        public boolean equals(Object obj) {
            if ((obj == null) || (!(obj instanceof GameResPackageInfo))) {
                return false;
            }
            if ((this.appId == null) || (this.resName == null)) {
                return false;
            }
            GameResPackageInfo compare = (GameResPackageInfo) obj;

            return (this.appId.equals(compare.appId)) && (this.resName.equals(compare.resName));
        }

        @Override
        public int hashCode() {
            return (this.appId + "_" + this.resName).hashCode();
        }
    }

    /**
     * Server answer passed to applyZipInfo; dropLocal asks for the current cache to be wiped
     * first.
     */
    public static class GameResZipInfo {
        public int version;
        public String url;
        public String md5;
        public boolean dropLocal;
    }
}
