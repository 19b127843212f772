/*
 * Installs an engine from zip archives on the device, each read from an absolute file path or from
 * the app's assets. doInstall calls installLocalEngine for every data entry, which unpacks into a
 * temporary directory, renames it into place under the app's files directory and records that
 * directory as the entry's jar path, so path or both. unzip writes each entry through
 * resolveEntryFile, which rejects names that resolve outside the target. doLoadDex then loads the
 * jar from the path the engine info reports.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//从本地文件或assets安装引擎
public class GamePlayerEngineSDcardInstaller extends GamePlayerEngineInstaller
{
    public GamePlayerEngineSDcardInstaller(Context context, GameEngineInfo info,
            IGamePlayerEngineInstallerListener listener)
    {
        super(context, info, listener);
    }

    /**
     * Returns true only when every entry was written and the stream closed; any exception,
     * including a rejected entry name, gives false and can leave earlier entries on disk. Closing
     * the zip stream also closes the given stream.
     */
    public static boolean unzip(InputStream stream, File targetDir)
    {
        boolean success = false;
        ZipInputStream zin = null;
        File file;
        LinuxToolsJni linuxToolsJni = new LinuxToolsJni();
        try {
            zin = new ZipInputStream(new BufferedInputStream(stream));
            while (true) {
                ZipEntry zipEntry = zin.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                if (!zipEntry.isDirectory()) {
                    file = resolveEntryFile(targetDir, zipEntry.getName());
                    // Parents are created here because a file entry can arrive before, or without,
                    // its directory entry.
                    file.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                    try {
                        // Copies in 32 KB chunks; read returns -1 at the end of the current entry,
                        // not of the whole archive.
                        byte[] bArr = new byte[32768];
                        while (true) {
                            int read = zin.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(bArr, 0, read);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                    // Files get mode 644 and directories 755: writable by the owner, readable by
                    // all.
                    linuxToolsJni.Chmod(file.getAbsolutePath(), "644");
                } else {
                    file = resolveEntryFile(targetDir, zipEntry.getName());
                    file.mkdirs();
                    linuxToolsJni.Chmod(file.getAbsolutePath(), "755");
                }
            }
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Example:
     * entry ../x under /data/t resolves to /data/x, which lacks the /data/t/ prefix and throws;
     * the trailing separator also rejects a sibling such as /data/t2.
     */
    private static File resolveEntryFile(File targetDir, String entryName) throws IOException
    {
        File file = new File(targetDir, entryName);
        String basePath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }

    /**
     * Stops at the first entry that fails, leaving the entries before it installed; a null data
     * array counts as success.
     */
    @Override
    protected boolean doInstall()
    {
        boolean success = false;
        do {
            GameEngineInfo.GameEngineData[] datas = mGameEngineInfo.getData();
            if (datas != null) {
                for (GameEngineInfo.GameEngineData data : datas)  {
                    String url = GameEngineInfo.getLocalEnginePath(data.mDataName);
                    if (!installLocalEngine(data.mDataName, url, data)) {
                        return false;
                    }
                }
            }
            success = true;
        } while (false);

        return success;
    }

    @Override
    protected IGameEngine doLoadDex()
    {
        return loadDex(mGameEngineInfo.getJarFullPath());
    }

    /**
     * filename only labels the toast, and the archive comes from localFile. The do-while(false)
     * lets each failure break to the shared return with success still false.
     */
    public boolean installLocalEngine(final String filename, String localFile, GameEngineInfo.GameEngineData data)
    {
        boolean success = false;
        do {
            if (localFile == null || localFile.length() == 0 || mGameEngineInfo == null) {
                break;
            }

            String pluginTargetDirPath = mContext.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin." + data.mDataName + File.separator;
            File pluginTargetDir = new File(pluginTargetDirPath);
            File pluginTmpDir = new File(mContext.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin." + data.mDataName + "_tmp" + File.separator);
            // The old target is deleted before unpacking, so the final rename moves the temp
            // directory onto a free path.
            if (pluginTargetDir.exists()) {
                FileUtils.deleteQuietly(pluginTargetDir);
            }

            InputStream stream = null;
            try {
                // Emptied or created so leftovers from an earlier attempt never reach the
                // installed copy.
                if (pluginTmpDir.exists()) {
                    FileUtils.cleanDirectory(pluginTmpDir);
                }
                else {
                    pluginTmpDir.mkdirs();
                }

                // A leading slash selects an absolute file path; anything else is read as an asset
                // name.
                if (localFile.startsWith("/")) {
                    //文件路径读取本地引擎文件
                    File file = new File(localFile);
                    stream = new FileInputStream(file);
                }
                else {
                    //从assets读取本地引擎文件
                    stream = mContext.getAssets().open(localFile);
                }

                // The entry's paths below are set only after the unpacked copy is in place.
                if (stream == null || !unzip(stream, pluginTmpDir) || !pluginTmpDir.renameTo(pluginTargetDir)) {
                    break;
                }

                // TYPE_JAR sets only the jar path, TYPE_SO only the so path, and any other type
                // both, all to the same directory.
                if (data.mType == GameEngineInfo.TYPE_JAR)
                    data.mJarPath = pluginTargetDirPath;
                else if (data.mType == GameEngineInfo.TYPE_SO)
                    data.mSoPath = pluginTargetDirPath;
                else {
                    data.mJarPath = pluginTargetDirPath;
                    data.mSoPath = pluginTargetDirPath;
                }

                // Toasts are posted to the main looper so this method can run off the UI thread; a
                // success posts two, this one and the one after the loop.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                            "本地引擎" + filename,
                            Toast.LENGTH_LONG).show();
                    }
                });

                success = true;
            } catch (IOException e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeError) {
                    }
                }
            }
        }while (false);

        //安装完成后提示当前使用的引擎
        if (success) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,
                        "使用内置: " + mGameEngineInfo.getGameEngineShowName(),
                        Toast.LENGTH_LONG).show();
                }
            });
        }

        return success;
    }
}
