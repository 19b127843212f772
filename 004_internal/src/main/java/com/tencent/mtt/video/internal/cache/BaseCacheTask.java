/*
 * Manages the download cache for one URL on behalf of several owners. It keeps the shared owner
 * list, HTTP headers, task state, timing and speed bookkeeping, while subclasses do the transfer
 * itself. Owners join through addOwner or setAsMaster and leave through stop(owner): when the last
 * owner leaves, the task stops itself, and when the master leaves, the highest-priority remaining
 * owner takes over. Each notification copies the owner list under the task lock and calls the
 * owners outside it, so a callback can add or remove owners. Download time builds up in costTime
 * across pauses and is saved, with sizes and counters, to config.dat in a per-URL cache directory.
 */
package com.tencent.mtt.video.internal.cache;

import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 1.文件缓存：实现要下载的目标资源的文件缓存。
 * 2.内存缓存：实现要下载的目标资源的内存缓存。
 */
public abstract class BaseCacheTask implements IWonderCacheTask {
    protected final String url;
    protected long totalSize;
    /**
     * Stays -1 until something sets it. Both getContentLength and the saved config report it as
     * is.
     */
    protected long contentLength = -1;
    protected IWonderCacheTaskOwner masterOwner;
    /**
     * Changed only under the task monitor in addOwner and stop(owner). The notify methods iterate
     * a snapshot instead of this list.
     */
    protected List<IWonderCacheTaskOwner> owners = new LinkedList<IWonderCacheTaskOwner>();
    protected int retryCount;
    protected int bufferPos;
    protected boolean supportResume;
    protected int pieceCount = 0;
    protected String jumpUrl;
    protected int httpStatus;
    protected long costTime = 0; // 下载耗时
    protected boolean useFileCache = true;
    /**
     * Sampling state for updateCurrentSpeed: the time and byte total of the last sample, and the
     * speed worked out from them (-1 when no speed is known).
     */
    private long lastSpeedTime = 0;
    private int currentSpeed = -1;
    private long lastDownloadedSize = 0;
    protected long lastestConnectTime = -1;
    /**** http headers ****/
    protected Map<String, String> httpHeaders = new HashMap<String, String>();

    protected IQQBrowserContext context = null;
    protected IWonderCacheTaskMgr taskMgr = null;

    /**** seek pos ****/
    protected long seekPos = -1;
    /**
     * Both read positions start at -1, meaning no seek or read has been recorded yet.
     */
    protected long lastReadPos = -1;
    protected boolean closed = false;

    /** 任务当前状态 */
    private TaskState state;

    /**
     * Despite its name, this is the per-URL directory at cacheFilePath, not cacheDir itself.
     */
    protected File cacheDirFile;

    protected String cacheDir;

    /**
     * Equal to cacheDir + "/." + MD5(url): a hidden directory named by the URL hash, which holds
     * config.dat.
     */
    protected String cacheFilePath;

    protected String finalCacheFile;
    /**
     * Start of the current timing span. updateCostTime adds now minus startTime to costTime and
     * then moves startTime forward.
     */
    protected long startTime;

    /**
     * A new task starts paused and assumes the server supports resume.
     */
    public BaseCacheTask(IQQBrowserContext context,String url) {
        this.context = context;
        this.url = url;
        supportResume = true;

        state = TaskState.State_Pause;
    }

