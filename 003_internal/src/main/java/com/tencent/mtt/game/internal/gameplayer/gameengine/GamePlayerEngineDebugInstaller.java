/*
 * Debug installer that copies nothing: doInstall only sets each engine component's jar and
 * native-library paths to fixed folders. doLoadDex then loads the engine through the shared
 * loadDex from the jar path that the engine info reports.
 */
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
                    // The native-library folder is a plugins subfolder of the app's internal files
                    // directory, named after the engine.
                    String pluginDir = mContext.getFilesDir().getAbsolutePath() + "/plugins/"
                            + "com.tencent.qb.plugin." + mGameEngineInfo.getName()
                            + File.separator;
                    String externalDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator;
                    // A jar component gets the external storage root and a native-library
                    // component gets the plugin folder; any other type gets both paths.
                    if (engineData.mType == GameEngineInfo.TYPE_JAR) {
                        engineData.mJarPath = externalDir;
                    } else if (engineData.mType == GameEngineInfo.TYPE_SO) {
                        engineData.mSoPath = pluginDir;
                    } else {
                        engineData.mJarPath = externalDir;
                        engineData.mSoPath = pluginDir;
                    }
                } catch (SecurityException e) {
                    // A SecurityException from the directory lookups ends the loop at once, and
                    // the install reports failure.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected IGameEngine doLoadDex() {
        // Goes through the cached loader for this path, if one exists, instead of creating a new
        // one.
        return loadDex(mGameEngineInfo.getJarFullPath());
    }

    public GamePlayerEngineDebugInstaller(Context context, GameEngineInfo info,
            IGamePlayerEngineInstallerListener listener) {
        super(context, info, listener);
    }
}
