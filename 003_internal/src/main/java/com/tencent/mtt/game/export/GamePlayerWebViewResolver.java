/*
 * Connects the game player to a system WebView for each H5 game. getGamePlayerWebViewProxy gives
 * every caller a new GameWebViewProxy, which makes its web view lazily on the main thread and
 * tears it down in onStop. loadGame picks and checks the game URL, and loadUrl records that URL as
 * the game's page before loading it; GameWebViewClient records each page that starts and passes
 * page events and cached resources through the client. ScriptBridge accepts page calls only while
 * the shown page has the game's origin, hands each one to the client on the main thread, and sends
 * the result back as a javascript: URL through loadUrl. Once mStopped is set, later load, pause,
 * resume and reload tasks do nothing.
 */
package com.tencent.mtt.game.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mtt.game.export.utils.JSONUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * The resolver GamePlayerEngine installs: each H5 game gets an android.webkit.WebView of its own,
 * made on the main thread when first used. The page reaches the player through the script object
 * x5GamePlayer: x5GamePlayer.login(paramJson, callbackName) (and logout, getUserInfo,
 * getFriendIds, pay, refreshToken, getAvailableLoginType, share, createShortCut, openTopicCircle,
 * preloadResources) answer by calling window[callbackName](resultJson); getValue(key) answers at
 * once. Resources of the game's cached package are served from the cache.
 */
class GamePlayerWebViewResolver implements IGamePlayerPrivateResolver {

    /**
     * Name under which ScriptBridge is added to the page's window; changing it changes the object
     * every game page scripts against.
     */
    public static final String SCRIPT_OBJECT = "x5GamePlayer";

    @Override
    public IGamePlayerWebViewProxy getGamePlayerWebViewProxy(Context context,
            IGamePlayerWebViewClient client) {
        // A new proxy for each call, so two games never share a web view, a stop flag or an app
        // id.
        return new GameWebViewProxy(context, client);
    }

    static class GameWebViewProxy implements IGamePlayerWebViewProxy {

        private final Context mContext;
        private final IGamePlayerWebViewClient mClient;
        /**
         * Every touch of the web view goes through this handler or runOnMain, because a WebView
         * must only be used on the thread that made it.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private WebView mWebView = null;
        /**
         * Empty until loadGame runs; it is the key passed to loadResource and preloadResources, so
         * requests made before a game is loaded use an empty id.
         */
        private String mAppId = "";
        /** The last page the player asked to load, and the page the web view now shows. */
        private volatile String mGameUrl = null;
        /**
         * Both are volatile because the bridge thread reads them in isGamePage while the main
         * thread writes mPageUrl and any caller thread writes mGameUrl.
         */
        private volatile String mPageUrl = null;
        /** Set once the game is over; the proxy then makes no new web view. */
        private boolean mStopped = false;

        GameWebViewProxy(Context context, IGamePlayerWebViewClient client) {
            mContext = context;
            mClient = client;
        }

        /** Makes the web view on first use; call on the main thread. */
        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        private WebView webView() {
            // Lazy creation lets getView, loadUrl and loadWebEngine be called in any order; the
            // first one on the main thread builds and configures the view.
            if (mWebView == null) {
                mWebView = new WebView(mContext);
                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                mWebView.setWebViewClient(new GameWebViewClient());
                // The bridge is added before any page loads, so it is present on the very first
                // game page.
                mWebView.addJavascriptInterface(new ScriptBridge(), SCRIPT_OBJECT);
            }
            return mWebView;
        }

        private static String originOf(String url) {
            if (url == null) {
                return null;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                return "file://";
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                String host = uri.getHost();
                return host == null ? null : host.toLowerCase(Locale.US);
            }
            return null;
        }

        private boolean isGamePage() {
            String origin = originOf(mPageUrl);
            // A null origin on the page side never matches, so pages such as about:blank or data
            // URLs get no bridge access.
            return origin != null && origin.equals(originOf(mGameUrl));
        }

        private void runOnMain(Runnable task) {
            // Runs inline when already on the main thread so calls keep their order; from any
            // other thread the task is posted and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                mMainHandler.post(task);
            }
        }

        @Override
        public View getView() {
            return webView();
        }

