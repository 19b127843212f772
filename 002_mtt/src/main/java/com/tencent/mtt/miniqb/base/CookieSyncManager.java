package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * Syncs the web engine's cookie store. The host's cookie sync manager is reached through the
 * MidPageWebViewWrapper of the controller; without one the calls do nothing.
 */
public class CookieSyncManager {
    private static CookieSyncManager sInstance = null;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
            MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
            if (wrapper != null) {
                wrapper.CookieSyncManager(context);
            }
        }
        return sInstance;
    }

    /**
     * createInstance must have run first.
     */
    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return sInstance;
    }

    public void sync() {
        MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
        if (wrapper != null) {
            wrapper.sync();
        }
    }
}
