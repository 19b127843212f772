/*
 * Stand-in for the X5 web engine's WebView (an outside web engine): a FrameLayout, inflatable
 * from XML, that holds an android.webkit.WebView and hands each call and each client callback
 * on to it or from it.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private android.webkit.WebView mWebView;
    private WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWebView = new android.webkit.WebView(context);
        mWebView.setOverScrollMode(getOverScrollMode());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(mWebView.getSettings());
        }
        return mSettings;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        // the FrameLayout's constructor calls this before the inner view exists
        if (mWebView != null) {
            mWebView.setOverScrollMode(overScrollMode);
        }
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only shouldOverrideUrlLoading reaches the client here, while the real class also passes
        // page start, finish, errors and its other events on; a null client is not checked.
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            // called by the WebView of Android 4.1-4.4
            public void openFileChooser(final android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                client.openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        uploadMsg.onReceiveValue(value);
                    }
                }, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The client gets an empty params object here, not the page's mode and accept
                // types that the real class reports.
                return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        filePathCallback.onReceiveValue(value);
                    }
                }, new WebChromeClient.FileChooserParams());
            }
        });
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void reload() {
        mWebView.reload();
    }

    public void destroy() {
        mWebView.destroy();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }
}
