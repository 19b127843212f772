package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

/**
 * Page events of an IVideoWebViewProxy.
 */
public interface IVideoWebViewClient {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    /** True when the client handled url and the view must not load it. */
    boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
