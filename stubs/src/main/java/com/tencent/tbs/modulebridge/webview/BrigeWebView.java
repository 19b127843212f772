/*
 * Stands in for the web engine core's module-bridge web view: an android.webkit.WebView with
 * JavaScript and DOM storage on, whose page events go to the IBrigeWebViewClientProxy; cookies go
 * to Android's CookieManager.
 */
package com.tencent.tbs.modulebridge.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class BrigeWebView implements IBrigeWebViewProxy {

    private final WebView mWebView;

    private IBrigeWebViewClientProxy mClient = null;

    public BrigeWebView(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mClient != null && mClient.shouldOverrideUrlLoading(BrigeWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mClient != null) {
                    mClient.onPageStarted(BrigeWebView.this, 0, 0, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mClient != null) {
                    mClient.onPageFinished(BrigeWebView.this, 0, 100, url);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mClient != null) {
                    mClient.onReceivedError(BrigeWebView.this, errorCode, description, failingUrl);
                }
            }
        });
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public void setWebViewClient(IBrigeWebViewClientProxy client) {
        mClient = client;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setCookie(String url, List cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Object cookie : cookies) {
            if (cookie != null) {
                manager.setCookie(url, cookie.toString());
            }
        }
    }
}
