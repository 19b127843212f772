package com.tencent.mtt.miniqb.download.business.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.basemodule.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源下载管理接口
 */

public class QBDownloadManager {

    public static final String TAG = "QBDownloadManager";

    /**
     * default qb openurl
     */
    public static final String DEFALUT_QB_OPENURL = "qb://home";
    /**
     * download url of qb2
     */
    public static final String DOWNLOAD_URL = "http://download.example/d/directdown.jsp?channel_id=23150";

    //parameters key used in download resource
    /**
     * positionid key in the extra bundle.
     */
    public static final String PARAM_KEY_POSITIONID = "param_key_positionid";
    /**
     * functionid key in the extra bundle.
     */
    public static final String PARAM_KEY_FUNCTIONID = "param_key_functionid";
    /**
     * featureid key in the extra bundle.
     */
    public static final String PARAM_KEY_FEATUREID = "param_key_featureid";

    /**
     * Maps each caller's listener to the wrapper object made by the proxy. The map itself is the
     * lock for reads and writes of its entries.
     */
    private Map<QBDownloadListener, Object> mQBDownloadListeners;
    private Map<QBInstallListener, Object> mQBInstallListeners;
    private Map<CurrentUrlProvider, Object> mCurrentUrlProviders;

    /**
     * Holds the only instance, created on the first getInstance call and kept for the process
     * lifetime.
     */
    private static QBDownloadManager mInstance;

    /**
     * Set once in the constructor and never reassigned. While it is null, every call below returns
     * null, false, 0 or -5 and does nothing else.
     */
    private Object mQBDownloadProxyInstance;

    /**
     * return instance of QBDownloadManager.
     *
     * @return instance of <code>QBDownloadManager</code>
     */
    public static synchronized QBDownloadManager getInstance() {
        // Lazy creation under the class lock, so two threads cannot each build an instance and its
        // proxy.
        if (mInstance == null) {
            mInstance = new QBDownloadManager();
        }
        return mInstance;
    }

    private QBDownloadManager() {
        // The proxy is looked up only on first creation of the singleton. If no mid-page wrapper
        // exists then, the instance never gets a proxy, even after one becomes available.
        MidPageWebViewWrapper webViewWrapper = MidPageController.getInstance().getMidPageWrapper();
        if (webViewWrapper != null) {
            mQBDownloadProxyInstance = webViewWrapper.createQBDownloadProxy();
        }
        mQBDownloadListeners = new HashMap<>();
        mQBInstallListeners = new HashMap<>();
        mCurrentUrlProviders = new HashMap<>();
    }

    /**
     * Returns the proxy-side wrapper for this listener, creating it once and caching it by the
     * listener's equals/hashCode. Reusing one wrapper per listener lets register, start and
     * unregister all pass the proxy the same object.
     */
    private Object getQBDownloadListenerInstance(QBDownloadListener listener) {
        synchronized (mQBDownloadListeners) {
            Object downloadListener = mQBDownloadListeners.get(listener);
            // With no proxy, the create call returns null and null is stored. Callers check for
            // null before calling getClass() on the result.
            if (downloadListener == null) {
                //如果保存的对象不存在，则创建一个新的对象，并转给多进程
                downloadListener = invokeQBDownloadProxy("initQbDownloadListener", new Class[]{Object.class}, listener);
                // The entry stays cached, holding the listener, until unregisterQBDownloadListener
                // removes it. Passing a listener only to startDownload keeps it here for the
                // singleton's lifetime.
                mQBDownloadListeners.put(listener, downloadListener);
            }
            return downloadListener;
        }
    }

    private Object getQBInstallListenerInstance(QBInstallListener listener) {
        synchronized (mQBInstallListeners) {
            Object installListener = mQBInstallListeners.get(listener);
            if (installListener == null) {
                //如果保存的对象不存在，则创建一个新的对象，并转给多进程
                installListener = invokeQBDownloadProxy("initQbInstallListener", new Class[]{Object.class}, listener);
                mQBInstallListeners.put(listener, installListener);
            }
            return installListener;
        }
    }

