/*
 * Stand-in for the web engine core's entry class (an outside web engine; the hosted modules call
 * it by name through the class loader they are given): makes the host's web views and their
 * default clients, and reaches the cookie store and the cached content, here Android's
 * (android.webkit.CookieManager, and the content itself fetched again).
 */
package com.tencent.tbs.tbsshell;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class WebCoreProxy {

    public static IX5WebViewBase createSDKWebview(Context context) {
        return new X5WebViewAdapter(context);
    }

    /** The engine's default chrome client: it does nothing with the page's events. */
    public static IX5WebChromeClient createDefaultX5WebChromeClient() {
        return new IX5WebChromeClient() {
            @Override
            public void onProgressChanged(IX5WebViewBase view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(IX5WebViewBase view, String title) {
            }
        };
    }

    /** The engine's default view client: the view loads every URL itself. */
    public static IX5WebViewClient createDefaultX5WebViewClient() {
        return new IX5WebViewClient() {
            @Override
            public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
                return false;
            }
        };
    }

    /** The engine's default client extension: no misc results, scrolling ignored. */
    public static IX5WebViewClientExtension createDefaultX5WebChromeClientExtension() {
        return new ProxyWebViewClientExtension();
    }

    public static void cookieSyncManager_createInstance(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static void cookieSyncManager_Sync() {
        CookieManager.getInstance().flush();
    }

    public static void cookieSyncManager_stopSync() {
        CookieSyncManager.getInstance().stopSync();
    }

    public static void cookieSyncManager_startSync() {
        CookieSyncManager.getInstance().startSync();
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void cookieManager_setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    /** Sets one cookie text ("name=value; domain=...") for the URL. */
    public static void cookieManager_setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    /** Drops the cookies that carry no expiry date. */
    public static void cookieManager_removeSessionCookie() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /** Keeps the cookies that a response's headers (name to values) set for the URL. */
    public static void setCookie(String url, Map<String, List<String>> headers) {
        if (url == null || headers == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")
                    && header.getValue() != null) {
                for (String cookie : header.getValue()) {
                    cookieManager.setCookie(url, cookie);
                }
            }
        }
    }

    /**
     * The content of a URL a page showed (a picture to save). The Android web view keeps no cache
     * that can be read, so it is fetched again, with the page's cookies; null when it cannot be.
     */
    public static InputStream getInputStream(String url) {
        if (url == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                return new FileInputStream(new File(uri.getPath()));
            }
            if ("data".equalsIgnoreCase(scheme)) {
                int comma = url.indexOf(',');
                String meta = url.substring(0, Math.max(comma, 0));
                String body = url.substring(comma + 1);
                byte[] bytes = meta.endsWith(";base64") ? Base64.decode(body, Base64.DEFAULT)
                        : Uri.decode(body).getBytes("UTF-8");
                return new ByteArrayInputStream(bytes);
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String cookie = getCookie(url);
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                if (connection.getResponseCode() / 100 != 2) {
                    connection.disconnect();
                    return null;
                }
                return connection.getInputStream();
            }
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
