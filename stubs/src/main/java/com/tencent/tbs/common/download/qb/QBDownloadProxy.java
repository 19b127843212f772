/*
 * Stand-in for the web engine core's download proxy of the full browser app (an outside web
 * engine; the hosted module calls it by name). It stands for the full browser app, which is not
 * installed here and cannot be had: nothing is or was downloaded, nothing installs, progress is 0,
 * and a download asked for fails (its listener is told so, after the call returns, on the main
 * thread). The hosted module's listeners are wrapped first (init...), and the wrappers' classes
 * are the parameter types of the calls that take them.
 */
package com.tencent.tbs.common.download.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QBDownloadProxy {

    private static final String TAG = "HostQBDownloadProxy";

    /** What start calls answer: the download could not start. */
    public static final int RESULT_NOT_AVAILABLE = -1;

    private static QBDownloadProxy sInstance = null;

    private final List<DownloadListenerProxy> mDownloadListeners = new ArrayList<DownloadListenerProxy>();
    private final List<InstallListenerProxy> mInstallListeners = new ArrayList<InstallListenerProxy>();

    /** Holds a download listener of the hosted module and calls it by name. */
    public static class DownloadListenerProxy {
        private final Object mListener;

        DownloadListenerProxy(Object listener) {
            mListener = listener;
        }

        void onDownloadFailed(boolean silent, Bundle info) {
            call(mListener, "onDownloadFailed", new Class<?>[] { boolean.class, Bundle.class }, silent, info);
        }
    }

    /** Holds an install listener of the hosted module. */
    public static class InstallListenerProxy {
        private final Object mListener;

        InstallListenerProxy(Object listener) {
            mListener = listener;
        }
    }

    /** Holds a current-URL provider of the hosted module. */
    public static class CurrentUrlProviderProxy {
        private final Object mProvider;

        CurrentUrlProviderProxy(Object provider) {
            mProvider = provider;
        }
    }

    public static synchronized QBDownloadProxy getInstance() {
        if (sInstance == null) {
            sInstance = new QBDownloadProxy();
        }
        return sInstance;
    }

    public DownloadListenerProxy initQbDownloadListener(Object listener) {
        return new DownloadListenerProxy(listener);
    }

    public InstallListenerProxy initQbInstallListener(Object listener) {
        return new InstallListenerProxy(listener);
    }

    public CurrentUrlProviderProxy initCurrentUrlProvider(Object provider) {
        return new CurrentUrlProviderProxy(provider);
    }

    public void registerQBDownloadListener(DownloadListenerProxy listener) {
        synchronized (mDownloadListeners) {
            if (!mDownloadListeners.contains(listener)) {
                mDownloadListeners.add(listener);
            }
        }
    }

    public void unregisterQBDownloadListener(DownloadListenerProxy listener) {
        synchronized (mDownloadListeners) {
            mDownloadListeners.remove(listener);
        }
    }

    public void registerQBInstallListener(InstallListenerProxy listener) {
        synchronized (mInstallListeners) {
            if (!mInstallListeners.contains(listener)) {
                mInstallListeners.add(listener);
            }
        }
    }

    public void unregisterQBInstallListener(InstallListenerProxy listener) {
        synchronized (mInstallListeners) {
            mInstallListeners.remove(listener);
        }
    }

    public void onCurrentUrlProviderDismissed(Context context, CurrentUrlProviderProxy provider) {
    }

    public boolean isEverDownloaded() {
        return false;
    }

    public boolean isQBDownloaded() {
        return false;
    }

    public boolean isQBDownloading() {
        return false;
    }

    public boolean isSilentDownloading() {
        return false;
    }

    public int getQBDownloadProgress() {
        return 0;
    }

    public int startSilentDownload(Context context) {
        return fail(true, null);
    }

    public int startSilentDownload(Context context, DownloadListenerProxy listener) {
        return fail(true, listener);
    }

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
            String toast, DownloadListenerProxy listener, Bundle extra) {
        return fail(false, listener);
    }

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
            String toast, DownloadListenerProxy listener, CurrentUrlProviderProxy provider, Bundle extra) {
        return fail(false, listener);
    }

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
            String toast, DownloadListenerProxy listener, InstallListenerProxy installListener, Bundle extra) {
        return fail(false, listener);
    }

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
            String toast, DownloadListenerProxy listener, Intent intent, Bundle extra) {
        return fail(false, listener);
    }

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
            String toast, DownloadListenerProxy listener, String openUrl, Bundle extra) {
        return fail(false, listener);
    }

    public int startDownloadWithDefaultDownloadListener(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast, String openUrl, Bundle extra) {
        return fail(false, null);
    }

    /** Nothing was downloaded, so there is nothing to install. */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
            Bundle extra) {
        Log.i(TAG, "install asked for, nothing downloaded");
    }

    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
            InstallListenerProxy listener, Bundle extra) {
        installDownloadFile(context, statKeyInstalling, statKeyInstalled, extra);
    }

    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
            CurrentUrlProviderProxy provider, Bundle extra) {
        installDownloadFile(context, statKeyInstalling, statKeyInstalled, extra);
    }

    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
            Intent intent, Bundle extra) {
        installDownloadFile(context, statKeyInstalling, statKeyInstalled, extra);
    }

    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
            String openUrl, Bundle extra) {
        installDownloadFile(context, statKeyInstalling, statKeyInstalled, extra);
    }

    /** Nothing was downloaded, so there is nothing to clear. */
    public void clearDownloadFile() {
    }

    /** Tells the given listener and the registered ones that the download failed. */
    private int fail(final boolean silent, final DownloadListenerProxy listener) {
        final List<DownloadListenerProxy> listeners = new ArrayList<DownloadListenerProxy>();
        if (listener != null) {
            listeners.add(listener);
        }
        synchronized (mDownloadListeners) {
            for (DownloadListenerProxy registered : mDownloadListeners) {
                if (!listeners.contains(registered)) {
                    listeners.add(registered);
                }
            }
        }
        final Bundle info = new Bundle();
        info.putString("reason", "the full browser app is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListenerProxy each : listeners) {
                    each.onDownloadFailed(silent, info);
                }
            }
        });
        return RESULT_NOT_AVAILABLE;
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, name + " not delivered: " + e);
            return null;
        }
    }
}
