/*
 * Stands in for the web engine core's module bridge: makes the web views a module shows itself
 * (here BrigeWebView, over android.webkit.WebView).
 */
package com.tencent.tbs.modulebridge;

import android.content.Context;

import com.tencent.tbs.modulebridge.webview.BrigeWebView;
import com.tencent.tbs.modulebridge.webview.IBrigeWebViewProxy;

public class TBSModuleBridgeFactory {

    private static TBSModuleBridgeFactory sInstance = null;

    private TBSModuleBridgeFactory() {
    }

    public static synchronized TBSModuleBridgeFactory getInstance() {
        if (sInstance == null) {
            sInstance = new TBSModuleBridgeFactory();
        }
        return sInstance;
    }

    public IBrigeWebViewProxy createWebView(Context context) {
        return new BrigeWebView(context);
    }
}
