package com.tencent.mtt.miniqb.basemodule.utils;

import com.tencent.mtt.miniqb.base.SmttService;

public class TesQBInfoUtils {

    static final String PREFERENCE_LC = "LC";

    public static String getQUA2() {
        return TbsInfoUtils.getQUA2();
    }

    /**
     * The host's LC id, kept by the host under the preference "LC"; "" when it has none.
     */
    public static String getLC() {
        return SmttService.getInstance().getPreference(PREFERENCE_LC);
    }
}
