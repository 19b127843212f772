/*
 * Stand-in for the X5 web engine's browser-UI client (see WebView of this package).
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * File chooser of Android 4.1-4.4 pages. The callback is left unanswered by default.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * File chooser of Android 5 and later; false cancels the page's request.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    public static class FileChooserParams {
    }
}
