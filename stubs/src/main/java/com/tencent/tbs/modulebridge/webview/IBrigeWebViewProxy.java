/*
 * Stands in for the web engine core's module-bridge web view: a web view a module may make and
 * show itself (its view, its client, loading a URL, cookies for a URL).
 */
package com.tencent.tbs.modulebridge.webview;

import android.view.View;

import java.util.List;

public interface IBrigeWebViewProxy {

    View getView();

    void setWebViewClient(IBrigeWebViewClientProxy client);

    void loadUrl(String url);

    /** Sets each cookie text ("name=value; domain=...") of the list for the URL. */
    void setCookie(String url, List cookies);
}