    /**
     * Same caching rule as the listener wrappers, keyed by provider. The entry is removed only in
     * onCurrentUrlProviderDismissed.
     */
    private Object getCurrentUrlProviderInstance(CurrentUrlProvider provider) {
        synchronized (mCurrentUrlProviders) {
            Object currentUrlProvider = mCurrentUrlProviders.get(provider);
            if (currentUrlProvider == null) {
                //如果保存的对象不存在，则创建一个新的对象，并转给多进程
                currentUrlProvider = invokeQBDownloadProxy("initCurrentUrlProvider", new Class[]{Object.class}, provider);
                mCurrentUrlProviders.put(provider, currentUrlProvider);
            }
            return currentUrlProvider;
        }
    }


    /**
     * register <code>QBDownloadListener</code>.
     *
     * @param listener <code>QBDownlaodListener</code> instance, can not be null
     */
    public void registerQBDownloadListener(QBDownloadListener listener) {
        Object downloadListener = getQBDownloadListenerInstance(listener);
        if (downloadListener == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[1];
        // The parameter type is the wrapper's runtime class, since its declared type comes from
        // the proxy side. Types and arguments must line up one-to-one and in order.
        paramTypes[0] = downloadListener.getClass();
        invokeQBDownloadProxy("registerQBDownloadListener", paramTypes, downloadListener);
    }

    /**
     * unregister <code>QBDownloadListener</code>.
     *
     * @param listener <code>QBDownlaodListener</code> instance, can not be null
     */
    public void unregisterQBDownloadListener(QBDownloadListener listener) {
        // The wrapper is fetched before the cache entry is removed, so the proxy is told to
        // unregister the same object it was given at registration. For a listener that was never
        // registered, a new wrapper is built here only to be passed once and then dropped.
        Object downloadListener = getQBDownloadListenerInstance(listener);
        synchronized (mQBDownloadListeners) {
            //如果有缓存，将listener对象保存结束
            mQBDownloadListeners.remove(listener);
        }
        if (downloadListener == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0] = downloadListener.getClass();
        invokeQBDownloadProxy("unregisterQBDownloadListener", paramTypes, downloadListener);
    }

    /**
     * register <code>QBInstallListener</code>.
     *
     * @param listener <code>QBInstallListener</code> instance, can not be null
     */
    public void registerQBInstallListener(QBInstallListener listener) {
        Object installListener = getQBInstallListenerInstance(listener);
        if (installListener == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0] = installListener.getClass();
        invokeQBDownloadProxy("registerQBInstallListener", paramTypes, installListener);
    }

    /**
     * unregister <code>QBInstallListener</code>.
     *
     * @param listener <code>QBInstallListener</code> instance, can not be null
     */
    public void unregisterQBInstallListener(QBInstallListener listener) {
        Object installListener = getQBInstallListenerInstance(listener);
        synchronized (mQBInstallListeners) {
            //如果有缓存，将listener对象保存结束
            mQBInstallListeners.remove(listener);
        }
        if (installListener == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0] = installListener.getClass();
        invokeQBDownloadProxy("unregisterQBInstallListener", paramTypes, installListener);
    }

    /**
     * 在CurrentUrlProvider dismissed后调用，清理缓存中的CurrentUrlProvider实例并通知下载代理
     */
    public void onCurrentUrlProviderDismissed(Context context, CurrentUrlProvider provider) {
        // Same order as the unregister methods: the cached wrapper is read first, so the proxy
        // receives the object it saw before. The entry is then removed, and a later call with this
        // provider builds a fresh wrapper.
        Object currentUrlProvider = getCurrentUrlProviderInstance(provider);
        synchronized (mCurrentUrlProviders) {
            //清理缓存
            mCurrentUrlProviders.remove(provider);
        }
        if (currentUrlProvider == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[2];
        paramTypes[0] = Context.class;
        paramTypes[1] = currentUrlProvider.getClass();
        invokeQBDownloadProxy("onCurrentUrlProviderDismissed", paramTypes, context, currentUrlProvider);
    }

    /**
     * whether qb2 was ever downloaded
     */
    public boolean isEverDownloaded() {
        Object object = invokeQBDownloadProxy("isEverDownloaded", null);
        // Anything other than a Boolean, including null when there is no proxy, reads as false.
        return object instanceof Boolean ? ((Boolean) object).booleanValue() : false;
    }

    /**
     * whether qb2 download is complete
     */
    public synchronized boolean isQBDownloaded() {
        // Same false fallback. This method and isQBDownloading hold the instance lock for the
        // whole proxy call.
        Object object = invokeQBDownloadProxy("isQBDownloaded", null);
        return object instanceof Boolean ? ((Boolean) object).booleanValue() : false;
    }

    /**
     * whether qb2 is downloading
     */
    public synchronized boolean isQBDownloading() {
        Object object = invokeQBDownloadProxy("isQBDownloading", null);
        return object instanceof Boolean ? ((Boolean) object).booleanValue() : false;
    }

    /**
     * whether silent download is running
     */
    public boolean isSilentDownloading() {
        Object object = invokeQBDownloadProxy("isSilentDownloading", null);
        return object instanceof Boolean ? ((Boolean) object).booleanValue() : false;
    }


    /**
     * get current Qb2 download progress.
     *
     * @return download progress, 0 if the call fails
     */
    public int getQBDownloadProgress() {
        Object object = invokeQBDownloadProxy("getQBDownloadProgress", null);
        // With no proxy or a non-Integer result this returns 0, the same as real zero progress.
        return object instanceof Integer ? ((Integer) object).intValue() : 0;
    }

    /**
     * slient download qb2.
     *
     * @param context context
     * @return result from the download proxy, -5 if the call fails
     */
    public int startSilentDownload(Context context) {
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0] = Context.class;
        Object object = invokeQBDownloadProxy("startSilentDownload", paramTypes, context);
        // -5 is returned whenever the result is not an Integer, including when there is no proxy.
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * slient download qb2.
     *
     * @param context  context
     * @param listener DownloadListener of qb2 download
     * @return result from the download proxy, -5 if the call fails
     */
    public int startSilentDownload(Context context, QBDownloadListener listener) {
        // A wrapper for this listener is cached here without registering it. It stays until
        // unregisterQBDownloadListener is called for the same listener.
        Object downloadListener = getQBDownloadListenerInstance(listener);
        Class<?>[] paramTypes = new Class[2];
        paramTypes[0] = Context.class;
        paramTypes[1] = downloadListener.getClass();
        Object object = invokeQBDownloadProxy("startSilentDownload", paramTypes, context, downloadListener);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }


    /**
     * start download qb2.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param listener          QBDownloadListener add for download
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     * @return result from the download proxy, -5 if the call fails
     */
    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
                             String toast, QBDownloadListener listener, Bundle extraBundle) {
        Object downloadListener = getQBDownloadListenerInstance(listener);
        if (downloadListener == null) {
            return -5;
        }
        Class<?>[] paramTypes = new Class[6];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        // All startDownload overloads go to one proxy method name. Only the type array selects
        // which one runs, so each array must match its argument list exactly.
        paramTypes[4] = downloadListener.getClass();
        paramTypes[5] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownload", paramTypes, context, statKeyInstalling, statKeyInstalled, toast, downloadListener, extraBundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * start download qb2 with a <code>CurrentUrlProvider</code>.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param listener          QBDownloadListener listener
     * @param provider          CurrentUrlProvider to get the current url
     * @param extraBundle       bundled parameters to download
     * @return result from the download proxy, -5 if the call fails
     */

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String toast,
                             QBDownloadListener listener, CurrentUrlProvider provider, Bundle extraBundle) {
        Object downloadListener = getQBDownloadListenerInstance(listener);
        Object currentUrlProvider = getCurrentUrlProviderInstance(provider);
        if (downloadListener == null || currentUrlProvider == null) {
            return -5;
        }
        Class<?>[] paramTypes = new Class[7];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        // In this 7-argument overload, slot 5 holds the provider wrapper's class. That slot is
        // what separates it from the install-listener, Intent and String overloads of the same
        // length.
        paramTypes[4] = downloadListener.getClass();
        paramTypes[5] = currentUrlProvider.getClass();
        paramTypes[6] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownload", paramTypes, context, statKeyInstalling, statKeyInstalled, toast,
                downloadListener, currentUrlProvider, extraBundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * start download qb2 with a <code>QBInstallListener</code>.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param downloadListener  QBDownloadListener add for download
     * @param installListener   QBInstallListener add for install
     * @param bundle            bundled parameters to download
     * @return result from the download proxy, -5 if the call fails
     */

    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String toast, QBDownloadListener downloadListener,
                             QBInstallListener installListener, Bundle bundle) {
        Object downloadObj = getQBDownloadListenerInstance(downloadListener);
        Object installObj = getQBInstallListenerInstance(installListener);
        if (downloadObj == null || installObj == null) {
            return -5;
        }
        Class<?>[] paramTypes = new Class[7];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = downloadObj.getClass();
        // Slot 5 holds the install wrapper's class. Both wrappers are created and cached before
        // the call, even if the proxy then fails.
        paramTypes[5] = installObj.getClass();
        paramTypes[6] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownload", paramTypes, context, statKeyInstalling, statKeyInstalled, toast, downloadObj, installObj, bundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * start download qb2 with an intent.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param listener          QBDownloadListener add for download
     * @param intent            intent passed to the download proxy
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     * @return result from the download proxy, -5 if the call fails
     */
    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
                             String toast, QBDownloadListener listener, Intent intent, Bundle extraBundle) {
        Object downloadListener = getQBDownloadListenerInstance(listener);
        if (downloadListener == null) {
            return -5;
        }
        Class<?>[] paramTypes = new Class[7];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = downloadListener.getClass();
        // The type is given explicitly, so a null intent still resolves to the Intent overload
        // rather than the String one.
        paramTypes[5] = Intent.class;
        paramTypes[6] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownload", paramTypes, context, statKeyInstalling, statKeyInstalled, toast, downloadListener, intent, extraBundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * start download qb2 with an openUrl.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param listener          QBDownloadListener add for download
     * @param openUrl           url to open
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     * @return result from the download proxy, -5 if the call fails
     */
    public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled,
                             final String toast, QBDownloadListener listener, String openUrl, Bundle extraBundle) {
        Object downloadListener = getQBDownloadListenerInstance(listener);
        Class<?>[] paramTypes = new Class[7];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = downloadListener.getClass();
        // The declared String type keeps a null openUrl bound to this overload.
        paramTypes[5] = String.class;
        paramTypes[6] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownload", paramTypes, context, statKeyInstalling, statKeyInstalled, toast, downloadListener, openUrl, extraBundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }

    /**
     * start download qb2 with the default download listener.
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param toast             toast text
     * @param openUrl           url to open
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     * @return result from the download proxy, -5 if the call fails
     */
    public int startDownloadWithDefaultDownloadListener(Context context, String statKeyInstalling, String statKeyInstalled,
                                                        String toast, String openUrl, Bundle extraBundle) {
        // No listener wrapper is created here, so this call adds nothing to the cache.
        Class<?>[] paramTypes = new Class[6];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = String.class;
        paramTypes[5] = Bundle.class;
        Object object = invokeQBDownloadProxy("startDownloadWithDefaultDownloadListener", paramTypes, context, statKeyInstalling, statKeyInstalled, toast, openUrl, extraBundle);
        return object instanceof Integer ? ((Integer) object).intValue() : -5;
    }


    /**
     * install file downloaded
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param extraBundle       bundled parameters
     */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled, Bundle extraBundle) {
        Class<?>[] paramTypes = new Class[4];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = Bundle.class;
        invokeQBDownloadProxy("installDownloadFile", paramTypes, context, statKeyInstalling, statKeyInstalled, extraBundle);
    }

    /**
     * install file downloaded
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param listener          QBInstallListener for the install
     * @param bundle            bundled parameters
     */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
                                    QBInstallListener listener, Bundle bundle) {
        Object installListener = getQBInstallListenerInstance(listener);
        Class<?>[] paramTypes = new Class[5];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        // Slot 3 carries the install wrapper's class. This separates this overload from the
        // provider, Intent and String variants of installDownloadFile.
        paramTypes[3] = installListener.getClass();
        paramTypes[4] = Bundle.class;
        invokeQBDownloadProxy("installDownloadFile", paramTypes, context, statKeyInstalling, statKeyInstalled, installListener, bundle);
    }

