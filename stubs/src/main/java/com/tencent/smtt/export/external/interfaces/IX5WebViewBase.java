/*
 * Stand-in for the web engine core's compile-time web view API (an outside web engine): the
 * members the hosted modules call on a web view the host created. The host's view object
 * (com.tencent.smtt.webkit.adapter.X5WebViewAdapter) implements it over android.webkit.WebView.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

public interface IX5WebViewBase {

    View getView();

    IX5WebViewExtension getX5WebViewExtension();

    void setWebChromeClient(IX5WebChromeClient client);

    void setWebViewClient(IX5WebViewClient client);

    IX5WebSettings getSettings();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    String getUrl();

    String getTitle();

    void goBack();

    void goForward();

    void reload();

    boolean canGoBack();

    boolean canGoForward();

    HitTestResult getHitTestResult();

    void setDownloadListener(DownloadListener listener);

    void destroy();

    /** Lets the layout, parsing and JavaScript timers of every web view run again. */
    void resumeTimers();

    /** Scrolls one page (of the given height) down, or to the bottom when bottom is true. */
    boolean pageDown(boolean bottom, int pageHeight);

    /** Scrolls one page (of the given height) up, or to the top when top is true. */
    boolean pageUp(boolean top, int pageHeight);

    /**
     * What lies under the point last pressed on the page. The type numbers are those of
     * android.webkit.WebView.HitTestResult.
     */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        private int mType;
        private String mExtra;
        private Object mData;
        private boolean mFromSinglePress;
        private Point mHitTestPoint;

        public HitTestResult(int type, String extra, Object data, boolean fromSinglePress, Point point) {
            mType = type;
            mExtra = extra;
            mData = data;
            mFromSinglePress = fromSinglePress;
            mHitTestPoint = point;
        }

        public int getType() {
            return mType;
        }

        /** The link of an anchor, the source of an image, the text of an edit field. */
        public String getExtra() {
            return mExtra;
        }

        /** ImageData for an image, ImageAnchorData for an image inside a link, else null. */
        public Object getData() {
            return mData;
        }

        public boolean isFromSinglePress() {
            return mFromSinglePress;
        }

        public Point getHitTestPoint() {
            return mHitTestPoint;
        }

        public static class ImageData {
            public String mPicUrl;
            /** The decoded picture when the engine holds it, else null. */
            public Bitmap mBmp;
        }

        public static class ImageAnchorData {
            public String mAHref;
            public String mPicUrl;
            public Bitmap mBmp;
        }
    }
}
