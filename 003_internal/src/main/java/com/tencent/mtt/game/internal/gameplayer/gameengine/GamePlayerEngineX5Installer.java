package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.mtt.game.internal.h5game.engine.H5GameEngine;
import com.tencent.smtt.gameengine.IGameEngine;

import java.util.concurrent.CountDownLatch;

/**
 * 内置H5游戏引擎(x5GamePlayer)安装器：无需下载和安装，直接创建H5GameEngine
 */
public class GamePlayerEngineX5Installer extends GamePlayerEngineInstaller
{
    public static final String TAG = "GamePlayerEngineX5Installer";

    public GamePlayerEngineX5Installer(
            Context context, GameEngineInfo info, IGamePlayerEngineInstallerListener listener)
    {
        super(context, info, listener);
    }

    /**
     * The built-in engine is part of the player: there is nothing to copy.
     */
    @Override
    protected boolean doInstall()
    {
        return true;
    }

    /**
     * The engine wraps a web view, which is made on the main thread; the load step runs on the
     * work thread, so it waits there for the main thread to build it.
     */
    @Override
    protected IGameEngine doLoadDex()
    {
        if (isMainThread())
        {
            return createEngine();
        }
        final IGameEngine[] result = new IGameEngine[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    result[0] = createEngine();
                } finally
                {
                    latch.countDown();
                }
            }
        });
        try
        {
            latch.await();
        } catch (InterruptedException e)
        {
            return null;
        }
        return result[0];
    }

    private IGameEngine createEngine()
    {
        try
        {
            H5GameEngine engine = new H5GameEngine(mContext);
            if (engine.game_engine_load_engine())
            {
                return engine;
            }
        } catch (Throwable e)
        {
            mExceptionMessage = String.valueOf(e);
        }
        return null;
    }
}
