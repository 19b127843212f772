package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

public class UserAgentUtils {

    /**
     * The user agent of the mini browser's web view (set when its web view was made), else the
     * platform's HTTP agent.
     */
    public static String getUAString() {
        String ua = MiniQbInfoUtils.getMiniQBUA();
        if (TextUtils.isEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        return ua;
    }

    /**
     * The platform web view's default user agent, else the platform's HTTP agent.
     */
    public static String getLiteUserAgent(Context context) {
        String ua = null;
        if (context != null) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
            }
        }
        if (TextUtils.isEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        return ua;
    }
}
