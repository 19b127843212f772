/*
 * Stands in for the web engine core's statistics data store: load() readies it before a module
 * reports events; the events themselves go to the host's statistics manager (TBSStatManager),
 * which keeps them for runs and tests to read.
 */
package com.tencent.tbs.common.stat;

public class TbsStatDataManager {

    private static TbsStatDataManager sInstance = null;

    private TBSStatManager mStatManager = null;

    private TbsStatDataManager() {
    }

    public static synchronized TbsStatDataManager getTBSStatManager() {
        if (sInstance == null) {
            sInstance = new TbsStatDataManager();
        }
        return sInstance;
    }

    public synchronized void load() {
        if (mStatManager == null) {
            mStatManager = TBSStatManager.getInstance();
        }
    }
}
