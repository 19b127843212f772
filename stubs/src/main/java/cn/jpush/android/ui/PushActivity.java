/*
 * Stand-in for the JPush push SDK's rich-push screen, which the push service starts (there is
 * none here). It holds what the helpers g, h, i, j of this package use: the message, its id, the
 * page, the download dialog and the handler.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

public class PushActivity extends Activity {

    public static final String EXTRA_MESSAGE_ID = "msg_id";

    cn.jpush.android.data.d a;
    String b;
    Page d;
    Dialog f;
    Handler g = new i(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        WebView webView = new WebView(this);
        d = new Page(webView);
        setContentView(webView);
    }

    void a() {
        finish();
    }

    /**
     * Called by the handler once the screen is upright again; the page needs nothing then.
     */
    void onOrientationSettled() {
    }

    static class Page {
        private final WebView mWebView;

        Page(WebView webView) {
            mWebView = webView;
        }

        boolean a() {
            return mWebView.canGoBack();
        }

        void b() {
            mWebView.goBack();
        }
    }
}
