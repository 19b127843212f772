/*
 * Forwards page-load progress and received titles to the owning MidPageWebView, while the
 * remaining chrome callbacks are handled by the delegate client that the controller's wrapper
 * creates in the constructor.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

public class MidPageWebChromeClient extends X5ProxyWebChromeClient {

    MidPageWebView mWebView = null;

    public MidPageWebChromeClient(MidPageWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper().createWebChromeClient());
        this.mWebView = webview;
    }

    public void onProgressChanged(IX5WebViewBase view, int newProgress) {

        mWebView.setProgress(view, newProgress);
    }

    public void onReceivedTitle(IX5WebViewBase view, final String title) {

        mWebView.setTitle(view, title);
    }
}
