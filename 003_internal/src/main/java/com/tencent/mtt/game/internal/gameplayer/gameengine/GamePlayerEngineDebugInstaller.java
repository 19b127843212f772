package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Environment;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.File;

public class GamePlayerEngineDebugInstaller extends GamePlayerEngineInstaller {

    @Override
    protected boolean doInstall() {
        GameEngineInfo.GameEngineData[] engineDataList = mGameEngineInfo.getData();
        if (engineDataList != null) {
            for (GameEngineInfo.GameEngineData engineData : engineDataList) {
                try {
                    String jarFullpath = mContext.getFilesDir().getAbsolutePath() + "/plugins/"
                            + "com.tencent.qb.plugin." + mGameEngineInfo.getName()
                            + File.separator;
                    String soFullpath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator;
                    if (engineData.mType == GameEngineInfo.TYPE_JAR) {
                        engineData.mJarPath = soFullpath;
                    } else if (engineData.mType == GameEngineInfo.TYPE_SO) {
                        engineData.mSoPath = jarFullpath;
                    } else {
                        engineData.mJarPath = soFullpath;
                        engineData.mSoPath = jarFullpath;
                    }
                } catch (SecurityException e) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected IGameEngine doLoadDex() {
        return loadDex(mGameEngineInfo.getJarFullPath());
    }

    public GamePlayerEngineDebugInstaller(Context context, GameEngineInfo info,
            IGamePlayerEngineInstallerListener listener) {
        super(context, info, listener);
    }
}
