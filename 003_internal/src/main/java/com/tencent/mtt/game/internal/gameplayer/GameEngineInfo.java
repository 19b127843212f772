/*
 * Describes a game engine as a named list of parts, where each part is a jar, a native library
 * (so) bundle or both, and resolves their install directories and download sizes. The constructor
 * picks the parts from the engine name: COCOSV2 and COCOSV3 get a shared COCOS jar part plus their
 * own so part, X5GAMEPLAYER gets no parts, and any other name gets one combined jar+so part. Each
 * GameEngineData part is a plugin-load callback whose load fills its jar and/or so directory from
 * the unpacked plugin folder. After that, getJarPath, getSoPath and getJarFullPath read the first
 * matching part. A static map filled by configLocalEngine holds per-engine local paths shared by
 * all instances.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameEngineInfo
{
    public static final String COCOS = "cocos";

    public static final String COCOSV2 = "cocos-v2";
    public static final String COCOSV3 = "cocos-v3";
    /** Engine name */
    public static final String X5GAMEPLAYER = "x5GamePlayer";
    public static final String TAG = "GameEngineInfo";
    /** Engine file type：jar + so */
    public static final int TYPE_JAR_SO = 0;
    /** Engine is jar */
    public static final int TYPE_JAR = 1;
    /** Engine is so */
    public static final int TYPE_SO = 2;
    /**
     * Suffix appended to the engine name to form the display name for every engine except
     * X5GAMEPLAYER; it is read from resources once, when the class loads.
     */
    private static final String gameNameSuffix = TESResources.getString("game_player_game_engine_name_suffix");
    /**
     * Display name used only for X5GAMEPLAYER.
     */
    private static final String defaultEngineName = TESResources.getString("game_player_default_game_engine_name");
    /**
     * Engine parts in constructor order; init makes this non-null, and it is empty for
     * X5GAMEPLAYER.
     */
    public GameEngineData[] mData;
    public String mGameEngineName;
    public long mHasDownloadSize;
    public String mName;
    /**
     * Sum of all part sizes, recomputed in full by setSize.
     */
    public long mTotalSize = 0L;
    public boolean mIsUpdate;
    public boolean mIsInstallSdcard;
    public boolean mIsDebug;
    public int mPluginVersion;
    /**
     * Created by the first configLocalEngine call; until then it is null, which getLocalEnginePath
     * treats as having no entry.
     */
    static Map<String, String> localEnginePaths = null;

    /**
     * Names match case-insensitively, but the caller's spelling goes into the display name:
     * "Cocos-V2" stores mName as COCOSV2 and the display name as "Cocos-V2" plus the suffix.
     */
    public GameEngineInfo(String engineName)
    {
        this.mIsUpdate = false;
        this.mIsInstallSdcard = false;
        this.mIsDebug = false;
        this.mHasDownloadSize = 0L;
        this.mPluginVersion = -1;
        if (engineName.equalsIgnoreCase(COCOSV2))
        {
            GameEngineData[] data = new GameEngineData[2];
            data[0] = new GameEngineData(COCOS, TYPE_JAR);
            data[1] = new GameEngineData(COCOSV2, TYPE_SO);
            init(COCOSV2, data, engineName + gameNameSuffix);
        }
        else if (engineName.equalsIgnoreCase(COCOSV3))
        {
            GameEngineData[] data = new GameEngineData[2];
            data[0] = new GameEngineData(COCOS, TYPE_JAR);
            data[1] = new GameEngineData(COCOSV3, TYPE_SO);
            init(COCOSV3, data, engineName + gameNameSuffix);
        }
        else if (engineName.equalsIgnoreCase(X5GAMEPLAYER))
        {
            init(X5GAMEPLAYER, null, defaultEngineName);
        }
        else
        {
            GameEngineData[] data = new GameEngineData[1];
            data[0] = new GameEngineData(engineName, TYPE_JAR_SO);
            init(engineName, data, engineName + gameNameSuffix);
        }
    }

    /**
     * Copies the parts into a new array so that later changes to the caller's array do not reach
     * mData; the part objects themselves are shared. Null data becomes an empty array, so the
     * getters can loop over mData without null checks.
     */
    private void init(String name, GameEngineData[] data, String showName)
    {
        this.mName = name;
        if (data != null)
        {
            this.mData = new GameEngineData[data.length];
            System.arraycopy(data, 0, this.mData, 0, data.length);
        }
        else
        {
            this.mData = new GameEngineData[0];
        }
        this.mGameEngineName = showName;
    }

    /**
     * A later call with the same engine name replaces the earlier path.
     */
    public static void configLocalEngine(String engineName, String path)
    {
        if (localEnginePaths == null) {
            localEnginePaths = new HashMap();
        }
        localEnginePaths.put(engineName, path);
    }

    /**
     * Returns "" rather than null for an unknown name or when nothing has been configured yet.
     */
    public static String getLocalEnginePath(String engineName)
    {
        if ((localEnginePaths != null) && (localEnginePaths.containsKey(engineName))) {
            return localEnginePaths.get(engineName);
        }
        return "";
    }

    public GameEngineData[] getData()
    {
        return this.mData;
    }

    public String getGameEngineShowName()
    {
        return this.mGameEngineName;
    }

    /**
     * Get engine jar file path
     * @return jar directory + jar name + ".jar" of the first jar entry, or "" if none
     */
    public String getJarFullPath()
    {
        for (int i = 0; i < this.mData.length; i++)
        {
            if ((this.mData[i].mType == TYPE_JAR_SO) || (this.mData[i].mType == TYPE_JAR))
            {
                // mJarPath is set by load with a trailing separator, so the file name is appended
                // directly, e.g. "/x/" + "cocos" + ".jar".
                return this.mData[i].mJarPath + this.mData[i].mDataName + ".jar";
            }
        }
        return "";
    }

    /**
     * Get engine jar name
     */
    public String getJarName()
    {
        for (int i = 0; i < this.mData.length; i++)
        {
            if ((this.mData[i].mType == TYPE_JAR_SO) || (this.mData[i].mType == TYPE_JAR))
            {
                return this.mData[i].mDataName;
            }
        }
        // Falls back to the engine name when no jar part exists, e.g. "x5GamePlayer" for
        // X5GAMEPLAYER.
        return this.mName;
    }

    /**
     * Get engine jar directory
     * @return the first non-empty jar directory, or "" if none
     */
    public String getJarPath()
    {
        for (int i = 0; i < this.mData.length; i++)
        {
            // Unlike getJarFullPath, this skips jar parts whose directory load has not set yet.
            if (((this.mData[i].mType == TYPE_JAR) || (this.mData[i].mType == TYPE_JAR_SO)) && (!TextUtils.isEmpty(this.mData[i].mJarPath)))
            {
                return mData[i].mJarPath;
            }
        }
        return "";
    }

    public String getName()
    {
        return this.mName;
    }

    public long getSize(int index)
    {
        // Any out-of-range index gives -1; every index does so for X5GAMEPLAYER, which has no
        // parts.
        if ((index >= 0) && (index < this.mData.length)) {
            return this.mData[index].mSize;
        }
        return -1L;
    }

    /**
     * Get engine so directory, or "" if none
     */
    public String getSoPath()
    {
        for (int i = 0; i < this.mData.length; i++)
        {
            if (((this.mData[i].mType == TYPE_SO) || (this.mData[i].mType == TYPE_JAR_SO)) && (TextUtils.isEmpty(this.mData[i].mSoPath) == false))
            {
                return this.mData[i].mSoPath;
            }
        }
        return "";
    }

    public long getTotalSize()
    {
        return this.mTotalSize;
    }

    /**
     * Determine whether it is debug version
     */
    public boolean isDebug()
    {
        return this.mIsDebug;
    }

    /**
     * Determine whether the game engine is installed to sdcard
     */
    public boolean isInstallFromSdCard()
    {
        return this.mIsInstallSdcard;
    }

    public boolean isLocal()
    {
        return false;
    }

    public boolean isX5Engine()
    {
        return X5GAMEPLAYER.equalsIgnoreCase(this.mName);
    }

    /**
     * The total is rebuilt from every part even when the index is out of range, so a bad index
     * only refreshes mTotalSize; e.g. parts sized 100 and 250 give 350.
     */
    public void setSize(int index, int size)
    {
        if ((index >= 0) && (index < this.mData.length)) {
            this.mData[index].mSize = size;
        }
        this.mTotalSize = 0L;
        for (GameEngineData data : this.mData) {
            this.mTotalSize += data.mSize;
        }
    }

    @Override
    public String toString()
    {
        return this.mGameEngineName;
    }

    public class GameEngineData
        implements QBPluginSystem.ILoadPluginCallback
    {
        public String mDataName;
        public String mJarPath;
        public long mSize;
        public String mSoPath;
        public int mType;

        public GameEngineData(String dataName, int type)
        {
            this.mDataName = dataName;
            this.mType = type;
        }

        /**
         * The name and result arguments are ignored. Returns 0 once a directory is stored and -1
         * when itemInfo is null or has no unzip directory, in which case the paths are left
         * untouched. TYPE_JAR_SO, the else branch, gets both paths, and the appended separator
         * lets callers add file names directly.
         */
        public int load(String name, QBPluginItemInfo itemInfo, int result)
        {
            if ((itemInfo != null) && (!TextUtils.isEmpty(itemInfo.mUnzipDir)))
            {
                String unzipDir = itemInfo.mUnzipDir + File.separator;
                if (this.mType == TYPE_JAR) {
                    this.mJarPath = unzipDir;
                } else if (this.mType == GameEngineInfo.TYPE_SO) {
                    this.mSoPath = unzipDir;
                } else {
                    this.mJarPath = unzipDir;
                    this.mSoPath = unzipDir;
                }
                return 0;
            }
            return -1;
        }
    }
}
