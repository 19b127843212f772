/*
 * Stand-in for the web engine core's chrome client proxy (an outside web engine): passes each
 * event on to the client it wraps; subclasses override what they handle themselves.
 */
package com.tencent.smtt.export.external.proxy;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class X5ProxyWebChromeClient implements IX5WebChromeClient {

    protected IX5WebChromeClient mWebChromeClient;

    public X5ProxyWebChromeClient(IX5WebChromeClient client) {
        mWebChromeClient = client;
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onReceivedTitle(view, title);
        }
    }
}
