package com.tencent.mtt.miniqb.base.ui.webviewclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

public class MidPageWebViewClient extends X5ProxyWebViewClient {

    MidPageWebView mWebView = null;

    public MidPageWebViewClient(MidPageWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper().createWebViewClient());
        this.mWebView = webview;
    }

    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        mWebView.onPageStarted(view, url, favicon);
    }

    /**
     * Both overloads of onPageStarted, and likewise of onPageFinished, make the same call; the two
     * extra int arguments are dropped.
     */
    public void onPageStarted(IX5WebViewBase view, int type, int typep, String url, Bitmap favicon) {
        mWebView.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(IX5WebViewBase view, int type, int typep, String url) {
        mWebView.onPageFinished(view, url);
    }

    public void onPageFinished(IX5WebViewBase view, String url) {
        mWebView.onPageFinished(view, url);
    }

    /**
     * Interception here runs first; MidPageWebView decides only when overrideUrlLoading returns
     * false.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        if (overrideUrlLoading(view, url))
            return true;
        return mWebView.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns true only when one of the branches below fully handled the URL; null or empty URLs
     * and any thrown exception give false, so the web view loads the link normally.
     */
    private boolean overrideUrlLoading(IX5WebViewBase webView, String url) {
        if (null == url || url.length() == 0)
            return false;

        // 如果运行在QB中，那么不需要拦截跳转，本身就是QB
        // 如果浏览器没有安装，那么需要拦截qb://首页跳转，下载apk
        Context context = mWebView.getView().getContext();
        boolean ret = false;
        try {
            // tempUrl stays null unless isWxUrl matches, and in that case getWxUrl supplies the
            // converted target.
            if (!PackageUtils.isQBMode(context) && (url.startsWith("qb://") || url.startsWith("mttbrowser://"))) {
                String tempUrl = null;
                if (QBUrlUtils.isWxUrl(url)) {
                    MidPageController.getInstance().isAdsUrl(url);
                    tempUrl = QBUrlUtils.getWxUrl(url);
                }
                if (QBUrlUtils.isCandidateUrl(tempUrl) && !QBUrlUtils.hasValidProtocal(tempUrl)) {
                    tempUrl = "http://" + tempUrl;
                }
                // Interception happens only when getInstalledPKGInfo returns null for that
                // package; if it is installed, ret stays false and the scheme link is left to the
                // web view.
                PackageInfo info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context, 0);
                if (null == info) {
                    IX5WebSettings settings = mWebView.getSettings();
                    MidPageController.getInstance().handleAdsUrl(mWebView.getContext(), settings, TextUtils.isEmpty(tempUrl) ? url : tempUrl, false);
                    ret = true;
                }
            } else if (!PackageUtils.isQBMode(context) && url.equalsIgnoreCase("miniqb://home")) {
                PackageInfo info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context, 0);
                if (null == info
                        && !MidPageController.getInstance().getMidPageWrapper().isMiniQb(webView)) {
                    IX5WebSettings settings = mWebView.getSettings();
                    MidPageController.getInstance().handleAdsUrl(mWebView.getContext(), settings,
                            "http://res.browser.example/TES/simple_qb_page.html", false);
                    ret = true;
                }
            } else if (url.startsWith("http://download.browser.example/d/directdown.jsp?channel_id=23150")) {
                Uri uri = Uri.parse(url);

                String openUrl = uri.getQueryParameter("openurl");
                String mdcClick = uri.getQueryParameter("statkeyclick");
                String mdcStart = uri.getQueryParameter("statkeyinstalling");
                String mdcEnd = uri.getQueryParameter("statkeyinstalled");
                // The page id is the window manager's current position id, turned into a string
                // for the Bundle.
                String pageId = String.valueOf(MidPageController.getInstance().getWindowManager().getCurrentPositionId());
                String featureId = "MiniQB";
                String functionId = uri.getQueryParameter("functionid");

                // The download starts only when all three stat keys are present; otherwise ret
                // stays false and the link loads as a normal page.
                if (!TextUtils.isEmpty(mdcClick) && !TextUtils.isEmpty(mdcStart) && !TextUtils.isEmpty(mdcEnd)) {
                    if (TextUtils.isEmpty(openUrl))
                        openUrl = "qb://home";

                    TBSStatManager.getInstance().userBehaviorStatistics(mdcClick);
                    String sourceStr = uri.getQueryParameter("from");

                    // A missing or non-numeric "from" parameter makes parseInt throw, which leaves
                    // the source at 0.
                    int iSource = 0;
                    try {
                        iSource = Integer.parseInt(sourceStr);
                    } catch (Exception e) {
                    }

                    Bundle extra = new Bundle();
                    extra.putString("param_key_positionid", pageId);
                    extra.putString("param_key_featureid", featureId);
                    // functionid may be absent, in which case a null string is stored.
                    extra.putString("param_key_functionid", functionId);

                    // 开始下载
                    MidPage.startDownloadFromWebPage(mWebView.getContext(), iSource, openUrl, mdcStart, mdcEnd, extra);
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any failure in the branches above makes the navigation fall through to
            // MidPageWebView instead of being consumed.
            ret = false;
        }
        return ret;
    }

}
