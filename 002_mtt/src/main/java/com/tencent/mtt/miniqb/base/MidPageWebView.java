/*
 * Wraps one X5 web view that it obtains from the wrapper held by the MidPageController singleton.
 * It configures that view's clients, settings and user agent, and routes the view's events onward.
 * Load progress, title and start/finish callbacks from the clients come back through setProgress,
 * setTitle, onPageStarted and onPageFinished. These update the AddressBarDataSource and are
 * forwarded to an optional IWindowManagerProxy. Edge over-scroll, scroll changes and back/forward
 * moves go to the controller's WebViewManager. The constructor can return before the web view
 * exists, so most accessors null-check mX5WebView and fall back to null, false, 0, -1 or (0,0).
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.ui.addressbar.AddressBarDataSource;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.popup.MidPageWebViewLongClickHandler;
import com.tencent.mtt.miniqb.base.ui.popup.X5Selection;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebBackForwardListClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebChromeClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebChromeClientExtension;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebViewClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebViewClientExtension;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.InputStream;
import java.util.Map;

/**
 * 子页模块webview类
 */
public class MidPageWebView implements X5Selection.ISelectionHost {
    private static final String TAG = "MidPageWebView";
    /**
     * Token placed into the user agent in initWebKit, followed by "/", the full MiniQB version and
     * a space.
     */
    private static final String USER_AGENT_APPEND = " MiniQB";
    /**
     * Set only after a web view was created; stays 0 if the constructor returns early.
     */
    private int mId;
    /**
     * Null when the controller has no wrapper or creatWebView returns null; every null-checking
     * method below depends on this.
     */
    private IX5WebViewBase mX5WebView = null;
    /**
     * Starts true; resetNeedSwitchPage restores exactly this initial value.
     */
    private boolean mNeedSwitchPage = true;
    /**
     * Holds mProgress, written by setProgress, and mStatus, which is 0 after a page start and 1
     * after a page finish.
     */
    private AddressBarDataSource mAddressBarDataSource;
    private MidPageWebChromeClientExtension mWebChromeClientExtension;
    private MidPageWebViewClientExtension mWebViewClientExtension;
    private MidPageWebBackForwardListClient mBackForwardListClient;
    /**
     * Optional receiver of page events; every forwarding method checks it for null, so events are
     * dropped until setWindowManagerProxy is called.
     */
    private IWindowManagerProxy mIWindowManagerProxy;

    /**
     * Besides being the selection listener, its layout params are moved by
     * setSelectionViewPosition.
     */
    private X5Selection mSelectionListener;
    private MidPageWebViewLongClickHandler mLongClickHandler;

    /**
     * Looked up on each call rather than cached, so callers null-check the result every time.
     */
    private WebViewManager getWebViewManager() {
        return MidPageController.getInstance().getViewManager();
    }

