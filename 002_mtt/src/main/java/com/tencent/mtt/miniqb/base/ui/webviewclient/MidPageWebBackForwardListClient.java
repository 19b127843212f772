package com.tencent.mtt.miniqb.base.ui.webviewclient;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * Hears the web engine's history changes for one MidPageWebView: new, removed and current items
 * go to the window manager proxy (which switches the page and the address bar), the end of a
 * back/forward step to the web view (which ends the page-swipe animation).
 */
public class MidPageWebBackForwardListClient implements IX5WebBackForwardListClient {
    private final MidPageWebView mWebView;
    private IWindowManagerProxy mWindowProxy;

    public MidPageWebBackForwardListClient(MidPageWebView webView) {
        mWebView = webView;
    }

    public void setWindowProxy(IWindowManagerProxy windowProxy) {
        mWindowProxy = windowProxy;
    }

    @Override
    public void onNewHistoryItem(IX5WebHistoryItem item) {
        if (mWindowProxy != null) {
            mWindowProxy.onMidPageNewHistoryItem(item, mWebView);
        }
    }

    @Override
    public void onIndexChanged(IX5WebHistoryItem item, int index) {
        if (mWindowProxy != null) {
            mWindowProxy.onMidPageIndexChanged(item, index, mWebView);
        }
    }

    @Override
    public void onRemoveHistoryItem(IX5WebHistoryItem item) {
        if (mWindowProxy != null) {
            mWindowProxy.onMidPageRemoveHistoryItem(item, mWebView);
        }
    }

    @Override
    public void onBackforwardFinished(int step) {
        mWebView.onBackforwardFinished(step);
    }
}
