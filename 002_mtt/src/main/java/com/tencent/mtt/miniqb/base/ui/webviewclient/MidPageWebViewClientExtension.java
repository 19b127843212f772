/*
 * Forwards scroll changes to MidPageWebView and misc callbacks to an optional window manager
 * proxy; the other extension callbacks go to the delegate that the controller's wrapper creates.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

public class MidPageWebViewClientExtension extends X5ProxyWebViewClientExtension {

    private MidPageWebView mWebView;

    /**
     * Set after construction through setWindowManagerProxy; it stays null until then.
     */
    private IWindowManagerProxy mWindowManagerProxy;

    public MidPageWebViewClientExtension(MidPageWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper().createWebViewClientExtension());
        this.mWebView = webview;
    }

    public void setWindowManagerProxy(IWindowManagerProxy windowManagerProxy) {
        this.mWindowManagerProxy = windowManagerProxy;
    }

    @Override
    public Object onMiscCallBack(String url, Bundle bundle) {
        // Returns null while no proxy is set; otherwise the proxy gets the URL, the bundle and
        // this client's web view.
        return mWindowManagerProxy != null ? mWindowManagerProxy.onMiscCallBack(url, bundle, mWebView) : null;
    }

    public void onScrollChanged(int x, int y, int oldx, int oldy, View view) {
		mWebView.onScrollChanged(x, y, oldx, oldy, view);
	}
}
