package com.tencent.mtt.miniqb.basemodule.utils;

import com.tencent.mtt.miniqb.base.SmttService;

/**
 * The host's user-agent descriptions sent as Q-UA and Q-UA2.
 */
public class TbsInfoUtils {

    static final String PREFERENCE_QUA = "QUA";

    /**
     * The host's Q-UA, kept by the host under the preference "QUA"; "" when it has none.
     */
    public static String getQUA() {
        return SmttService.getInstance().getPreference(PREFERENCE_QUA);
    }

    /**
     * The host's Q-UA2; "" without a host.
     */
    public static String getQUA2() {
        return SmttService.getInstance().getQUA2();
    }
}
