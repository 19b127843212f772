/*
 * Stands in for the web engine core's feature switches (delivered by its configuration server):
 * here host settings, read from the host preferences; a switch is on when its preference is 1.
 */
package com.tencent.tbs.common.config;

import android.content.Context;

import com.tencent.tbs.x5core.SmttServiceFactory;

public class Configuration {

    /** Host preference: 1 when the embedded game's WeChat pay page loads in the background. */
    public static final String KEY_GAME_EMBEDDED_LOAD_WXPAY_BACKGROUND = "game_embedded_load_wxpay_background";

    private static Configuration sInstance = null;

    private Configuration() {
    }

    public static synchronized Configuration getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Configuration();
        }
        return sInstance;
    }

    public boolean isGameEmbeddedFrameworkLoadWxpayBackground() {
        return SmttServiceFactory.getSmttService((byte) 1)
                .getPreferenceInt(KEY_GAME_EMBEDDED_LOAD_WXPAY_BACKGROUND, 0) == 1;
    }
}