    /**
     * install file downloaded
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param provider          CurrentUrlProvider to get current url
     * @param bundle            bundled parameters
     */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
                                    CurrentUrlProvider provider, Bundle bundle) {
        Object currentUrlProvider = getCurrentUrlProviderInstance(provider);
        if (currentUrlProvider == null) {
            return;
        }
        Class<?>[] paramTypes = new Class[5];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        // Slot 3 carries the provider wrapper's class, not CurrentUrlProvider, matching what the
        // other provider calls pass.
        paramTypes[3] = currentUrlProvider.getClass();
        paramTypes[4] = Bundle.class;
        invokeQBDownloadProxy("installDownloadFile", paramTypes, context, statKeyInstalling, statKeyInstalled, currentUrlProvider, bundle);
    }

    /**
     * install file downloaded, with an intent
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param intent            intent passed to the download proxy
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled, Intent intent, Bundle extraBundle) {
        Class<?>[] paramTypes = new Class[5];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        // An explicit Intent type lets a null intent still pick this overload over the String one.
        paramTypes[3] = Intent.class;
        paramTypes[4] = Bundle.class;
        invokeQBDownloadProxy("installDownloadFile", paramTypes, context, statKeyInstalling, statKeyInstalled, intent, extraBundle);
    }

    /**
     * install file downloaded
     *
     * @param context           context
     * @param statKeyInstalling stat key for installing
     * @param statKeyInstalled  stat key for installed
     * @param openUrl           url to open
     * @param extraBundle       bundled parameters to download, start by PARAM_KEY_XXX
     */
    public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled, String openUrl, Bundle extraBundle) {
        Class<?>[] paramTypes = new Class[5];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        // An explicit String type keeps a null openUrl on this overload.
        paramTypes[3] = String.class;
        paramTypes[4] = Bundle.class;
        invokeQBDownloadProxy("installDownloadFile", paramTypes, context, statKeyInstalling, statKeyInstalled, openUrl, extraBundle);
    }

    /**
     * ask the download proxy to clear the download file
     */
    public void clearDownloadFile() {
        // A null type array stands for a method with no parameters. The same applies to the status
        // queries above.
        invokeQBDownloadProxy("clearDownloadFile", null);
    }

    // calls the named method on the download proxy by reflection; null when there is no proxy
    private Object invokeQBDownloadProxy(String methodName, Class<?>[] paramTypes, Object... param) {
        // An empty or null method name, or a missing proxy, skips reflection and returns null.
        // Callers map that null to their default value.
        if (!TextUtils.isEmpty(methodName) && mQBDownloadProxyInstance != null) {

            return ReflectionUtils.invokeInstance(mQBDownloadProxyInstance, methodName, paramTypes, param);
        }
        return null;
    }

}
