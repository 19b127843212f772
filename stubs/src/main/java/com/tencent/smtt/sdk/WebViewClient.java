/*
 * Stand-in for the X5 web engine's page client (see WebView of this package).
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /**
     * false lets the page load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
