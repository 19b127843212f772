/*
 * Stands in for the web engine core's module-bridge web view client: told of the page's start,
 * finish (result code and progress) and errors, and asked whether a navigation is taken over.
 */
package com.tencent.tbs.modulebridge.webview;

import android.graphics.Bitmap;

public interface IBrigeWebViewClientProxy {

    void onReceivedError(IBrigeWebViewProxy view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(IBrigeWebViewProxy view, String url);

    void onPageFinished(IBrigeWebViewProxy view, int resultCode, int progress, String url);

    void onPageStarted(IBrigeWebViewProxy view, int resultCode, int progress, String url, Bitmap favicon);
}