    /**
     * Order matters: the web view must exist before setScrollListener casts it and before
     * initWebKit configures it. On either early return, the clients used by setWindowManagerProxy
     * are never created, so that method must not be called on such an instance.
     */
    public MidPageWebView(Context context, IX5WebSettings ws, int id) {
        if (MidPageController.getInstance().getMidPageWrapper() == null) {
            return;
        }
        mX5WebView = MidPageController.getInstance().getMidPageWrapper()
                .creatWebView(context);
        if (mX5WebView == null) {
            return;
        }
        mId = id;
        // Field initializers run before this body, so mScrollListener is already non-null here.
        setScrollListener(mScrollListener);
        mAddressBarDataSource = new AddressBarDataSource();
        MidPageController.getInstance().getMidPageWrapper()
                .setIsMiniQB(mX5WebView);
        initWebKit(context, ws);
        View view = mX5WebView.getView();
        // The long-click handler and touch focus are attached only when the web view exposes a
        // View.
        if (view != null) {
            mLongClickHandler = new MidPageWebViewLongClickHandler(this);
            view.setOnLongClickListener(mLongClickHandler);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Forwards only purely horizontal over-scroll that pushes past a horizontal edge. With
     * scrollX=0, deltaX=-12 and deltaY=0 it is forwarded; with the same values but deltaY=3 it is
     * not.
     */
    private IX5ScrollListener mScrollListener = new IX5ScrollListener() {
        @Override
        public boolean onOverScroll(int deltaX, int deltaY, int scrollX,
                int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // A zero movement on both axes is ignored outright.
            if (deltaX != 0 || deltaY != 0) {
                // Left edge means scrollX is 0 and moving left; right edge means scrollX equals
                // scrollRangeX and moving right. For example, scrollRangeX=800, scrollX=800 and
                // deltaX=5 qualifies.
                if (getView() != null
                        && (((scrollX == 0 && (deltaX < 0))
                                || (scrollX == scrollRangeX && deltaX > 0))
                                && deltaY == 0)) {
                    if (getWebViewManager() != null) {
                        getWebViewManager().onOverScroll(deltaX, deltaY,
                                scrollX, scrollY, scrollRangeX, scrollRangeY,
                                maxOverScrollX, maxOverScrollY, isTouchEvent);
                    }
                }
            }
            // Reports true whether or not the event was forwarded.
            return true;
        }
    };

    /**
     * Casts directly, so the created web view must implement IX5WebViewExtension or this throws
     * ClassCastException.
     */
    public void setScrollListener(IX5ScrollListener scrollListener) {
        ((IX5WebViewExtension) mX5WebView)
                .setScrollListener(scrollListener);
    }

    @SuppressWarnings("deprecation")
    private void initWebKit(Context context, IX5WebSettings refSetting) {
        // Created here and kept in a field so that setWindowManagerProxy can later hand it the
        // proxy.
        mBackForwardListClient = new MidPageWebBackForwardListClient(this);
        ((IX5WebViewExtension) mX5WebView)
                .setWebBackForwardListClient((mBackForwardListClient));
        mX5WebView.setWebChromeClient(new MidPageWebChromeClient(this));
        mX5WebView.setWebViewClient(new MidPageWebViewClient(this));

        IX5WebViewExtension webviewEX = mX5WebView.getX5WebViewExtension();
        // Anonymous extension that passes misc callbacks to the proxy with this wrapper as the
        // source, and returns null while no proxy is set.
        webviewEX.setWebViewClientExtension(new ProxyWebViewClientExtension() {
            @Override
            public Object onMiscCallBack(String method, Bundle bundle) {
                if (mIWindowManagerProxy != null) {
                    return mIWindowManagerProxy.onMiscCallBack(method, bundle,
                            MidPageWebView.this);
                } else {
                    return null;
                }
            }
        });
        // Kept in a field so that setWindowManagerProxy can hand it the proxy.
        mWebViewClientExtension = new MidPageWebViewClientExtension(this);
        webviewEX.setWebViewClientExtension(mWebViewClientExtension);

        mWebChromeClientExtension = new MidPageWebChromeClientExtension(this);
        webviewEX.setWebChromeClientExtension(mWebChromeClientExtension);

        IX5WebSettings ws = mX5WebView.getSettings();

        // Builds the MiniQB user agent from the default one. With a version V, the token is "
        // MiniQB/V ".
        String defaultUserAgent = ws.getUserAgentString();
        String miniQBUserAgent = null;
        if (!TextUtils.isEmpty(defaultUserAgent)) {
            String miniQBUaAppend = USER_AGENT_APPEND + "/"
                    + MiniQbInfoUtils.getWholeMiniQbVersion() + " ";
            // String.replace substitutes every "TBS" occurrence. For example, "A TBS/3" becomes "A
            // MiniQB/V TBS/3".
            if (defaultUserAgent.contains("TBS/")) {
                miniQBUserAgent = defaultUserAgent.replace("TBS",
                        miniQBUaAppend + "TBS");
            } else {
                // Without a TBS marker the token is appended, so the result ends with a space.
                miniQBUserAgent = defaultUserAgent + miniQBUaAppend;
            }
        }

        // An empty default user agent leaves miniQBUserAgent null, and the settings are left
        // untouched.
        if (!TextUtils.isEmpty(miniQBUserAgent)) {
            ws.setUserAgentString(miniQBUserAgent);
        }

        // Records the user agent actually in effect, whether or not it was modified above.
        MiniQbInfoUtils.setMiniQBUA(ws.getUserAgentString());
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        // With reference settings, JavaScript, file access and password saving are copied from
        // them; without, all three are enabled. Geolocation is enabled in both cases.
        if (null != refSetting) {
            ws.setJavaScriptEnabled(refSetting.getJavaScriptEnabled());
            ws.setAllowFileAccess(refSetting.getAllowFileAccess());
            ws.setGeolocationEnabled(true);
            ws.setSavePassword(refSetting.getSavePassword());
        } else {
            ws.setJavaScriptEnabled(true);
            ws.setAllowFileAccess(true);
            ws.setGeolocationEnabled(true);
            ws.setSavePassword(true);
        }
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        ws.setPluginState(IX5WebSettings.PluginState.ON_DEMAND);
        ws.setRenderPriority(IX5WebSettings.RenderPriority.HIGH);

        // createInstance must run before getInstance so that the sync has a manager bound to this
        // context.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        // True selects a white background and false a black one; the same flag is passed to the
        // settings extension.
        boolean dayOrNight = BrowserMenu.getInstance().getDayOrNight();
        getSettingsExtension().setPageSolarEnableFlag(true);
        getSettingsExtension().setDayOrNight(dayOrNight);
        if (dayOrNight)
            getView().setBackgroundColor(Color.WHITE);
        else
            getView().setBackgroundColor(Color.BLACK);

        // 是否自动提取图片
        boolean autoImage = BrowserMenu.getInstance().getAutoImage();
        // Image auto-loading follows the menu preference read just above.
        ws.setLoadsImagesAutomatically(autoImage);
        // Schedules a redraw so the background colour set above is shown.
        getView().postInvalidate();
    }

    public int getWebId() {
        return mId;
    }

    public IX5WebViewBase getWebView() {
        return mX5WebView;
    }

    public AddressBarDataSource getAddressBarDataSource() {
        return mAddressBarDataSource;
    }

    public void resetNeedSwitchPage() {
        mNeedSwitchPage = true;
    }

    public void setNeedSwitchPage(boolean needSwitchPage) {
        mNeedSwitchPage = needSwitchPage;
    }

    public boolean getNeedSwitchPage() {
        return mNeedSwitchPage;
    }

    /**
     * Hands the same proxy to the back/forward client and the client extension, both created in
     * initWebKit, which therefore must have run.
     */
    public void setWindowManagerProxy(IWindowManagerProxy windowmanager) {
        mIWindowManagerProxy = windowmanager;
        mBackForwardListClient.setWindowProxy(windowmanager);
        mWebViewClientExtension.setWindowManagerProxy(windowmanager);
    }

    public IWindowManagerProxy getWindowManagerProxy() {
        return mIWindowManagerProxy;
    }

    /**
     * The long-click handler is released before the web view itself is destroyed.
     */
    public void destroy() {
        if (mX5WebView != null) {
            if (mLongClickHandler != null) {
                mLongClickHandler.destroy();
                mLongClickHandler = null;
            }
            mX5WebView.destroy();
        }
    }

    /**
     * Records progress only when there is no window manager or the reporting view is the current
     * one. A background view at 60% therefore leaves mProgress unchanged and is not forwarded.
     */
    public void setProgress(IX5WebViewBase view, int newProgress) {
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr == null
                || view == windowMgr.getCurrentWebView().getWebView()) {
            mAddressBarDataSource.mProgress = newProgress;
            if (mIWindowManagerProxy != null) {
                mIWindowManagerProxy.onMidPageProgressChanged(view, newProgress,
                        this);
            }
        }
    }

    public void setTitle(IX5WebViewBase view, String title) {
        if (mIWindowManagerProxy != null) {
            mIWindowManagerProxy.onMidPageReceivedTitle(view, title, this);
        }
    }

    /**
     * Marks loading done (status 1) before notifying the proxy.
     */
    public void onPageFinished(IX5WebViewBase view, String url) {
        mAddressBarDataSource.mStatus = 1;
        if (mIWindowManagerProxy != null) {
            mIWindowManagerProxy.onMidPagePageFinished(view, url, this);
        }
    }

    /**
     * Marks loading in progress (status 0) before notifying the proxy.
     */
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        mAddressBarDataSource.mStatus = 0;
        if (mIWindowManagerProxy != null) {
            mIWindowManagerProxy.onMidPagePageStarted(view, url, favicon, this);
        }
    }

