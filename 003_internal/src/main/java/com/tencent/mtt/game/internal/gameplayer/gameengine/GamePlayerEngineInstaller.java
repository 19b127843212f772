/*
 * Base class that installs a game engine, then loads its implementation class from a jar through a
 * cached class loader that has the sandbox hook applied. startInstall moves the state from NORMAL
 * to START, notifies the listener and posts the subclass's doInstall to the worker thread. The
 * result of doInstall comes back as a message to a main-looper Handler, which then runs doLoadDex
 * either inline or on the worker thread. The final SUCCESS or FAIL reaches the listener only while
 * the state is still START.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.RestrictedClassLoader;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.SandboxManager;
import com.tencent.smtt.gameengine.IGameEngine;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class GamePlayerEngineInstaller implements Handler.Callback {

    public static final String TAG = "GamePlayerEngineInstaller";

    /**
     * Static, so loaders are shared by every installer in the process and keyed by full jar path;
     * a failed load removes its entry.
     */
    protected static Map<String, DexClassLoader> mClassLoaderCache = new HashMap<String, DexClassLoader>();

    public static final int STATUS_NORMAL = 0;

    public static final int STATUS_START = 1;

    public static final int STATUS_FAIL = 2;

    public static final int STATUS_SUCCESS = 4;

    private int mStatus = STATUS_NORMAL;

    /**
     * When true, loadEngine runs doLoadDex on the calling thread instead of posting it to the
     * worker thread.
     */
    private boolean mIsSync = false;

    public static final int MSG_INSTALL_FINISH = 0;

    public static final int MSG_DEXLOAD_FINISH = 1;

    public static final int MSG_INSTALL_FAIL = 2;

    public static final int ERROR_CODE_NONE = 0;

    protected GameEngineInfo mGameEngineInfo = null;

    protected IGameEngine mGameEngine = null;

    protected IGamePlayerEngineInstallerListener mListener;

    protected Handler mHandler = null;

    protected int mErrorCode = ERROR_CODE_NONE;

    protected String mExceptionMessage = "";

    protected Context mContext;

    /**
     * Takes the first declared constructor whose parameter types, in order, accept the runtime
     * classes of the arguments, and invokes it. For example, a single Context argument matches a
     * constructor that takes Context, because the runtime subclass is assignable to Context. It
     * returns null if no constructor matches or if construction throws one of the caught
     * exceptions. A null argument makes getClass throw, and that exception is not caught here.
     */
    protected Object getInstance(Class instanceClass, Object... param) {
        Object instance = null;
        if (instanceClass != null) {
            Class[] paramtersTypes = null;
            Constructor c = null;
            try {
                if (param != null && param.length >= 0) {
                    paramtersTypes = new Class[param.length];
                    for (int i = 0; i < param.length; i++) {
                        paramtersTypes[i] = param[i].getClass();
                    }
                }
                Constructor[] cons = instanceClass.getDeclaredConstructors();
                if (cons != null) {
                    for (int i = 0; i < cons.length; i++) {
                        Constructor con = cons[i];
                        Class[] resClass = con.getParameterTypes();
                        if (resClass == null && paramtersTypes == null) {
                            c = con;
                            break;
                        }
                        if (resClass != null && paramtersTypes != null
                                && resClass.length == paramtersTypes.length) {
                            boolean isSame = true;
                            for (int j = 0; j < resClass.length; j++) {
                                if (!resClass[j].isAssignableFrom(paramtersTypes[j])) {
                                    isSame = false;
                                    break;
                                }
                            }
                            if (isSame) {
                                c = con;
                                break;
                            }
                        }
                    }
                }
                if (c != null) {
                    instance = c.newInstance(param);
                }
            } catch (IllegalArgumentException | InstantiationException | IllegalAccessException
                    | InvocationTargetException e) {
            }
        }
        return instance;
    }


    /**
     * Loads the fixed engine class from the jar and builds it with a single Context argument. Any
     * throwable yields null, and a null result evicts this jar's cached loader, so the next
     * attempt creates a fresh loader.
     */
    protected IGameEngine loadDex(String jarPath) {
        IGameEngine engine = null;
        try {
            engine = (IGameEngine) getInstance(getDexClassLoader(mContext, jarPath).loadClass(
                    "com.tencent.qb.plugin.gameengine.GameEngine"), mContext);
        } catch (Throwable e) {
        }
        if(engine == null){
            mClassLoaderCache.remove(jarPath);
        }
        return engine;
    }

    private void loadEngine() {

        // Success or failure is reported on the main thread: directly if this code is already
        // there, otherwise through the Handler.
        Runnable dexRunnable = new Runnable() {
            @Override
            public void run() {
                mGameEngine = doLoadDex();
                if (mGameEngine != null) {
                    if (isMainThread()) {
                        enterStatus(STATUS_SUCCESS);
                    } else {
                        // Pending copies are removed first, so only one such message is queued at
                        // a time.
                        mHandler.removeMessages(MSG_DEXLOAD_FINISH);
                        mHandler.sendEmptyMessage(MSG_DEXLOAD_FINISH);
                    }

                } else {
                    if (isMainThread()) {
                        enterStatus(STATUS_FAIL);
                    } else {
                        mHandler.removeMessages(MSG_INSTALL_FAIL);
                        mHandler.sendEmptyMessage(MSG_INSTALL_FAIL);
                    }

                }
            }
        };
        if (mIsSync) {
            dexRunnable.run();
        } else {
            GamePlayerAsyncWorkThread.getInstance().post(dexRunnable);
        }
    }

    protected abstract boolean doInstall();

    protected abstract IGameEngine doLoadDex();

    private void runInstall() {
        Runnable installTask = new Runnable() {
            @Override
            public void run() {
                // doInstall always runs on the worker thread; its outcome goes to the main-looper
                // Handler, which either continues with loadEngine or marks failure.
                if (doInstall()) {
                    mHandler.removeMessages(MSG_INSTALL_FINISH);
                    mHandler.sendEmptyMessage(MSG_INSTALL_FINISH);
                } else {
                    mHandler.removeMessages(MSG_INSTALL_FAIL);
                    mHandler.sendEmptyMessage(MSG_INSTALL_FAIL);
                }
            }
        };
        GamePlayerAsyncWorkThread.getInstance().post(installTask);
    }

    public GamePlayerEngineInstaller(Context context, GameEngineInfo engineInfo,
            IGamePlayerEngineInstallerListener listener) {
        mContext = context;
        mGameEngineInfo = engineInfo;
        mListener = listener;
        // Messages are handled on the main thread by this object's handleMessage.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public static interface IGamePlayerEngineInstallerListener {
        public void onInstallStart(GameEngineInfo info);

        public void onInstallSuccess(GameEngineInfo info, IGameEngine gameEngine);

        public void onInstallFail(GameEngineInfo info, int failCode);
    }

    public synchronized void enterStatus(int status) {
        // A start is honoured only from NORMAL.
        if (status == STATUS_START) {
            if (mStatus == STATUS_NORMAL) {
                mListener.onInstallStart(mGameEngineInfo);
                runInstall();
            }
        } else if (status == STATUS_FAIL) {
            if (mStatus == STATUS_START) {
                mListener.onInstallFail(mGameEngineInfo, mErrorCode);
            }
        } else if (status == STATUS_SUCCESS) {
            if (mStatus == STATUS_START) {
                mListener.onInstallSuccess(mGameEngineInfo, mGameEngine);
            }
        }
        // The state always takes the requested value, even when no branch above fired. For
        // example, startInstall after FAIL sets START without notifying or installing, because the
        // START branch needs NORMAL.
        mStatus = status;
    }

    protected DexClassLoader getDexClassLoader(Context context, String jarFullPath) {
        // Reuses the loader cached for this jar path. A new loader is a RestrictedClassLoader
        // whose optimised output goes to an app directory obtained with getDir from the engine
        // name.
        DexClassLoader loader = mClassLoaderCache.get(jarFullPath);
        if (loader == null) {
            String dex_dir = "game_engine_" + mGameEngineInfo.getName();
            File dex_file = mContext.getDir(dex_dir, 0);
            loader = new RestrictedClassLoader(jarFullPath, dex_file.getAbsolutePath(), null);
            if (loader != null) {
                mClassLoaderCache.put(jarFullPath, loader);
            }
        }
        // The sandbox hook is applied on every call, whether the loader is cached or new.
        SandboxManager.hookJava(mGameEngineInfo, loader);
        return loader;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean res = false;
        if (msg.what == MSG_INSTALL_FINISH) {
            loadEngine();
            res = true;
        } else if (msg.what == MSG_INSTALL_FAIL) {
            enterStatus(STATUS_FAIL);
            res = true;
        } else if (msg.what == MSG_DEXLOAD_FINISH) {
            enterStatus(STATUS_SUCCESS);
            res = true;
        }
        return res;
    }

    protected boolean isMainThread() {
        try {
            // True only when the current thread's looper is the main looper; a thread with no
            // looper gives false.
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (Exception e) {
        }
        return false;
    }

    public void startInstall() {
        enterStatus(STATUS_START);
    }
}
