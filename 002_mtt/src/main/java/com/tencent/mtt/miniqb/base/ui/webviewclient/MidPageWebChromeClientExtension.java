package com.tencent.mtt.miniqb.base.ui.webviewclient;

import android.os.Bundle;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;

/**
 * The web view's chrome-client extension: misc calls from the page's chrome side go to the
 * window manager proxy of the MidPageWebView, as the view-client extension's do.
 */
public class MidPageWebChromeClientExtension implements IX5WebChromeClientExtension {
    private final MidPageWebView mWebView;

    public MidPageWebChromeClientExtension(MidPageWebView webView) {
        mWebView = webView;
    }

    @Override
    public Object onMiscCallBack(String method, Bundle bundle) {
        IWindowManagerProxy proxy = mWebView.getWindowManagerProxy();
        return proxy != null ? proxy.onMiscCallBack(method, bundle, mWebView) : null;
    }
}
