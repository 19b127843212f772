/*
 * Stand-in for the web engine core's web view (an outside web engine; the hosted module calls
 * some of its members by name): a view that holds an android.webkit.WebView and hands the page's
 * events to the X5 clients it is given. It keeps the back/forward list as the engine reports it
 * (entries can be removed, a picture of each page left is kept for the page-turn animation), and
 * reads focus, link and selection facts from the page through a small script.
 */
package com.tencent.smtt.webkit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.WebSettingsExtension;
import com.tencent.smtt.webkit.WebViewList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class X5WebViewAdapter extends AbsoluteLayout implements IX5WebViewBase, IX5WebViewExtension {

    /** The engine's own pages: kept in the history under their URL, drawn empty. */
    private static final String INTERNAL_SCHEME = "miniqb:";
    private static final String BRIDGE_NAME = "x5hostbridge";
    private static final String PAGE_SCRIPT = "(function(){if(window.__x5host)return;window.__x5host=1;"
            + "function f(){var e=document.activeElement;"
            + "var t=e&&(e.tagName=='INPUT'||e.tagName=='TEXTAREA'||e.isContentEditable);"
            + BRIDGE_NAME + ".onFocus(!!t,!!(t&&e.type=='password'),t?(e.value!==undefined?e.value:e.innerText):null);}"
            + "function p(e){var a=e.target&&e.target.closest?e.target.closest('a[href]'):null;"
            + BRIDGE_NAME + ".onPress(a?a.href:null);}"
            + "document.addEventListener('focusin',f,true);document.addEventListener('input',f,true);"
            + "document.addEventListener('focusout',function(){setTimeout(f,0);},true);"
            + "document.addEventListener('touchstart',p,true);document.addEventListener('mousedown',p,true);})();";
    private static final String SELECT_SCRIPT = "(function(all,x,y){var s=window.getSelection();"
            + "if(all){document.execCommand('selectAll');}else{var r=document.caretRangeFromPoint(x,y);"
            + "if(r){s.removeAllRanges();s.addRange(r);s.modify('move','backward','word');s.modify('extend','forward','word');}}"
            + "if(s.rangeCount==0){" + BRIDGE_NAME + ".onSelection('',0,0,0,0,0,0,0,0);return;}"
            + "var g=s.getRangeAt(0),c=g.getClientRects(),a=c.length?c[0]:g.getBoundingClientRect(),b=c.length?c[c.length-1]:a;"
            + BRIDGE_NAME + ".onSelection(s.toString(),a.left,a.top,a.right,a.bottom,b.left,b.top,b.right,b.bottom);})";

    private final HostWebView mWebView;
    private final X5WebSettingsAdapter mSettings;
    private final WebSettingsExtension mSettingsExtension;

    private IX5WebChromeClient mChromeClient;
    private IX5WebViewClient mViewClient;
    private DownloadListener mDownloadListener;
    private IX5ScrollListener mScrollListener;
    private IX5WebBackForwardListClient mBackForwardListClient;
    private IX5WebViewClientExtension mViewClientExtension;
    private IX5WebChromeClientExtension mChromeClientExtension;
    private ISelectionInterface mSelectListener;

    /** The back/forward list; removed entries stay in place (the Android list keeps them) but are skipped. */
    private final ArrayList<HistoryItem> mHistory = new ArrayList<HistoryItem>();
    private int mCurrent = -1;
    /** The entry a goBack/goForward is going to, and its direction, until it settles. */
    private int mPendingTarget = -1;
    private int mPendingStep = 0;
    private int mSettledStep = 0;

    private boolean mActive = true;
    private boolean mIsMiniQB = false;
    private int mMiniQBSourcePosID = 0;
    private String mMiniQbStatus;
    private String mMiniQbStatusFrom;

    private final Point mLastPress = new Point();
    private volatile boolean mFocusIsPassword;
    private volatile String mFocusText;
    private volatile String mPressedHref;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public X5WebViewAdapter(Context context) {
        super(context);
        mWebView = new HostWebView(context);
        addView(mWebView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 0, 0));
        mSettings = new X5WebSettingsAdapter(mWebView.getSettings());
        mSettingsExtension = new WebSettingsExtension(mWebView.getSettings());
        mWebView.setWebViewClient(new HostViewClient());
        mWebView.setWebChromeClient(new HostChromeClient());
        mWebView.addJavascriptInterface(new PageBridge(), BRIDGE_NAME);
        mWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStart(url, "GET", null, userAgent, contentDisposition,
                            mimetype, contentLength, getUrl(), url);
                }
            }
        });
        WebViewList.add(this);
    }

    /** The Android web view that shows the pages. */
    public WebView getAndroidWebView() {
        return mWebView;
    }

    // ---- IX5WebViewBase

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    @Override
    public void setWebChromeClient(IX5WebChromeClient client) {
        mChromeClient = client;
    }

    @Override
    public void setWebViewClient(IX5WebViewClient client) {
        mViewClient = client;
    }

    @Override
    public IX5WebSettings getSettings() {
        return mSettings;
    }

    @Override
    public void loadUrl(String url) {
        keepPictureOfCurrentPage();
        if (url != null && url.startsWith(INTERNAL_SCHEME)) {
            mWebView.loadDataWithBaseURL(url, "<html><body></body></html>", "text/html", "utf-8", url);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (additionalHttpHeaders == null || (url != null && url.startsWith(INTERNAL_SCHEME))) {
            loadUrl(url);
            return;
        }
        keepPictureOfCurrentPage();
        mWebView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public String getUrl() {
        String url = mWebView.getUrl();
        if (url == null || url.startsWith("data:")) {
            HistoryItem current = currentItem();
            if (current != null) {
                url = current.mUrl;
            }
        }
        return url;
    }

    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public void goBack() {
        go(-1);
    }

    @Override
    public void goForward() {
        go(1);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public boolean canGoBack() {
        // Unlike Android's canGoBack, entries marked removed are skipped; Android's own answer is
        // used only while this view has recorded no history, for example before its first page has
        // been visited.
        return visibleNeighbour(mCurrent, -1) >= 0 || (mHistory.isEmpty() && mWebView.canGoBack());
    }

    @Override
    public boolean canGoForward() {
        return visibleNeighbour(mCurrent, 1) >= 0 || (mHistory.isEmpty() && mWebView.canGoForward());
    }

    @Override
    public HitTestResult getHitTestResult() {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        int type = result != null ? result.getType() : HitTestResult.UNKNOWN_TYPE;
        String extra = result != null ? result.getExtra() : null;
        Object data = null;
        if (type == HitTestResult.IMAGE_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = extra;
            data = image;
        } else if (type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageAnchorData image = new HitTestResult.ImageAnchorData();
            image.mPicUrl = extra;
            image.mAHref = mPressedHref;
            data = image;
        } else if (type == HitTestResult.EDIT_TEXT_TYPE && extra == null) {
            extra = mFocusText;
        }
        return new HitTestResult(type, extra, data, false, new Point(mLastPress));
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    @Override
    public void destroy() {
        WebViewList.remove(this);
        for (HistoryItem item : mHistory) {
            item.mPicture = null;
        }
        removeView(mWebView);
        mWebView.destroy();
    }

    @Override
    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    @Override
    public boolean pageDown(boolean bottom, int pageHeight) {
        if (bottom || pageHeight <= 0) {
            // Android's pageDown moves by half the page; with a positive pageHeight this moves by
            // exactly that many pixels instead, and reports true only if the scroll position
            // changed.
            return mWebView.pageDown(bottom);
        }
        int before = mWebView.getScrollY();
        mWebView.scrollBy(0, pageHeight);
        return mWebView.getScrollY() != before;
    }

    @Override
    public boolean pageUp(boolean top, int pageHeight) {
        if (top || pageHeight <= 0) {
            return mWebView.pageUp(top);
        }
        int before = mWebView.getScrollY();
        // The step is capped at the current scroll, so for example at scrollY 300 with pageHeight
        // 800 it moves up 300, to the top, not 800.
        mWebView.scrollBy(0, -Math.min(pageHeight, before));
        return mWebView.getScrollY() != before;
    }

    // ---- IX5WebViewExtension

    @Override
    public void setScrollListener(IX5ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setWebBackForwardListClient(IX5WebBackForwardListClient client) {
        mBackForwardListClient = client;
    }

    @Override
    public void setWebViewClientExtension(IX5WebViewClientExtension client) {
        mViewClientExtension = client;
    }

    @Override
    public void setWebChromeClientExtension(IX5WebChromeClientExtension client) {
        mChromeClientExtension = client;
    }

    public IX5WebChromeClientExtension getWebChromeClientExtension() {
        return mChromeClientExtension;
    }

    @Override
    public void setSelectListener(ISelectionInterface listener) {
        mSelectListener = listener;
    }

    @Override
    public IX5WebSettingsExtension getSettingsExtension() {
        return mSettingsExtension;
    }

    @Override
    public boolean inputNodeIsPasswordType() {
        return mFocusIsPassword;
    }

    @Override
    public String getFocusCandidateText() {
        return mFocusText;
    }

    @Override
    public void pasteText(CharSequence text) {
        if (text == null) {
            return;
        }
        mWebView.evaluateJavascript("document.execCommand('insertText',false,"
                + JSONObject.quote(text.toString()) + ");", null);
    }

    @Override
    public void enterSelectionMode(boolean selectAll) {
        float scale = pageScale();
        // The press point is in view pixels, but caretRangeFromPoint takes CSS pixels, so it is
        // divided by the scale: a press at (300, 600) with scale 2 is passed as (150, 300).
        mWebView.evaluateJavascript(SELECT_SCRIPT + "(" + selectAll + "," + (mLastPress.x / scale)
                + "," + (mLastPress.y / scale) + ");", null);
    }

    @Override
    public void leaveSelectionMode() {
        mWebView.evaluateJavascript("window.getSelection().removeAllRanges();", null);
        if (mSelectListener != null) {
            mSelectListener.onSelectCancel();
        }
    }

    @Override
    public Point getSinglePressPoint() {
        return new Point(mLastPress);
    }

    @Override
    public IX5WebHistoryItem getHistoryItem(int steps) {
        int index = mCurrent;
        int direction = steps < 0 ? -1 : 1;
        // Removed entries are skipped, so steps count only visible entries: with A B(removed) C as
        // current, steps -1 gives A; with steps 0 the loop does not run and the current entry
        // comes back.
        for (int i = 0; i < Math.abs(steps) && index >= 0; i++) {
            index = visibleNeighbour(index, direction);
        }
        return index >= 0 && index < mHistory.size() ? mHistory.get(index) : null;
    }

    @Override
    public void removeHistoryItem(int steps) {
        if (steps <= 0) {
            return;
        }
        int index = mCurrent;
        // Only entries behind the current one can be removed; with A B C D and D current, steps 2
        // marks B. The entry is only marked, since Android's own list still holds it, and the
        // client is given the current entry, not the removed one.
        for (int i = 0; i < steps && index >= 0; i++) {
            index = visibleNeighbour(index, -1);
        }
        if (index < 0) {
            return;
        }
        HistoryItem removed = mHistory.get(index);
        removed.mRemoved = true;
        removed.mPicture = null;
        if (mBackForwardListClient != null) {
            mBackForwardListClient.onRemoveHistoryItem(currentItem());
        }
    }

    @Override
    public void setVerticalTrackDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setVerticalScrollbarTrackDrawable(drawable);
        }
    }

    @Override
    public void active() {
        mActive = true;
        mWebView.onResume();
        WebViewList.setActive(this);
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void deactive() {
        mActive = false;
        mWebView.onPause();
    }

    @Override
    public void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawScrollBars,
            boolean drawOverlays, boolean drawSelection) {
        int save = canvas.save();
        canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
        mWebView.draw(canvas);
        canvas.restoreToCount(save);
    }

    // ---- members the mini browser calls by name

    public void setMiniQBSourcePosID(int id) {
        mMiniQBSourcePosID = id;
    }

    public int getMiniQBSourcePosID() {
        return mMiniQBSourcePosID;
    }

    /** The index of the current entry among the entries not removed, -1 with no history. */
    public int getCurrentHistoryItemIndex() {
        if (mCurrent < 0) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < mCurrent; i++) {
            if (!mHistory.get(i).mRemoved) {
                index++;
            }
        }
        return index;
    }

    public boolean isMiniQB() {
        return mIsMiniQB;
    }

    public void setIsMiniQB(boolean isMiniQB) {
        mIsMiniQB = isMiniQB;
    }

    /** The mini browser tells the host app's web view that it opened or closed. */
    public void notifyMiniQbStatus(String status, String from) {
        mMiniQbStatus = status;
        mMiniQbStatusFrom = from;
    }

    public String getMiniQbStatus() {
        return mMiniQbStatus;
    }

    public String getMiniQbStatusFrom() {
        return mMiniQbStatusFrom;
    }

    // ---- the view

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastPress.set((int) ev.getX(), (int) ev.getY());
            WebViewList.setActive(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        // The page takes the touches, so its long presses are reported as this view's.
        mWebView.setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onLongClick(X5WebViewAdapter.this);
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mWebView.setBackgroundColor(color);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mWebView.requestFocus(direction, previouslyFocusedRect);
    }

    // ---- history

    private HistoryItem currentItem() {
        return mCurrent >= 0 && mCurrent < mHistory.size() ? mHistory.get(mCurrent) : null;
    }

    /** The next entry from index in the direction that is not removed, or -1. */
    private int visibleNeighbour(int index, int direction) {
        if (index < 0) {
            return -1;
        }
        for (int i = index + direction; i >= 0 && i < mHistory.size(); i += direction) {
            if (!mHistory.get(i).mRemoved) {
                return i;
            }
        }
        return -1;
    }

    private void go(int direction) {
        int target = visibleNeighbour(mCurrent, direction);
        if (target < 0) {
            if (mHistory.isEmpty()) {
                if (direction < 0) {
                    mWebView.goBack();
                } else {
                    mWebView.goForward();
                }
            }
            return;
        }
        keepPictureOfCurrentPage();
        mPendingTarget = target;
        mPendingStep = direction;
        // Android's list still holds removed entries, so the step is the raw index distance:
        // current 3, entry 2 removed, target 1 gives goBackOrForward(-2).
        mWebView.goBackOrForward(target - mCurrent);
    }

    private void keepPictureOfCurrentPage() {
        HistoryItem current = currentItem();
        int width = mWebView.getWidth();
        int height = mWebView.getHeight();
        if (current == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            snapshotVisible(canvas, false, false, false, false);
            current.mPicture = picture;
        } catch (OutOfMemoryError e) {
            current.mPicture = null;
        }
    }

    /** Pictures are kept for the entries next to the current one only. */
    private void dropFarPictures() {
        for (int i = 0; i < mHistory.size(); i++) {
            // With the current entry at 2, pictures survive at 1, 2 and 3 only, so at most three
            // bitmaps are held.
            if (Math.abs(i - mCurrent) > 1) {
                mHistory.get(i).mPicture = null;
            }
        }
    }

    private void onVisitedHistory(String url, boolean isReload) {
        HistoryItem current = currentItem();
        // A reload of a page that is already current neither moves the current entry nor adds one.
        if (isReload && current != null) {
            return;
        }
        // A goBack/goForward started by go() settles here: the current entry jumps to its target
        // instead of a new entry being appended, and the step is kept for onPageFinished.
        if (mPendingTarget >= 0 && mPendingTarget < mHistory.size()) {
            int oldIndex = getCurrentHistoryItemIndex();
            mCurrent = mPendingTarget;
            mPendingTarget = -1;
            mSettledStep = mPendingStep;
            mPendingStep = 0;
            HistoryItem item = mHistory.get(mCurrent);
            dropFarPictures();
            if (mBackForwardListClient != null) {
                mBackForwardListClient.onIndexChanged(item, oldIndex);
            }
            return;
        }
        if (current != null && url != null && url.equals(current.mUrl)) {
            return;
        }
        // A new page drops every entry ahead of the current one, removed or not, as Android's list
        // does.
        while (mHistory.size() > mCurrent + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        HistoryItem item = new HistoryItem(url);
        mHistory.add(item);
        mCurrent = mHistory.size() - 1;
        dropFarPictures();
        if (mBackForwardListClient != null) {
            mBackForwardListClient.onNewHistoryItem(item);
        }
    }

    private float pageScale() {
        float scale = mWebView.getScale();
        // Falls back to the screen density when the web view reports no positive scale.
        return scale > 0 ? scale : getResources().getDisplayMetrics().density;
    }

    private static class HistoryItem implements IX5WebHistoryItem {
        private final String mUrl;
        private Bitmap mPicture;
        private boolean mRemoved;

        HistoryItem(String url) {
            mUrl = url;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public boolean canDrawBaseLayer() {
            Bitmap picture = mPicture;
            return picture != null && !picture.isRecycled();
        }

        @Override
        public void drawBaseLayer(Canvas canvas, boolean scaleToFit) {
            Bitmap picture = mPicture;
            if (picture == null || picture.isRecycled()) {
                return;
            }
            if (scaleToFit) {
                Rect bounds = canvas.getClipBounds();
                canvas.drawBitmap(picture, null, bounds, null);
            } else {
                canvas.drawBitmap(picture, 0, 0, null);
            }
        }
    }

    // ---- the Android web view and its clients

    private class HostWebView extends WebView {

        HostWebView(Context context) {
            super(context);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {
            if (mScrollListener != null) {
                mScrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                        scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mViewClientExtension != null) {
                mViewClientExtension.onScrollChanged(l, t, oldl, oldt, X5WebViewAdapter.this);
            }
        }
    }

    private class HostViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mViewClient != null && mViewClient.shouldOverrideUrlLoading(X5WebViewAdapter.this, url)) {
                return true;
            }
            if (url != null && url.startsWith(INTERNAL_SCHEME)) {
                loadUrl(url);
                return true;
            }
            keepPictureOfCurrentPage();
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            onVisitedHistory(url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mFocusIsPassword = false;
            mFocusText = null;
            if (mViewClient != null) {
                mViewClient.onPageStarted(X5WebViewAdapter.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view.getSettings().getJavaScriptEnabled()) {
                view.evaluateJavascript(PAGE_SCRIPT, null);
            }
            if (mViewClient != null) {
                mViewClient.onPageFinished(X5WebViewAdapter.this, url);
            }
            // The back/forward client hears of the move only once, when the page reached by it
            // finishes; the step is cleared first so later page loads do not report it again.
            if (mSettledStep != 0) {
                int step = mSettledStep;
                mSettledStep = 0;
                if (mBackForwardListClient != null) {
                    mBackForwardListClient.onBackforwardFinished(step);
                }
            }
        }
    }

    private class HostChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mChromeClient != null) {
                mChromeClient.onProgressChanged(X5WebViewAdapter.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mChromeClient != null) {
                mChromeClient.onReceivedTitle(X5WebViewAdapter.this, title);
            }
        }
    }

    /** Called by the page script on the page's thread; listeners are told on the UI thread. */
    private class PageBridge {

        @JavascriptInterface
        public void onFocus(boolean editable, boolean password, String text) {
            mFocusIsPassword = editable && password;
            mFocusText = editable ? text : null;
        }

        @JavascriptInterface
        public void onPress(String href) {
            mPressedHref = href;
        }

        @JavascriptInterface
        public void onSelection(final String text, float startLeft, float startTop, float startRight, float startBottom, float endLeft,
                float endTop, float endRight, float endBottom) {
            // The page script sends CSS pixels; multiplying by the scale turns them into view
            // pixels, so a left edge of 40 at scale 2.5 becomes 100.
            float scale = pageScale();
            final Rect start = new Rect((int) (startLeft * scale), (int) (startTop * scale), (int) (startRight * scale),
                    (int) (startBottom * scale));
            final Rect end = new Rect((int) (endLeft * scale), (int) (endTop * scale), (int) (endRight * scale),
                    (int) (endBottom * scale));
            post(new Runnable() {
                @Override
                public void run() {
                    if (mSelectListener != null) {
                        mSelectListener.onSelectionChange(start, end, text);
                    }
                }
            });
        }
    }
}
