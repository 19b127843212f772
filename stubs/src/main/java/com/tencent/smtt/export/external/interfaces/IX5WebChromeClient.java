/*
 * Stand-in for the web engine core's compile-time chrome client (an outside web engine): the
 * page events a host web view reports about its content.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    void onProgressChanged(IX5WebViewBase view, int newProgress);

    void onReceivedTitle(IX5WebViewBase view, String title);
}
