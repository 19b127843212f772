package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.io.File;

/**
 * A disk cache level: one folder of files with a size and a lifetime limit.
 */
public abstract class L2CacheBase {
    protected String name;
    protected long maxSize;
    protected long maxLifetime;
    protected File l2Dir;

    public File getDir() {
        return l2Dir;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxLifetime() {
        return maxLifetime;
    }

    /**
     * Deletes the files of the folder; the folder stays.
     */
    public void clearL2Dir() {
        if (l2Dir == null) {
            return;
        }
        File[] files = l2Dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
