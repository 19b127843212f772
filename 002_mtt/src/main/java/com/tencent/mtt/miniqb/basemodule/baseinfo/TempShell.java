package com.tencent.mtt.miniqb.basemodule.baseinfo;

import android.content.Context;

/**
 * Holds what the module keeps of its caller, the host: the host's context, given by MidPage.init.
 */
public class TempShell {

    private static Context sCallerContext = null;
    private static boolean sEnableQua1 = true;

    public static void setCallerContext(Context context) {
        sCallerContext = context;
    }

    /** The host's context, or null before MidPage.init. */
    public static Context getCallerContext() {
        return sCallerContext;
    }

    /**
     * Whether requests carry the first-generation Q-UA header beside Q-UA2 (they do when the host
     * gives a Q-UA at all).
     */
    public static boolean getEnableQua1() {
        return sEnableQua1;
    }
}
