package com.tencent.mtt.miniqb.base;

/**
 * The web engine's cookie store, as the HTTP requests and downloads of this module need it. The
 * host's store is reached through the MidPageWebViewWrapper of the controller.
 */
public class CookieManager {
    private static CookieManager sInstance = null;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    /**
     * The "Cookie" header value the web engine holds for the URL, or null when there is none or
     * no host.
     */
    public String getCookie(String url) {
        MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
        if (wrapper == null || url == null) {
            return null;
        }
        return wrapper.getCookie(url);
    }
}
