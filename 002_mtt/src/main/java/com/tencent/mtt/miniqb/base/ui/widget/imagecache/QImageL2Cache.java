/*
 * Stores image bytes on disk in a directory of their own for each cache name, with an optional
 * in-memory raw byte layer in front, and decodes them into QImage objects on read. Each put writes
 * to both layers: the disk file is named by the MD5 of the key, while the raw layer uses the key
 * itself. Reads try the raw layer first, fall back to disk, and copy a disk hit back into the raw
 * layer. An entry that cannot be read or decoded is removed from both layers, so a later get
 * misses instead of failing on it again.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class QImageL2Cache extends L2CacheBase {
    final static String TAG = "QImageL2Cache";
    boolean rawDataCacheEnable = false;
    QRawDataCache rawCache;

    public QImageL2Cache(Context appContext, String name, long l2RawDataSize, long maxsize, long maxlifetime) {
        // A positive l2RawDataSize turns the raw layer on; zero or negative leaves rawCache null,
        // so the other methods check rawDataCacheEnable before touching it.
        rawDataCacheEnable = l2RawDataSize > 0;
        if (rawDataCacheEnable) {
            rawCache = new QRawDataCache(name, l2RawDataSize);
        }

        this.name = name;
        maxSize = maxsize;
        maxLifetime = maxlifetime;

        // 每个name一个独立的文件夹
        l2Dir = FileUtils.createDir(FileUtils.getAppCacheDir(appContext), this.name);
    }

    public void put(String key, byte[] value) {
        if (value != null) {
            if (rawDataCacheEnable) {
                rawCache.put(key, value);
            }
            String md5key = Md5Utils.getMD5(key);
            saveIntoDisk(md5key, value);
        }
    }

    public QImage get(String key, int width, int height, boolean needCrop, int cropMode) {
        QImage qImage = null;
        byte target[] = null;
        if (rawDataCacheEnable) {
            target = rawCache.get(key);
        }
        if (target == null) {
            String md5key = Md5Utils.getMD5(key);
            target = loadFromDisk(md5key);
        }
        // A null or zero-length result counts as a miss; the raw-layer put below also refills that
        // layer when the bytes came from disk.
        if (target != null && target.length != 0) {
            if (rawDataCacheEnable) {
                rawCache.put(key, target);
            }
            qImage = new QImage(target, width, height, needCrop, cropMode);
            if (qImage.getBitmap() == null) {
                // 此qimage无法解码，可能已经存在损坏的文件，
                // 须清除
                remove(key);
                qImage = null;
            }
        } else {
            // 文件不能读入内存. 似乎在进行disk读取的时候，遇到了损坏的文件
            // 须将其清除.
            remove(key);
        }

        return qImage;
    }

    /**
     * 获取图片原始数据
     */
    public byte[] getRawData(String key) {
        byte target[] = null;
        if (rawDataCacheEnable) {
            target = rawCache.get(key);
        }
        if (target == null) {
            String md5key = Md5Utils.getMD5(key);
            target = loadFromDisk(md5key);
        }
        return target;
    }

    /**
     * Only the disk layer is consulted; the result is null when no file exists under the key's MD5
     * name.
     */
    public File getQImageFile(String key) {
        File target = null;
        if (target == null) {
            String md5key = Md5Utils.getMD5(key);
            target = getFileFromDisk(md5key);
        }
        return target;
    }

    public void remove(String key) {
        if (rawDataCacheEnable) {
            rawCache.remove(key);
        }
        String md5key = Md5Utils.getMD5(key);
        File aimfile = new File(l2Dir, md5key);
        if (aimfile.exists()) {
            aimfile.delete();
        }
    }

    /**
     * True if either layer holds the key; the disk check only tests that the file exists, not that
     * it decodes.
     */
    public boolean containsKey(String key) {
        boolean result = false;
        if (rawDataCacheEnable) {
            result = rawCache.containsKey(key);
        }

        if (!result) {
            String md5key = Md5Utils.getMD5(key);
            File aimFile = new File(l2Dir, md5key);
            result = aimFile.exists();
        }
        return result;
    }

    /**
     * An empty MD5 key writes nothing. Any exception while creating or writing the file deletes
     * it, so a partial file is not left to be read back; the stream is closed in finally either
     * way.
     */
    void saveIntoDisk(String md5key, byte[] data) {
        if (TextUtils.isEmpty(md5key)) {
            return;
        }
        File qiF = new File(l2Dir, md5key);
        FileOutputStream fos = null;
        try {
            qiF.createNewFile();
            fos = new FileOutputStream(qiF);
            fos.write(data, 0/*offset*/, data.length/*byte length to write*/);
            fos.flush();
        } catch (Exception ex) {
            // 发生异常后，删除此文件，终止保存
            qiF.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) { }
            }
        }
    }

    /**
     * The result is null when the file is missing or when reading throws, including
     * OutOfMemoryError, because targetq is only assigned after toByteArray returns.
     */
    byte[] loadFromDisk(String md5key) {
        byte targetq[] = null;
        FileInputStream fis = null;
        try {
            File qiF = new File(l2Dir, md5key);
            if (qiF.exists()) {
                fis = new FileInputStream(qiF);
                targetq = FileUtils.toByteArray(fis);
            }
        } catch (Exception ex) {
            // 读取异常时直接返回已读到的结果
        } catch (OutOfMemoryError oom) { // OOM时直接返回已读到的结果
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) { }
            }
        }

        return targetq;
    }

    /**
     * Clears the raw layer, if enabled, and then the disk directory.
     */
    public void clear() {
        if (rawDataCacheEnable) {
            rawCache.clear();
        }
        clearL2Dir();
    }

    File getFileFromDisk(String md5key) {
        File qiF = new File(l2Dir, md5key);
        return  qiF.exists() ? qiF : null;
    }
}
