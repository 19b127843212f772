/*
 * Installs a runtime engine with no install step: doInstall reports success at once.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

/**
 * GameEngine运行库安装器，安装差异为相比其它安装器只直接load运行库dex
 */
public class GamePlayerEngineRuntimeInstaller extends GamePlayerEngineInstaller
{
    public static final String TAG = "GamePlayerEngineRuntimeInstaller";

    public GamePlayerEngineRuntimeInstaller(
            Context context, GameEngineInfo info, IGamePlayerEngineInstallerListener listener)
    {
        super(context, info, listener);
    }

    @Override
    protected boolean doInstall()
    {
        return true;
    }

    /**
     * Loading is the only real work, done through the base class's loadDex with the jar path from
     * the engine info.
     */
    @Override
    protected IGameEngine doLoadDex()
    {
        return loadDex(mGameEngineInfo.getJarFullPath());
    }
}