    /**
     * Without a proxy the load is always overridden, so returns true.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return mIWindowManagerProxy != null ? mIWindowManagerProxy
                .midPageShouldOverrideUrlLoading(view, url, this) : true;
    }

    public View getView() {
        return mX5WebView != null ? mX5WebView.getView() : null;
    }

    public void loadUrl(String url) {
        if (mX5WebView != null) {
            mX5WebView.loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (mX5WebView != null) {
            mX5WebView.loadUrl(url, additionalHttpHeaders);
        }
    }

    public String getUrl() {
        return mX5WebView != null ? mX5WebView.getUrl() : null;
    }

    public Context getContext() {
        return (mX5WebView != null && mX5WebView.getView() != null) ? mX5WebView
                .getView().getContext() : null;
    }

    public String getTitle() {
        return mX5WebView != null ? mX5WebView.getTitle() : null;
    }

    /**
     * Guards only the web view, not the View it returns.
     */
    public void requestFocus() {
        if (mX5WebView != null) {
            mX5WebView.getView().requestFocus();
        }
    }

    public IX5WebSettings getSettings() {
        return mX5WebView != null ? mX5WebView.getSettings() : null;
    }

    public void goBack() {
        if (mX5WebView != null) {
            mX5WebView.goBack();
        }

    }

