/*
 * Stand-in for the web engine core's list of live web views (an outside web engine; the hosted
 * module calls it by name): every host web view registers here while it lives, so the mini
 * browser can reach the host app's own web views.
 */
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebViewList {

    private static final List<WeakReference<X5WebViewAdapter>> sWebViews = new ArrayList<WeakReference<X5WebViewAdapter>>();
    private static WeakReference<X5WebViewAdapter> sCurrentMain = null;

    public static synchronized void add(X5WebViewAdapter view) {
        sWebViews.add(new WeakReference<X5WebViewAdapter>(view));
    }

    public static synchronized void remove(X5WebViewAdapter view) {
        Iterator<WeakReference<X5WebViewAdapter>> it = sWebViews.iterator();
        while (it.hasNext()) {
            X5WebViewAdapter webView = it.next().get();
            if (webView == null || webView == view) {
                it.remove();
            }
        }
        if (sCurrentMain != null && sCurrentMain.get() == view) {
            sCurrentMain = null;
        }
    }

    /** The view the user works in last; views of the mini browser are not counted. */
    public static synchronized void setActive(X5WebViewAdapter view) {
        if (!view.isMiniQB()) {
            sCurrentMain = new WeakReference<X5WebViewAdapter>(view);
        }
    }

    /** The live web views of the host app, without those of the mini browser. */
    public static synchronized List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        List<WeakReference<IX5WebViewBase>> result = new ArrayList<WeakReference<IX5WebViewBase>>();
        for (WeakReference<X5WebViewAdapter> ref : sWebViews) {
            X5WebViewAdapter webView = ref.get();
            if (webView != null && !webView.isMiniQB()) {
                result.add(new WeakReference<IX5WebViewBase>(webView));
            }
        }
        return result;
    }

    /**
     * The host app's current web view: the one made active last, else the newest live one; views
     * of the mini browser are not counted. Null when there is none.
     */
    public static synchronized IX5WebViewBase getCurrentMainWebviewJustForQQandWechat() {
        X5WebViewAdapter main = sCurrentMain != null ? sCurrentMain.get() : null;
        if (main != null && !main.isMiniQB()) {
            return main;
        }
        for (int i = sWebViews.size() - 1; i >= 0; i--) {
            X5WebViewAdapter webView = sWebViews.get(i).get();
            if (webView != null && !webView.isMiniQB()) {
                return webView;
            }
        }
        return null;
    }
}
