/*
 * Stand-in for the X5 web engine's set-up (an outside web engine). The stand-in WebView of this
 * package runs on Android's own android.webkit.WebView, so there is no engine to load.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public enum WebviewInitType {
        FIRSTUSE_AND_PRELOAD
    }

    public interface PreInitCallback {
    }

    public static void initX5Environment(Context context, WebviewInitType initType, PreInitCallback callback) {
    }
}