    /**
     * Unlike goBack, this goes through the WebViewManager, passing false, instead of straight to
     * the web view.
     */
    public void doBack() {
        if (getWebViewManager() != null) {
            getWebViewManager().back(false);
        }
    }

    /**
     * Unlike goForward, this goes through the WebViewManager.
     */
    public void doForward() {
        if (getWebViewManager() != null) {
            getWebViewManager().forward();
        }
    }

    public void goForward() {
        if (mX5WebView != null) {
            mX5WebView.goForward();
        }
    }

    public void reload() {
        if (mX5WebView != null) {
            mX5WebView.reload();
        }
    }

    public IX5WebViewBase.HitTestResult getHitTestResult() {
        return mX5WebView != null ? mX5WebView.getHitTestResult() : null;
    }

    public void setDownloadListener(DownloadListener listener) {
        if (mX5WebView != null) {
            mX5WebView.setDownloadListener(listener);
        }
    }

    /**
     * Goes through the controller's wrapper rather than the web view itself.
     */
    public IX5WebSettingsExtension getSettingsExtension() {
        return MidPageController.getInstance().getMidPageWrapper()
                .getSettingsExtension(getWebView());
    }

    public boolean canGoBack() {
        return mX5WebView != null ? mX5WebView.canGoBack() : false;
    }

    public boolean canGoForward() {
        return mX5WebView != null ? mX5WebView.canGoForward() : false;
    }

    /**
     * Each extension call below requires both the web view and its extension; otherwise it returns
     * false, null or does nothing.
     */
    public boolean inputNodeIsPasswordType() {
        return mX5WebView != null
                && mX5WebView.getX5WebViewExtension() != null ? mX5WebView
                .getX5WebViewExtension().inputNodeIsPasswordType() : false;
    }

    public String getFocusCandidateText() {
        return mX5WebView != null
                && mX5WebView.getX5WebViewExtension() != null ? mX5WebView
                .getX5WebViewExtension().getFocusCandidateText() : null;
    }