        @Override
        public void loadGame(JSONObject runJson) {
            // gameUrl wins over runUrl; runUrl is read only when gameUrl is null or empty.
            mAppId = JSONUtils.getStringSafe(runJson, "gameId");
            String url = JSONUtils.getStringSafe(runJson, "gameUrl");
            if (TextUtils.isEmpty(url)) {
                url = JSONUtils.getStringSafe(runJson, "runUrl");
            }
            // Only http, https and file URLs are loaded; anything else, empty included, goes to
            // onInvalidGameUrl and returns, so onGameInit is not called.
            if (TextUtils.isEmpty(url) || !(url.startsWith("http://")
                    || url.startsWith("https://") || url.startsWith("file://"))) {
                mClient.onInvalidGameUrl();
                return;
            }
            mClient.onGameInit(url);
            loadUrl(url);
        }

        @Override
        public void loadUrl(final String url) {
            // javascript: URLs, as answer sends them, leave mGameUrl alone, so replying to the
            // page never changes which origin counts as the game's.
            if (url != null && !url.startsWith("javascript:")) {
                mGameUrl = url;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the task, on the main thread where mStopped is written, so a
                    // load queued before onStop but run after it is dropped.
                    if (mStopped) {
                        return;
                    }
                    webView().loadUrl(url);
                }
            });
        }

        /**
         * The web engine is the system's; it is ready when there is a context to make views in.
         * The view itself is made on the main thread, queued here.
         */
        @Override
        public boolean loadWebEngine() {
            // With no context no web view can be made, so false is returned and nothing is queued.
            if (mContext == null) {
                return false;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    webView();
                }
            });
            return true;
        }

        @Override
        public void onPause() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mStopped) {
                        return;
                    }
                    webView().onPause();
                }
            });
        }

        @Override
        public void onResume() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mStopped) {
                        return;
                    }
                    webView().onResume();
                }
            });
        }

        /**
         * The game is over: its page stops and the web view is destroyed, after the player has
         * taken it out of the screen (the player detaches it right after this call).
         */
        @Override
        public void onStop() {
            // Always posted, even on the main thread, so tasks already queued run first and the
            // destroy comes after the current main-thread work.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStopped = true;
                    if (mWebView != null) {
                        mWebView.stopLoading();
                        mWebView.destroy();
                        // Clearing the field means a later webView() call would build a fresh view
                        // instead of touching the destroyed one.
                        mWebView = null;
                    }
                }
            });
        }

        @Override
        public void reload() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mStopped) {
                        return;
                    }
                    // The client hears about the reload before the web view starts it.
                    mClient.onPageReload();
                    webView().reload();
                }
            });
        }

        private void answer(final String callbackName, final JSONObject result) {
            // A page that gives no callback name gets no answer; the client call itself still
            // happens.
            if (TextUtils.isEmpty(callbackName)) {
                return;
            }
            // The typeof check and the try/catch keep a missing or throwing callback from raising
            // a script error. Example: callbackName "cb" and result {"code":0} give
            // window['cb']({"code":0}); a null result sends {}.
            final String script = "javascript:try{if(typeof(window['" + callbackName
                    + "'])=='function'){window['" + callbackName + "']("
                    + (result == null ? "{}" : result.toString()) + ");}}catch(e){}";
            loadUrl(script);
        }

        private class GameWebViewClient extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The only writer of mPageUrl; from this page start on, isGamePage judges bridge
                // calls by this URL.
                mPageUrl = url;
                mClient.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mClient.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                mClient.onReceivedError(failingUrl, errorCode);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // WebView runs this off the main thread; a null or non-file result from the client
                // returns null, so the WebView loads the URL itself.
                File file = mClient.loadResource(url, mAppId);
                if (file != null && file.isFile()) {
                    try {
                        // The MIME type comes from the URL's extension, e.g. ".../a.png" gives
                        // "png" and then "image/png"; unknown extensions become
                        // application/octet-stream.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(extension);
                        // The encoding is left null, and the WebView reads and owns the open
                        // stream.
                        return new WebResourceResponse(
                                mimeType == null ? "application/octet-stream" : mimeType,
                                null, new FileInputStream(file));
                    } catch (Exception e) {
                    }
                }
                // Also reached when opening the file throws, so a broken cache entry falls back to
                // a normal load.
                return null;
            }
        }

        /**
         * What the game page calls as window.x5GamePlayer. Calls arrive on the web view's bridge
         * thread and are handed to the player on the main thread.
         */
        private class ScriptBridge {

            private void call(final String method, final String param,
                    final String callbackName) {
                // The origin is checked on the bridge thread when the call arrives, so a page that
                // has navigated off the game's origin is refused before anything is queued.
                if (!isGamePage()) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON is parsed on the main thread, inside the task, not on the
                        // bridge thread.
                        JSONObject json = JSONUtils.convertJsonSafa(param);
                        // Each call gets its own callback bound to its callback name, so answers
                        // to calls made at the same time go to the right script function.
                        ValueCallback<JSONObject> callback = new ValueCallback<JSONObject>() {
                            @Override
                            public void onReceiveValue(JSONObject value) {
                                answer(callbackName, value);
                            }
                        };
                        if ("login".equals(method)) {
                            mClient.doLogin(json, callback);
                        } else if ("logout".equals(method)) {
                            mClient.doLogout(json, callback);
                        } else if ("getUserInfo".equals(method)) {
                            mClient.doGetUserInfo(json, callback);
                        } else if ("getFriendIds".equals(method)) {
                            mClient.doGetFriendIds(json, callback);
                        } else if ("pay".equals(method)) {
                            mClient.doPay(json, callback);
                        } else if ("refreshToken".equals(method)) {
                            mClient.doRefreshToken(json, callback);
                        } else if ("getAvailableLoginType".equals(method)) {
                            mClient.doGetAvailableLoginType(json, callback);
                        } else if ("share".equals(method)) {
                            mClient.doShare(json, callback);
                        } else if ("createShortCut".equals(method)) {
                            mClient.doCreateShortCut(json, callback);
                        } else if ("openTopicCircle".equals(method)) {
                            mClient.doOpenTopicCircle(json, callback);
                        } else if ("preloadResources".equals(method)) {
                            // preloadResources is the only method given the context and app id; it
                            // takes the package name and the silent flag from the page's JSON.
                            mClient.preloadResources(mContext, mAppId,
                                    JSONUtils.getStringSafe(json, "resName"),
                                    json.optBoolean("silent"), callback);
                        }
                    }
                });
            }

            @JavascriptInterface
            public String getValue(String key) {
                // Unlike the other methods, this one answers synchronously on the bridge thread
                // and does not switch to the main thread.
                if (!isGamePage()) {
                    return null;
                }
                Object value = mClient.getValue(key);
                // Non-string values are turned into text, e.g. an Integer 3 becomes "3"; a null
                // value gives the page null.
                return value == null ? null : String.valueOf(value);
            }

            @JavascriptInterface
            public void login(String param, String callbackName) {
                // Each script method is a thin wrapper; the method name string picks the branch in
                // call, so a name missing there makes the call do nothing.
                call("login", param, callbackName);
            }

            @JavascriptInterface
            public void logout(String param, String callbackName) {
                call("logout", param, callbackName);
            }

            @JavascriptInterface
            public void getUserInfo(String param, String callbackName) {
                call("getUserInfo", param, callbackName);
            }

            @JavascriptInterface
            public void getFriendIds(String param, String callbackName) {
                call("getFriendIds", param, callbackName);
            }

            @JavascriptInterface
            public void pay(String param, String callbackName) {
                call("pay", param, callbackName);
            }

            @JavascriptInterface
            public void refreshToken(String param, String callbackName) {
                call("refreshToken", param, callbackName);
            }

            @JavascriptInterface
            public void getAvailableLoginType(String param, String callbackName) {
                call("getAvailableLoginType", param, callbackName);
            }

            @JavascriptInterface
            public void share(String param, String callbackName) {
                call("share", param, callbackName);
            }

            @JavascriptInterface
            public void createShortCut(String param, String callbackName) {
                call("createShortCut", param, callbackName);
            }

            @JavascriptInterface
            public void openTopicCircle(String param, String callbackName) {
                call("openTopicCircle", param, callbackName);
            }

            /** param: {"resName": the game's resource package (e.g. "main"), "silent": boolean}. */
            @JavascriptInterface
            public void preloadResources(String param, String callbackName) {
                call("preloadResources", param, callbackName);
            }
        }
    }
}
