/*
 * Stand-in for the web engine core's view client extension proxy (an outside web engine): passes
 * each event on to the extension it wraps, if any; with none it answers as the engine's default
 * (no result, nothing done). Subclasses override what they handle themselves.
 */
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {

    protected IX5WebViewClientExtension mWebViewClientExt;

    public ProxyWebViewClientExtension() {
        this(null);
    }

    protected ProxyWebViewClientExtension(IX5WebViewClientExtension client) {
        mWebViewClientExt = client;
    }

    @Override
    public Object onMiscCallBack(String method, Bundle bundle) {
        return mWebViewClientExt != null ? mWebViewClientExt.onMiscCallBack(method, bundle) : null;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, View view) {
        if (mWebViewClientExt != null) {
            mWebViewClientExt.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY, view);
        }
    }
}