    public void pasteText(CharSequence text) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().pasteText(text);
        }
    }

    public void enterSelectionMode(boolean expandSelection) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().enterSelectionMode(
                    expandSelection);
        }
    }

    public void leaveSelectionMode() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().leaveSelectionMode();
        }
    }

    /**
     * Falls back to the origin (0,0) when no extension is available.
     */
    public Point getSinglePressPoint() {
        return mX5WebView != null
                && mX5WebView.getX5WebViewExtension() != null ? mX5WebView
                .getX5WebViewExtension().getSinglePressPoint() : new Point(0, 0);
    }

    public IX5WebHistoryItem getHistoryItem(int steps) {
        return mX5WebView != null
                && mX5WebView.getX5WebViewExtension() != null ? mX5WebView
                .getX5WebViewExtension().getHistoryItem(steps) : null;
    }

    public void removeHistoryItem(int steps) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().removeHistoryItem(steps);
        }
    }

    public void setVerticalTrackDrawable(Drawable trackDrawable) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().setVerticalTrackDrawable(
                    trackDrawable);
        }
    }

    public void active() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().active();
        }
    }

    public boolean isActive() {
        return mX5WebView != null && mX5WebView.getX5WebViewExtension() != null ? mX5WebView
                .getX5WebViewExtension().isActive() : false;
    }

    public void deactive() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().deactive();
        }
    }

    /**
     * Pages by the host height, which is 0 when the web view is not a View.
     */
    public void pageDown(boolean up) {
        if (mX5WebView != null) {
            mX5WebView.pageDown(up, getHostHeight());
        }
    }

    public void pageUp(boolean up) {
        if (mX5WebView != null) {
            mX5WebView.pageUp(up, getHostHeight());
        }
    }

    /**
     * Defaults to true, the day mode, when no wrapper is available.
     */
    public boolean getDayOrNight() {
        return MidPageController.getInstance().getMidPageWrapper() != null ? MidPageController
                .getInstance().getMidPageWrapper().getDayOrNight(getWebView())
                : true;
    }

    /**
     * Only the URL is passed on; yields null when no wrapper exists.
     */
    public InputStream getCacheFile(String orginalUrl, boolean forceDownload) {
        return MidPageController.getInstance().getMidPageWrapper() != null ? MidPageController
                .getInstance().getMidPageWrapper()
                .getCacheFile(getWebView(), orginalUrl) : null;
    }

    /**
     * Returns -1 when no wrapper exists.
     */
    public int getCurrentHistoryItemIndex() {
        return MidPageController.getInstance().getMidPageWrapper() != null ? MidPageController
                .getInstance().getMidPageWrapper()
                .getCurrentHistoryItemIndex(getWebView()) : -1;
    }

    public void setMiniQBSourcePosID(int pos) {
        if (MidPageController.getInstance().getMidPageWrapper() != null) {
            MidPageController.getInstance().getMidPageWrapper()
                    .setMiniQBSourcePosID(getWebView(), pos);
        }
    }

    /**
     * Returns 0 when no wrapper exists.
     */
    public int getMiniQBSourcePosID() {
        return MidPageController.getInstance().getMidPageWrapper() != null ? MidPageController
                .getInstance().getMidPageWrapper()
                .getMiniQBSourcePosID(getWebView()) : 0;
    }

    /**
     * The listener is stored even when the web view cannot receive it, so getSelectionListener
     * still returns it.
     */
    public void setSelectionListener(X5Selection seletionListener) {
        mSelectionListener = seletionListener;
        if (mX5WebView instanceof IX5WebViewExtension) {
            ((IX5WebViewExtension) mX5WebView)
                    .setSelectListener(mSelectionListener);
        }
    }

    public X5Selection getSelectionListener() {
        return mSelectionListener;
    }

    /**
     * Turns a point relative to the visible area into content coordinates by adding the scroll
     * offsets, updating the listener's layout params in place. For example, scrollY=300 and
     * position.y=40 gives params.y=340. mSelectionListener must be set and must carry
     * AbsoluteLayout params.
     */
    @Override
    public void setSelectionViewPosition(Point position) {
        if (mX5WebView instanceof View) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mSelectionListener
                    .getLayoutParams();
            params.x = ((View) mX5WebView).getScrollX() + position.x;
            params.y = ((View) mX5WebView).getScrollY() + position.y;
        }
    }

    /**
     * Returns 0 when the web view is not itself a View.
     */
    @Override
    public int getHostHeight() {
        return mX5WebView instanceof View ? ((View) mX5WebView).getHeight()
                : 0;
    }

    @Override
    public int getHostWidth() {
        return mX5WebView instanceof View ? ((View) mX5WebView).getWidth() : 0;
    }

    /**
     * The manager receives the old offsets first and then the new ones, the reverse of this
     * method's parameter order.
     */
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
            int oldScrollY, View receiver) {
        if (getWebViewManager() != null) {
            getWebViewManager().onPageScrollChanged(oldScrollX, oldScrollY,
                    scrollX, scrollY);
        }
    }

    /**
     * Relays the step count of a finished back/forward move to the manager, if one exists.
     */
    public void onBackforwardFinished(int step) {
        if (getWebViewManager() != null) {
            getWebViewManager().onBackForwardFinished(step);
        }
    }
}
