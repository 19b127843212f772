/*
 * Stand-in for the web engine core's compile-time view client (an outside web engine): the
 * navigation events a host web view reports.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

public interface IX5WebViewClient {

    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    /** True when the client handles the URL itself and the view must not load it. */
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);
}
