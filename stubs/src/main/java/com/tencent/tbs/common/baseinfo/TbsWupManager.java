/*
 * Stands in for the web engine core's WUP manager: doMultiWupRequest asks the host to send its
 * batch of start-up WUP requests, through the mini browser's service bridge.
 */
package com.tencent.tbs.common.baseinfo;

import com.tencent.mtt.miniqb.base.SmttService;

public class TbsWupManager {

    private static TbsWupManager sInstance;

    public static synchronized TbsWupManager getInstance() {
        if (sInstance == null) {
            sInstance = new TbsWupManager();
        }
        return sInstance;
    }

    public void doMultiWupRequest() {
        SmttService.getInstance().doMultiWuprequest();
    }
}
