// Stands in for the small web view the web engine core lends a video player for its ad and
// recommendation pages (IVideoWebViewProxy): an android.webkit.WebView with JavaScript, whose page
// events go to the player's IVideoWebViewClient.
package stubs.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

public class VideoWebView implements IVideoWebViewProxy {
    private final WebView webView;
    private IVideoWebViewClient client;

    @SuppressLint("SetJavaScriptEnabled")
    public VideoWebView(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client != null && client.shouldOverrideUrlLoading(VideoWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (client != null) {
                    client.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (client != null) {
                    client.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (client != null) {
                    client.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void setVideoWebViewClient(IVideoWebViewClient client) {
        this.client = client;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void destroy() {
        client = null;
        webView.destroy();
    }
}
