/*
 * Stands in for the browser host's plug-in system, which downloads plug-in packages from the
 * host's plug-in server and installs them. There is no plug-in server here and no plug-in has
 * been installed through this system, so every plug-in must be downloaded, no package
 * information is known, and preparing one ends (asynchronously, as the host does) with
 * ERROR_PLUGIN_UNAVAILABLE unless the task is stopped first.
 */
package com.tencent.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class QBPluginSystem {

    /** isPluginNeedDownload: the plug-in's package must be downloaded (1 would be: ready on the device). */
    public static final int PLUGIN_NEED_DOWNLOAD = 2;

    /** onPrepareFinished: the plug-in can't be had (no plug-in server). */
    public static final int ERROR_PLUGIN_UNAVAILABLE = 3001;

    private static QBPluginSystem sInstance = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Map<String, Runnable> mTasks = new HashMap<String, Runnable>();

    /** Loads a prepared plug-in: told its name, its record and the install's result. */
    public interface ILoadPluginCallback {
        int load(String name, QBPluginItemInfo itemInfo, int result);
    }

    /** What the system knows about a plug-in. */
    public static class PluginInfo {
        public QBPluginItemInfo mPluginItemInfo = null;

        /** 10: installed and usable; anything else: not (yet) usable. */
        public int mPluginUseStatus = 0;
    }

    private QBPluginSystem() {
    }

    public static synchronized QBPluginSystem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBPluginSystem();
        }
        return sInstance;
    }

    public int isPluginNeedDownload(String name, int type) {
        return PLUGIN_NEED_DOWNLOAD;
    }

    /** null: no plug-in server describes any package. (The host answers across processes.) */
    public PluginInfo getPluginInfo(String name) throws RemoteException {
        return null;
    }

    /** Loads an already installed plug-in in the caller's process; none is installed here. */
    public void LoadLocalPlugin(String name, IQBPluginSystemCallback callback, ILoadPluginCallback loadCallback) {
        usePluginAsync(name, 1, callback, loadCallback, null);
    }

    public void usePluginAsync(final String name, int type, final IQBPluginSystemCallback callback,
            ILoadPluginCallback loadCallback, IInstallPluginCallback installCallback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (mTasks) {
                    if (mTasks.get(name) != this) {
                        return;
                    }
                    mTasks.remove(name);
                }
                if (callback != null) {
                    callback.onPrepareFinished(name, null, -1, ERROR_PLUGIN_UNAVAILABLE);
                }
            }
        };
        synchronized (mTasks) {
            Runnable old = mTasks.put(name, task);
            if (old != null) {
                mHandler.removeCallbacks(old);
            }
        }
        if (callback != null) {
            callback.onPrepareStart(name);
        }
        mHandler.post(task);
    }

    /** Stops preparing the plug-in; its callback is not told any more. */
    public void stopPluginTask(String name, IQBPluginSystemCallback callback, boolean byUser) {
        Runnable task;
        synchronized (mTasks) {
            task = mTasks.remove(name);
        }
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }
}