    public BaseCacheTask(IQQBrowserContext context,String url,String finalCacheFile,String cacheDir) {
        this(context,url);
        this.finalCacheFile = finalCacheFile;
        this.cacheDir = cacheDir;
        // cacheDir must be assigned before this path is built, and before hasFreeSpace below,
        // which queries free space for cacheDir.
        cacheFilePath = this.cacheDir + "/." + Md5Utils.getMD5(url);
        cacheDirFile = new File(cacheFilePath);
        startTime = System.currentTimeMillis();
        if(!TextUtils.isEmpty(cacheDir)){
            File f = new File(cacheDir);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        // With 100 MB or less free, the file cache is turned off and the per-URL directory is
        // never created. The task then needs a memory-caching master owner to start.
        useFileCache = hasFreeSpace();
        if(useFileCache){
            // The per-URL directory has to exist before saveConfig writes into it, so failing to
            // create it marks the task as failed.
            if((!cacheDirFile.exists()) && (!cacheDirFile.mkdirs())){
            	state = TaskState.State_Failed;
            }
        }
    }

    public void setFinalCacheFile(String finalCacheFile){
        this.finalCacheFile = finalCacheFile;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /**
     * 选择一个优先级最高的Owner.
     *
     * @return
     */
    private IWonderCacheTaskOwner selectMasterOwner() {
        IWonderCacheTaskOwner priorityOwner = null;
        for (IWonderCacheTaskOwner owner : owners) {
            // The comparison is strict, so among owners with equal priority the earliest in the
            // list wins. An empty list gives null.
            if ((priorityOwner == null) || (priorityOwner.getPriority() < owner.getPriority())) {
                priorityOwner = owner;
            }
        }
        return priorityOwner;
    }

    /**
     * 将input中从from开始的size个字节复制到out.
     */
    protected static boolean copyFileRange(File input, File out, long from, long size) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream src = null;
        FileOutputStream dest = null;
        try {
            src = new FileInputStream(input);
            inChannel = src.getChannel();
            dest = new FileOutputStream(out);
            outChannel = dest.getChannel();
            // The output file is overwritten, not appended. true means the whole range was copied.
            long done = 0;
            while (done < size) {
                // transferTo may move fewer bytes than asked, so the loop continues from the new
                // offset. For example, from=100 and size=50 could copy 30 bytes and then 20 bytes
                // starting at 130. A zero return, such as a range past the end of the input, gives
                // false rather than looping forever.
                long n = inChannel.transferTo(from + done, size - done, outChannel);
                if (n <= 0) {
                    return false;
                }
                done += n;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
                if (src != null) {
                    src.close();
                }
                if (dest != null) {
                    dest.close();
                }
            } catch (Exception e) {}
        }
        // When size is 0, the loop never runs. The output is still truncated to empty and the
        // method returns true.
        return true;
    }

    public final void setHttpStatus(int status) {
        httpStatus = status;
    }

    /**** notify function ****/
    public void notifyProgress(int progress, long totalDownloaded, int cachedSeconds) {
        List<IWonderCacheTaskOwner> list = null;
        synchronized (this) {
            list = new LinkedList<IWonderCacheTaskOwner>(owners);
        }
        for (IWonderCacheTaskOwner owner : list) {
            owner.onCacheProgress(this, progress, totalDownloaded, cachedSeconds);
        }
    }

    protected void notifyError(int errorCode, String errorMsg) {
        List<IWonderCacheTaskOwner> list = null;
        synchronized (this) {
            list = new LinkedList<IWonderCacheTaskOwner>(owners);
        }
        for (IWonderCacheTaskOwner owner : list) {
            owner.onCacheError(this, errorCode, errorMsg);
        }
    }

    /**
     * The state is set inside the lock before any callback runs, so owners that query the task
     * during onCacheCompletion see it as completed, unless a network-change pause blocks the
     * change.
     */
    protected void notifyCompletion(long totalDownloaded, long totalSize, boolean hlsCacheFinished) {
        List<IWonderCacheTaskOwner> list = null;
        synchronized (this) {
            list = new LinkedList<IWonderCacheTaskOwner>(owners);
            setState(TaskState.State_Completed);
        }
        for (IWonderCacheTaskOwner owner : list) {
            owner.onCacheCompletion(this, totalDownloaded, totalSize, hlsCacheFinished);
        }
    }    

    protected synchronized void setState(TaskState state) {
    	// A network-change pause is sticky: no ordinary state change replaces it. Only
    	// resume(true) clears it.
    	if(this.state == TaskState.State_Pause_NETWORKCHANGED) return;
        this.state = state;
    }

    public void addHttpHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            httpHeaders.putAll(headers);
        }
    }

    /**
     * 从使用文件缓存切换为不使用时返回true.
     */
    public final boolean setUseFileCache(boolean yes) {
        boolean returnValue = false;
        if (useFileCache != yes) {
            if (!yes) {
                returnValue = true;
            }
            useFileCache = yes;
        }
        return returnValue;
    }

    /**
     * 保存配置到文件
     *
     * @return
     */
    protected boolean saveConfig() {
        // Without the file cache there is no directory to write into. costTime is updated first so
        // the saved value includes the span still running.
        if (!isUseFileCache()) {
            return false;
        }
        updateCostTime();
        CacheConfig cacheConfig = createConfig();
        return cacheConfig.saveToFile(new File(cacheFilePath, "config.dat"));
    }

    @Override
    public synchronized void addOwner(IWonderCacheTaskOwner owner) {
        if (owner == null) {
            return;
        }
        if (!owners.contains(owner)) {
            owners.add(owner);
        }
        owner.onCacheProgress(this, getProgress(), getDownloadedSize(), getBufferedPercent());
        if (owner.getPriority() == 0) {
            activate();
        }
        if (!isUseFileCache()) {
            owner.onCacheError(this, 2, "");
        }
    }

    /**
     * Hook for subclasses, called when an owner with priority 0 is added. Here it does nothing.
     */
    protected synchronized boolean activate() {
        return true;
    }

    public abstract boolean isDownloading();

    /**
     * unimplement
     *
     * @param data
     * @param offset
     * @return int
     */
    public final int fillBufferForPic(byte[] data, int offset) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public long getCostTime() {
        return costTime;
    }

    @Override
    public final int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public final String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public long getLastestConnectTime() {
        return lastestConnectTime;
    }

    public int getProgress() {
        return 0;
    }

    @Override
    public long getReadPos() {
        return -1;
    }

    @Override
    public TaskState getState() {
        return state;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final boolean isSupportResume() {
        return supportResume;
    }

    @Override
    public final boolean isUseFileCache() {
        return useFileCache;
    }

    protected void onMasterChanged() {}

    protected CacheConfig createConfig() {
        CacheConfig config = new CacheConfig();
        config.url = url;
        config.contentLength = contentLength;
        config.retryCount = retryCount;
        config.pieceCount = pieceCount;
        config.downloadedSize = getDownloadedSize();
        config.bufferPos = bufferPos;
        config.costTime = costTime;
        return config;
    }

    public final void notifyInfo() {
        List<IWonderCacheTaskOwner> list = null;
        synchronized (this) {
            list = new LinkedList<IWonderCacheTaskOwner>(owners);
        }
        for (IWonderCacheTaskOwner owner : list) {
            owner.onCacheInfo(this);
        }
    }

    public boolean hasFreeSpace() {
        // The comparison is strict: free space must exceed 104,857,600 bytes.
        return (context.getDownloadSdcardFreeSpace(cacheDir) > 100 * 1024 * 1024);
    }

    /**
     * Priority 0 is the value treated as the priority owner, the same value that makes addOwner
     * call activate.
     */
    protected boolean hasPriorityOwner() {
        for (int i = 0; i < owners.size(); i++) {
            int priority = owners.get(i).getPriority();
            if (priority == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void pause(boolean networkChanged) {
    	if(this.state == TaskState.State_Pause_NETWORKCHANGED) return;
    	
    	// A network pause does not update costTime, so timing keeps running. A normal pause closes
    	// the current span first, which is why updateCostTime skips the State_Pause state.
    	if(networkChanged){
    		state = TaskState.State_Pause_NETWORKCHANGED;
    	}else{
            updateCostTime();
            state = TaskState.State_Pause;
    	}
    }

    @Override
    public synchronized void resume(boolean networkChanged) {
    	// From a network pause, only resume(true) restarts the download, and resume(false) is
    	// ignored. From a normal pause, startTime is reset so the paused interval is not counted.
    	// Any other state moves to downloading with startTime unchanged.
    	if(state == TaskState.State_Pause_NETWORKCHANGED){
        	if(networkChanged){
        		state = TaskState.State_Downloading;
            }
    	}else{
    		if (state == TaskState.State_Pause) {
    			startTime = System.currentTimeMillis();
    		}
    		state = TaskState.State_Downloading;
    	}
    }

    /**
     * unimplement
     *
     * @param pos
     * @return int
     */
    public final long seekForPic(int needJson, long pos, int returnLen) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public synchronized void setAsMaster(IWonderCacheTaskOwner owner) {
        // The change counts only when a different master replaces an existing one. Setting the
        // first master, or the same master again, does not call onMasterChanged.
        boolean changed = (masterOwner != owner) && (masterOwner != null);
        masterOwner = owner;
        if (!owners.contains(owner)) {
            addOwner(owner);
        }
        if (changed) {
            onMasterChanged();
        }
    }

    @Override
    public void setVideoRate(int rate) {
        //not used
    }

    /**
     * The state is set to downloading before the checks, so a failing check overwrites it with
     * failed. With the file cache on, start always succeeds here.
     */
    public boolean start() {
        setState(TaskState.State_Downloading);

        startTime = System.currentTimeMillis();
        // 不使用文件缓存时, 需要有支持内存缓存的master owner.
        if (!isUseFileCache()) {
            if (masterOwner == null) {
                setState(TaskState.State_Failed);
                return false;
            }
            if (!masterOwner.canMemoryCache()) {
                setState(TaskState.State_Failed);
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean stop(IWonderCacheTaskOwner owner) {
        synchronized (this) {
            if (!owners.contains(owner)) {
                return false;
            }
            owners.remove(owner);
            if ((masterOwner == owner) && !owners.isEmpty()) {
                masterOwner = selectMasterOwner();
                onMasterChanged();
            }
            // 没有Owner了, 停止任务
            if (owners.isEmpty()) {
                masterOwner = null;
                stop();
                return true;
            }
            // Owners that remain on a task that is already complete get a fresh completion notice,
            // with contentLength as both the downloaded and the total size.
            if (isComplete()) {
                notifyCompletion(contentLength, contentLength, false);
            }
        }
        return false;
    }

    /**
     * Example: with startTime at 1000 and the clock at 4000, costTime grows by 3000 and startTime
     * becomes 4000.
     */
    public void updateCostTime() {
        if (state != TaskState.State_Pause) {
            costTime += System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public int updateCurrentSpeed() {
        long currTime = System.currentTimeMillis();
        long span = currTime - lastSpeedTime;
        long totalDownloaded = getDownloadedSize();
        // 500ms更新一次速度
        if (span >= 500) {
            if ((lastSpeedTime == 0) || !isDownloading()) {
                currentSpeed = -1;
            } else {
                long preTotal = (totalDownloaded - lastDownloadedSize);
                currentSpeed = (int) (1000 * preTotal / span);
            }
            lastSpeedTime = currTime;
            lastDownloadedSize = totalDownloaded;
        }
        return currentSpeed;
    }

}
