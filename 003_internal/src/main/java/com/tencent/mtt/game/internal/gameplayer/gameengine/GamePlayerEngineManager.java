/*
 * Keeps one load task per engine name and the listeners waiting on that engine, and passes itself
 * as the listener of every task it creates. startLoadGameEngine first registers the caller's
 * listener under the name, then creates or reuses that name's task and starts it. Each task event
 * arrives here and is forwarded to every listener registered under the event's engine name, in
 * registration order. Download failure, install failure and install success drop both the listener
 * list and the task, so the next start for that name builds a fresh task. The listener map and the
 * task map are each guarded by their own lock.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GameEngine加载管理器，按引擎名字管理加载任务与加载监听器，
 * 并把加载任务的事件转发给该引擎的所有监听器。
 */
public class GamePlayerEngineManager implements IGamePlayerEngineLoadListener
{
    public static final String TAG = "GamePlayerEngineManager";
    private static GamePlayerEngineManager instance;
    /**
     * Engine name to its listeners; a list is created only by startLoadGameEngine and removed only
     * by the three terminal callbacks.
     */
    private HashMap<String, ArrayList<IGamePlayerEngineLoadListener>> listeners = new HashMap<String, ArrayList<IGamePlayerEngineLoadListener>>();
    /**
     * Engine name to its load task; stopLoadGameEngine leaves the entry in place, so only a
     * terminal callback removes it.
     */
    private HashMap<String, GamePlayerEngineLoadTask> tasks = new HashMap<String, GamePlayerEngineLoadTask>();

    public static final int ERROR_CODE_DISK_NOSPACE = -1;
    public static final int ERROR_CODE_USER_PAUSE = -2;     //用户暂停
    public static final int ERROR_CODE_NONE = 0;

    /**
     * Bits for the flags argument of startLoadGameEngine, combined with OR.
     */
    public static final int FLAG_MODEL_DEFAULT = 0;     //默认模式
    public static final int FLAG_MODEL_DEBUG = 0x1;     //调试模式
    public static final int FLAG_MODEL_LOCAL = 0x2;     //安装本地引擎

    private GamePlayerEngineManager()
    {
    }

    /**
     * Holds the task map's lock so two starts for one name cannot create two tasks. Flags are read
     * only when the task is new; for an existing task they are ignored and start is simply called
     * on it again.
     */
    private void startLoadTask(Context context, String name, int flags)
    {
        synchronized (tasks) {
            GamePlayerEngineLoadTask task = tasks.get(name);

            if (task == null) {
                GameEngineInfo info = new GameEngineInfo(name);
                // Debug wins over local: flags 0x3 set only mIsDebug, because the local bit is
                // tested only in the else branch.
                if ((flags & FLAG_MODEL_DEBUG) == FLAG_MODEL_DEBUG) {
                    info.mIsDebug = true;
                }
                else if ((flags & FLAG_MODEL_LOCAL) == FLAG_MODEL_LOCAL) {
                    info.mIsInstallSdcard = true;
                }
                task = new GamePlayerEngineLoadTask(context, info, this);
                tasks.put(name, task);
            }

            task.start();   //启动任务
        }
    }

    /**
     * Lazily creates the single manager, synchronized on the class so concurrent first calls get
     * the same instance.
     */
    public synchronized  static GamePlayerEngineManager getInstance()
    {
        if (instance == null) {
            instance = new GamePlayerEngineManager();
        }
        return instance;
    }

    /**
     * Terminal event: once every listener for the name has been told, that name's listeners and
     * task are forgotten. Nothing is removed when the name has no listener list.
     */
    @Override
    public void onDownloadFail(GameEngineInfo info, int errorCode)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onDownloadFail(info, errorCode);
                }
                //下载失败，移除该引擎所有监听器与任务
                listeners.remove(info.getName());
                tasks.remove(info.getName());
            }
        }
    }

    /**
     * Plain fan-out, like the other non-terminal events; an event for a name with no listeners is
     * dropped.
     */
    @Override
    public void onDownloadProgress(GameEngineInfo info, int progress)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onDownloadProgress(info, progress);
                }
            }
        }
    }

    @Override
    public void onDownloadStart(GameEngineInfo info)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onDownloadStart(info);
                }
            }
        }
    }

    @Override
    public void onDownloadStop(GameEngineInfo info)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onDownloadStop(info);
                }
            }
        }
    }

    @Override
    public void onDownloadSuccess(GameEngineInfo info)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onDownloadSuccess(info);
                }
            }
        }
    }

    @Override
    public void onInstallFail(GameEngineInfo info, int errorCode)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onInstallFail(info, errorCode);
                }
                //安装动作失败，移除管理器中该引擎所有任务
                listeners.remove(info.getName());
                tasks.remove(info.getName());
            }
        }
    }

    @Override
    public void onInstallStart(GameEngineInfo info)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onInstallStart(info);
                }
            }
        }
    }

    /**
     * The engine is handed unchanged to each listener, and only then are the name's listeners and
     * task removed, so a later start loads the engine again from scratch.
     */
    @Override
    public void onInstallSuccess(GameEngineInfo info, IGameEngine pEngine)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onInstallSuccess(info, pEngine);
                }
                //安装动作完成，移除管理器中该引擎所有任务
                listeners.remove(info.getName());
                tasks.remove(info.getName());
            }
        }
    }

    @Override
    public void onPrepair(GameEngineInfo info)
    {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.getName());
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    listener.onPrepair(info);
                }
            }
        }
    }

    /**
     * Stops at the first listener that wants to wait, so later listeners are never asked; every
     * listener asked gets the same callback. Returns false when no listener exists for info.mName
     * or none of them waits.
     */
    @Override
    public boolean shouldWaitBeforeDownload(GamePlayerEngineDownloader.GameEngineDownloadInfo info,
                                            ValueCallback<Boolean> callback) {
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(info.mName);
            if (list != null) {
                for (IGamePlayerEngineLoadListener listener: list) {
                    if (listener.shouldWaitBeforeDownload(info, callback)) {
                        //询问下载等待期间，如有监听器需要等待，则直接返回true
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动加载引擎任务
     * @param context 上下文对象
     * @param name 引擎名字
     * @param listener 下载任务监听器
     * @param flags 加载引擎参数的OR值
     */
    public void startLoadGameEngine(Context context, String name, IGamePlayerEngineLoadListener listener, int flags)
    {
        // The listener is registered before the task starts, so it is already in place for the
        // first event the task reports.
        synchronized (listeners) {
            ArrayList<IGamePlayerEngineLoadListener> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<IGamePlayerEngineLoadListener>();
                listeners.put(name, list);
            }
            //只在监听器不重复时添加
            if (!list.contains(listener)) {
                list.add(listener);     //添加GamePlayer监听器
            }
        }

        startLoadTask(context, name, flags);    //启动该引擎任务
    }

    /**
     * 停止指定的引擎任务
     * @param name 引擎名称
     */
    public void stopLoadGameEngine(String name)
    {
        // Only asks the task to stop; its listeners and map entry stay, so a later
        // startLoadGameEngine for the same name restarts this same task. Unknown names are
        // ignored.
        synchronized (tasks) {
            GamePlayerEngineLoadTask task = tasks.get(name);
            if (task != null) {
                task.stop();
            }
        }
    }

}
