package com.tencent.mtt.video.browser.export.player;

import android.view.View;

/**
 * A small web view of the host in which the player shows ad and recommendation pages.
 */
public interface IVideoWebViewProxy {
    View getView();

    void loadUrl(String url);

    String getUrl();

    void setVideoWebViewClient(IVideoWebViewClient client);

    void addJavascriptInterface(Object object, String name);

    void destroy();
}
