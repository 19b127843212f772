/*
 * Stand-in for the web engine core's view client proxy (an outside web engine): passes each
 * event on to the client it wraps; subclasses override what they handle themselves.
 */
package com.tencent.smtt.export.external.proxy;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

public class X5ProxyWebViewClient implements IX5WebViewClient {

    protected IX5WebViewClient mWebViewClient;

    public X5ProxyWebViewClient(IX5WebViewClient client) {
        mWebViewClient = client;
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url);
    }
}
